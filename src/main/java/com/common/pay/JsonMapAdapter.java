/*
 * Gson deserializer that turns any JSON tree into plain Java values. Objects become LinkedHashMaps
 * in source key order, arrays become ArrayLists, and each number gets a type from its value
 * instead of always becoming a double. read recurses, so nested containers are converted the same
 * way.
 */
package com.common.pay;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把 JSON 解析成 Map / List，整数保持整数（不变成 3.0）
 */
public class JsonMapAdapter implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return read(json);
    }

    private Object read(JsonElement json) {
        // Covers both an absent element and JSON null; nulls stay as null entries in maps and
        // lists.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(read(e));
            }
            return list;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            JsonObject obj = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                map.put(e.getKey(), read(e.getValue()));
            }
            return map;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal num = p.getAsBigDecimal();
            // Whole once zeros are stripped: 3.0 strips to 3 with scale 0, 1E+2 has scale -2,
            // while 3.5 keeps scale 1 and becomes a double.
            if (num.stripTrailingZeros().scale() <= 0) {
                long value = num.longValue();
                // Whole values that survive the int cast come back as Integer, others as Long: 5
                // gives Integer 5, 3000000000 gives Long.
                return value == (int) value ? (Object) (int) value : (Object) value;
            }
            return num.doubleValue();
        }
        // Whatever primitive is left is a JSON string.
        return p.getAsString();
    }
}
