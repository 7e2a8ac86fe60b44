package com.galsalio.sdk.json;

import org.json.JSONObject;

// SKELETON
public class JSONParser {
    public static Object parse(JSONObject p0, Class<?> p1) {
        return null;
    }
}
