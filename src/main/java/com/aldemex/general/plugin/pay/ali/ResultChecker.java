/*
 * Parses a "key=value;key=value" string into a JSONObject of string values.
 */
package com.aldemex.general.plugin.pay.ali;

import org.json.JSONObject;

public class ResultChecker {
    private JSONObject mJSONContent;

    public ResultChecker(String result) {
       mJSONContent = string2JSON(result, ";");

    }

    public JSONObject getJSONResult() {
        return mJSONContent;
    }

    private static JSONObject string2JSON(String src, String split){
        JSONObject json = new JSONObject();
        
        try {
            String[] arr = src.split(split);
            for (int i = 0; i < arr.length; i++) {
                String[] arrKey = arr[i].split("=");
                // Keeps everything after the first '=', so "a=b=c" gives a:"b=c". A repeated key
                // keeps its last value, and a segment without '=' throws, so only the pairs before
                // it are kept.
                json.put(arrKey[0], arr[i].substring(arrKey[0].length()+1));
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        return json;
    }
}
