package com.renvevel.aiproforremote.function;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * google JSON
 */
public class GsonDeal {
    /**
     * 根据传入的JSON数据和要转换的对象，得到转换的结果
     *
     * @param jsonString json对象的的JSON数据
     * @param cls        待转换的对象
     * @return
     */
    public static <T> T jsonObjectFromString(String jsonString, Class<T> cls) {
        // A new Gson is created per call. The result has the type of cls.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, cls);
    }

    /**
     * 将传入的数据转换为JSON字符串
     *
     * @param obj
     * @return
     */
    public static String jsonStringFromObject(Object obj) {
        // A null obj serializes to the string "null".
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * json 数组
     *
     * @param jsonElement
     * @return
     */
    public static String jsonStringFroamJsonElement(JsonElement jsonElement) {
        Gson gson = new Gson();
        return gson.toJson(jsonElement);
    }
}
