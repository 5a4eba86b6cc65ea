/*
 * Default values by key, put into one static map when the class loads and shared by every reader.
 */
package com.zenmebex.android.data.configuration;

import java.util.HashMap;
import java.util.Map;

public class ColorMap {
    public static final Map<String, Integer> defaultColorValues = new HashMap<String, Integer>();

    static {
        defaultColorValues.put("bg", 0xFFF2F2F2);
    }
}
