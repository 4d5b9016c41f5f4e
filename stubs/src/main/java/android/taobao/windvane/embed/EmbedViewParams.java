/*
 * Stand-in for WindVane's embed view parameters (Alibaba's hybrid H5 container): the page's
 * parameters of one embed view, each value as text.
 */
package android.taobao.windvane.embed;

import java.util.Map;

public class EmbedViewParams {
    public Map<String, String> mObjectParam;

    public EmbedViewParams(Map<String, String> objectParam) {
        mObjectParam = objectParam;
    }
}
