/*
 * Bridges native code to React Native promises. The argsGet helpers read optional keys from a
 * ReadableMap and fall back to a fixed value when the key is absent. The callback helpers log
 * under the XNativePlugin tag and then settle a Promise. Every success resolves with one map
 * holding the value under the given key, or an empty map when the key is null. Errors reject with
 * the numeric code as the string code. JSON payloads are turned into bridge maps by
 * XUtil.convertToWritableMap.
 */
package com.lorvinor.plugin.im.std;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackUtil {

    /**
     * An absent key gives null. A present key is read with getString, so its value must be a
     * string.
     */
    public static String argsGetString(ReadableMap args, String key) {
        if (args.hasKey(key))
            return args.getString(key);
        return null;
    }

    /**
     * An absent key gives -1, which cannot be told apart from a stored -1.
     */
    public static int argsGetInt(ReadableMap args, String key) {
        if (args.hasKey(key))
            return args.getInt(key);
        return -1;
    }

    /**
     * The value is read as a string and parsed, so "1700000000123" gives 1700000000123L. A
     * non-numeric string gives 0 and an absent key gives -1.
     */
    public static long argsGetLong(ReadableMap args, String key) {
        try {
            if (args.hasKey(key)) {
                return Long.valueOf(args.getString(key));
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return -1;
    }

    /**
     * An absent key reads as false, the same as a stored false.
     */
    public static boolean argsGetBoolean(ReadableMap args, String key) {
        if (args.hasKey(key))
            return args.getBoolean(key);
        return false;
    }

    public static ReadableMap argsGetMap(ReadableMap args, String key) {
        if (args.hasKey(key))
            return args.getMap(key);
        return null;
    }

    public static ReadableArray argsGetArray(ReadableMap args, String key) {
        if (args.hasKey(key))
            return args.getArray(key);
        return null;
    }

    /**
     * Resolves with an empty map, because doCallbackSuccess adds nothing when the name is null.
     */
    public static void callbackSuccessWithNone(Promise promise) {
        doCallbackSuccess(promise, null, null);
    }

    public static void callbackSuccessWithString(Promise promise, String key, String value) {
        Log.i("XNativePlugin", String.format("callback.success(name='%s', value='%s')", key, value));
        WritableMap map = new WritableNativeMap();
        if (null != key)
            map.putString(key, value);

        promise.resolve(map);
    }

    public static void callbackSuccessWithInt(Promise promise, String key, int value) {
        Log.i("XNativePlugin", String.format("callback.success(name='%s', value='%s')", key, value));

        WritableMap map = new WritableNativeMap();
        if (null != key)
            map.putInt(key, value);

        promise.resolve(map);
    }

    public static void callbackSuccessWithBoolean(Promise promise, String key, boolean value) {
        Log.i("XNativePlugin", String.format("callback.success(name='%s', value='%s')", key, value));

        WritableMap map = new WritableNativeMap();
        if (null != key)
            map.putBoolean(key, value);

        promise.resolve(map);
    }

    public static void callbackSuccessWithJson(Promise promise, String name, JSONObject value) {
        doCallbackSuccess(promise, name, value);
    }

    public static void callbackSuccessWithJsonArray(Promise promise, String name, JSONArray value) {
        Log.i("XNativePlugin", String.format("callback.success(name='%s', value='%s')", name, value));

        WritableArray array = new WritableNativeArray();

        try {
            // Every element must be an object. The first non-object stops the loop, but the
            // elements converted so far are still resolved. A null value throws here, is caught,
            // and yields an empty array.
            if (value.length() > 0) {
                for (int i = 0; i < value.length(); i++) {
                    JSONObject object = value.getJSONObject(i);
                    array.pushMap(XUtil.convertToWritableMap(object));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WritableMap map = new WritableNativeMap();
        if (null != name)
            map.putArray(name, array);

        promise.resolve(map);
    }

    private static void doCallbackSuccess(Promise promise, String name, JSONObject data) {
        Log.i("XNativePlugin", String.format("callback.success(name='%s', value='%s')", name, data));

        WritableMap map = new WritableNativeMap();
        // Data is converted only when there is a name. If the data is null, convertToWritableMap
        // catches the failure and the name maps to an empty map.
        if (null != name)
            map.putMap(name, XUtil.convertToWritableMap(data));

        promise.resolve(map);
    }

    public static void callbackError(Promise promise, int errCode, Throwable t) {
        Log.i("XNativePlugin", String.format("callback.error(code=%s, exception='%s')", errCode, t));
        // Without a throwable, the rejection carries the code and an empty message.
        if (null == t)
            promise.reject(String.valueOf(errCode), "");
        else
            promise.reject(String.valueOf(errCode), t);
    }
}
