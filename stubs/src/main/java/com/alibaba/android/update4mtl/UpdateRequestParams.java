/*
 * Stand-in for the update library's extra request parameters.
 */
package com.alibaba.android.update4mtl;

import java.util.LinkedHashMap;

public class UpdateRequestParams extends LinkedHashMap<String, String> {
}
