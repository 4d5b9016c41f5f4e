/*
 * Stand-in for the update library's helpers: the answer body (JSON) becomes ResponseData.
 */
package com.alibaba.android.update4mtl;

import com.alibaba.android.update4mtl.data.ResponseData;
import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * A missing or unreadable body reads as "no update".
     */
    public static ResponseData byte2Object(byte[] body) {
        ResponseData data = null;
        if (body != null) {
            try {
                data = JSON.parseObject(new String(body, StandardCharsets.UTF_8), ResponseData.class);
            } catch (RuntimeException e) {
                data = null;
            }
        }
        return data != null ? data : new ResponseData();
    }
}
