// Stand-in for the Weex SDK (a renderer, not rebuilt here): what the bridge knows of a component
// when it creates it, of which the stand-in keeps only the ref.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
    }
}
