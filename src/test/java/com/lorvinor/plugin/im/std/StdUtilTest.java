/*
 * Checks the helpers that convert between React Native bridge maps and org.json objects, and the
 * defaults CallbackUtil returns for missing or unparsable arguments. Input maps are built from
 * lenient JSON through ReactHost.fromJson.
 */
package com.lorvinor.plugin.im.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StdUtilTest {

    private static ReadableMap map(String json) throws Exception {
        return (ReadableMap) ReactHost.fromJson(new JSONObject(json));
    }

    @Test
    public void xUtilConvertsBothWays() throws Exception {
        JSONObject fromJs = XUtil.convertToJSONObject(map("{n:3,s:'x',b:true,m:{k:1},z:null,a:[{t:10},[2]]}"));
        // The null-valued key z is dropped, while nested maps and arrays, including an array
        // inside an array, keep their shape and key order.
        assertEquals("{\"n\":3,\"s\":\"x\",\"b\":true,\"m\":{\"k\":1},\"a\":[{\"t\":10},[2]]}", fromJs.toString());
        // Numbers from JS arrive as Double, yet integral ones still print without a fraction, as
        // 3.
        assertEquals(Double.class, fromJs.get("n").getClass());

        JSONObject toJs = new JSONObject().put("l", 5000000000L).put("i", 1).put("d", 1.5)
                .put("a", new JSONArray("[{p:'q'},'r',2,1.5,true]")).put("o", new JSONObject("{p:'q'}")).put("nul", JSONObject.NULL);
        // The other direction keeps a long beyond int range, ints, doubles and nested values, and
        // again drops the JSONObject.NULL entry.
        assertEquals("{l=5000000000, i=1, d=1.5, a=[{p=q}, r, 2, 1.5, true], o={p=q}}", XUtil.convertToWritableMap(toJs).toHashMap().toString());

        Map<String, Object> extension = XUtil.jsonToMap(new JSONObject("{visit:'2024',n:2}"));
        assertEquals("2024", extension.get("visit"));
        assertEquals(2, XUtil.mapToJson(extension).getInt("n"));
        // An empty object gives null rather than an empty map.
        assertNull(XUtil.jsonToMap(new JSONObject()));
    }

    @Test
    public void callbackUtilArgumentDefaults() throws Exception {
        ReadableMap args = map("{time:'12',bad:'abc'}");
        // A missing key gives null for strings, maps and arrays, -1 for int and long, and false
        // for boolean. A numeric string such as '12' parses to 12, but a non-numeric one gives 0,
        // not -1.
        assertNull(CallbackUtil.argsGetString(args, "none"));
        assertEquals(-1, CallbackUtil.argsGetInt(args, "none"));
        assertEquals(-1, CallbackUtil.argsGetLong(args, "none"));
        assertEquals(12, CallbackUtil.argsGetLong(args, "time"));
        assertEquals(0, CallbackUtil.argsGetLong(args, "bad"));
        assertFalse(CallbackUtil.argsGetBoolean(args, "none"));
        assertNull(CallbackUtil.argsGetMap(args, "none"));
        assertNull(CallbackUtil.argsGetArray(args, "none"));
    }
}
