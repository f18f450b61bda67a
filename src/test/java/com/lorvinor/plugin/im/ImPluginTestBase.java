/*
 * Base for the IM plug-in tests. Before each test it sets a system property naming the server data
 * file, initialises ImHostCallDx with the Robolectric application, builds a fresh Bridge around
 * the app's React package and calls initial. Subclasses then drive the ImPlugin native module
 * through helpers. Those helpers build lenient JSON argument maps for login, sendMessage and plain
 * text, and read back the ImPluginEvent entries the Bridge recorded.
 */
package com.lorvinor.plugin.im;

import android.app.Activity;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.syvaria.android.RNReactNativeAndroidPackage;
import com.syvaria.testing.Bridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the plug-in as the host does, on the example's server data (example/chat-server.json). */
@RunWith(RobolectricTestRunner.class)
public abstract class ImPluginTestBase {
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR4nGO4Y2ODhhjIFQIAysgf4RXUXLUAAAAASUVORK5CYII=";
    protected Bridge bridge;
    /**
     * Result of the initial call made in setup, kept for subclasses to check.
     */
    protected Bridge.Result initial;

    @Before
    public void startPlugin() throws Exception {
        // Set first, so the property is already in place when initWithApp and the Bridge are
        // created.
        System.setProperty("nim.server", "example/chat-server.json");
        ImHostCallDx.initWithApp(RuntimeEnvironment.getApplication(), Activity.class, android.R.drawable.stat_notify_chat, "test-key");
        bridge = new Bridge(new RNReactNativeAndroidPackage());
        initial = call("initial", "{appId:'test-key'}");
    }

    /** Calls ImPlugin.method with one map argument given as (lenient) JSON, or none. */
    protected Bridge.Result call(String method, String json) throws Exception {
        // A null json sends no argument at all rather than an empty map. JSONObject accepts the
        // unquoted keys and single-quoted values the helpers below build.
        return json == null ? bridge.call("ImPlugin", method) : bridge.call("ImPlugin", method, new JSONObject(json));
    }

    protected Bridge.Result login(String account, String token) throws Exception {
        // Account and token go in as single-quoted strings, and role is always huanzhe.
        return call("login", "{account:'" + account + "',token:'" + token + "',role:'huanzhe'}");
    }

    protected Bridge.Result send(String sessionId, int sessionType, String spec) throws Exception {
        // spec is spliced in raw, so messageSpecJson carries a JSON object literal, not a quoted
        // string.
        return call("sendMessage", "{sessionId:'" + sessionId + "',sessionType:" + sessionType + ",messageSpecJson:" + spec + "}");
    }

    protected Bridge.Result text(String sessionId, int sessionType, String content) throws Exception {
        // A msgType of 0 with a content field is the spec these tests use for text messages.
        return send(sessionId, sessionType, "{msgType:0,content:'" + content + "'}");
    }

    protected List<ReadableMap> events(String type) {
        return bridge.events("ImPluginEvent", type);
    }

    protected static String uuids(Bridge.Result result) {
        ReadableArray messages = result.map().getArray("messages");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            // Joins the uuid of each messages entry with commas, with no separator before the
            // first, e.g. uuids a and b give "a,b".
            text.append(i == 0 ? "" : ",").append(messages.getMap(i).getString("uuid"));
        }
        return text.toString();
    }

    protected static String json(ReadableMap map) {
        // Goes through toHashMap so JSONObject renders nested maps and arrays. A promise resolved
        // with an empty map prints as {}.
        return new JSONObject(map.toHashMap()).toString();
    }
}
