/*
 * Converts between org.json objects, plain Java maps and React Native bridge maps. jsonToMap and
 * mapToJson return null on any failure. convertToJSONObject reads an incoming bridge map into
 * JSON. convertToWritableMap turns JSON back into a bridge map, recursing into nested objects, and
 * CallbackUtil uses it to build promise results. The two bridge conversions are not exact
 * inverses: numbers, longs and nulls change form or vanish along the way.
 */
package com.lorvinor.plugin.im.std;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XUtil {

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map;
        try {
            map = new HashMap<String, Object>();

            // names() returns null for an empty JSONObject. So an empty object throws here, the
            // exception is caught, and the method returns null rather than an empty map. Nested
            // objects and arrays are copied as they stand, without conversion.
            JSONArray names = json.names();
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                Object value = json.get(name);
                map.put(name, value);
            }
        } catch (Exception e) {
            map = null;
        }

        return map;
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject json;
        try {
            // Any exception while building the object makes the method return null instead of
            // throwing.
            json = new JSONObject(map);
        } catch (Exception e) {
            json = null;
        }

        return json;
    }

    /**
     * Numbers always become doubles, so 3 arrives as 3.0. Arrays become a JSONArray of their
     * values. Null values have no branch and are dropped.
     */
    public static JSONObject convertToJSONObject(ReadableMap readableMap) {
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);
            try {
                // Unlike nested maps, arrays do not recurse through this method; the JSONArray is
                // built from the list that toArrayList returns.
                if (readableType == ReadableType.Array) {
                    jsonObject.put(key, new JSONArray(readableMap.getArray(key).toArrayList()));
                } else if (readableType == ReadableType.Boolean) {
                    jsonObject.put(key, readableMap.getBoolean(key));
                } else if (readableType == ReadableType.Map) {
                    jsonObject.put(key, convertToJSONObject(readableMap.getMap(key)));
                } else if (readableType == ReadableType.String) {
                    jsonObject.put(key, readableMap.getString(key));
                } else if (readableType == ReadableType.Number) {
                    jsonObject.put(key, readableMap.getDouble(key));
                }
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    /**
     * A null input throws at keys(), which is caught, so the method returns an empty map. A
     * failure partway through the loop keeps the keys already put.
     */
    public static WritableMap convertToWritableMap(JSONObject jsonObject) {
        WritableMap writableMap = new WritableNativeMap();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    writableMap.putString(key, String.valueOf(value));
                } else if (value instanceof Integer) {
                    writableMap.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    writableMap.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    // Longs become strings, so 1700000000123L arrives as "1700000000123", which
                    // argsGetLong can parse back.
                    writableMap.putString(key, String.valueOf(value));
                } else if (value instanceof JSONArray) {
                    WritableArray array = new WritableNativeArray();

                    JSONArray jsonArray = (JSONArray) value;
                    // An error on one element stops filling the array, but the partial array is
                    // still stored under the key.
                    try {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Objects become maps and longs strings, as above; strings, other
                                // numbers and booleans stay as they are
                                Object item = jsonArray.get(i);
                                if (item instanceof JSONObject) {
                                    array.pushMap(XUtil.convertToWritableMap((JSONObject) item));
                                } else if (item instanceof String) {
                                    array.pushString((String) item);
                                } else if (item instanceof Integer) {
                                    array.pushInt((Integer) item);
                                } else if (item instanceof Long) {
                                    array.pushString(String.valueOf(item));
                                } else if (item instanceof Number) {
                                    array.pushDouble(((Number) item).doubleValue());
                                } else if (item instanceof Boolean) {
                                    array.pushBoolean((Boolean) item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    writableMap.putArray(key, array);
                } else if (value instanceof JSONObject) {
                    writableMap.putMap(key, convertToWritableMap((JSONObject) value));
                } else {
                    Log.e("", "############error##########");
                }
            }
        } catch (Exception e) {
        }
        return writableMap;
    }
}
