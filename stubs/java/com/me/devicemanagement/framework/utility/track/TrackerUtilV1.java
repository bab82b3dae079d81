// Stands in for the host server's framework: encodes tracking objects as JSON.
package com.me.devicemanagement.framework.utility.track;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public class TrackerUtilV1 {

    public static final Encoder ENCODER = new Encoder();

    public static class Encoder {

        /**
         * Writes the public non-static fields by name: nested objects as objects, maps as objects
         * (enum keys by name), collections as arrays, enums by name. With skipNulls, null fields
         * and null map values are left out; otherwise they are written as JSON null.
         */
        public JSONObject encode(Object obj, boolean skipNulls) {
            JSONObject json = new JSONObject();
            for (Field field : obj.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        put(json, field.getName(), field.get(obj), skipNulls);
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException("Cannot read field " + field, ex);
                    }
                }
            }
            return json;
        }

        private void put(JSONObject json, String key, Object value, boolean skipNulls) {
            if (value != null || !skipNulls) {
                json.put(key, toJSONValue(value, skipNulls));
            }
        }

        private Object toJSONValue(Object value, boolean skipNulls) {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                return value;
            }
            if (value instanceof Enum) {
                return ((Enum<?>) value).name();
            }
            if (value instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object key = entry.getKey();
                    put(json, key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key), entry.getValue(), skipNulls);
                }
                return json;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object element : (Collection<?>) value) {
                    array.put(toJSONValue(element, skipNulls));
                }
                return array;
            }
            return encode(value, skipNulls);
        }
    }
}
