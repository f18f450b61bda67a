/*
 * Joins React packages to a ReactApplicationContext with a built Robolectric activity as the
 * current activity. Native module methods are called by name with JSON arguments, and every
 * emitted event goes into one synchronized list. Each call gets a fresh Result promise, and the
 * main looper is drained afterwards, so work posted there has run before the caller reads the
 * result. Background-thread work needs waitFor instead. Events stay in emission order and are
 * filtered on read by name and type.
 */
package com.syvaria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Joins packages to a ReactApplicationContext as the host app does, and records promises and events. */
public class Bridge {
    public final ReactApplicationContext context;
    public final ReactHost host;
    public final Activity activity;
    /** Each event as {name, data}. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

    public Bridge(ReactPackage... packages) {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The emitter is installed before the host and its modules are built.
        context.setEmitter((name, data) -> events.add(new Object[]{name, data}));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is current before the host is built, so any module that asks for it finds
        // one.
        context.setCurrentActivity(activity);
        host = new ReactHost(context, Arrays.asList(packages));
    }

    /** Calls Module.method with JSON values (JSONObject, JSONArray, String, Number, Boolean), then runs posted work. */
    public Result call(String module, String method, Object... args) throws Exception {
        Result result = new Result();
        // All arguments are wrapped in one JSONArray in order, and the Result is handed over as
        // the promise.
        host.call(module, method, new JSONArray(Arrays.asList(args)), result);
        // A promise settled later from another thread may still be pending when this returns.
        idle();
        return result;
    }

    public void idle() {
        // Runs everything already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for background threads while the main looper's clock follows. */
    public void waitFor(long millis) throws InterruptedException {
        // Sleeps in 10 ms steps and advances the looper clock by the same step, so main-thread
        // timers fire in step with background threads. Other values round up, e.g. 25 runs three
        // steps, 30 ms.
        for (long t = 0; t < millis; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The payloads of the events with that name whose "eventType" (or "type") is the given one, or all when null. */
    public List<ReadableMap> events(String name, String type) {
        List<ReadableMap> found = new ArrayList<>();
        // Iterating a synchronizedList needs its lock, since emitters may add from other threads
        // meanwhile.
        synchronized (events) {
            for (Object[] event : events) {
                if (!event[0].equals(name)) continue;
                ReadableMap data = (ReadableMap) event[1];
                // eventType takes precedence over type, and type is compared in its String.valueOf
                // form. An event with neither matches only a null type.
                String kind = data.hasKey("eventType") ? data.getString("eventType") : data.hasKey("type") ? String.valueOf(data.toHashMap().get("type")) : null;
                if (type == null || type.equals(kind)) found.add(data);
            }
        }
        return found;
    }

    public static class Result implements Promise {
        /**
         * These fields are volatile, so a promise settled on a background thread is visible to the
         * test thread.
         */
        public volatile boolean settled;
        public volatile boolean resolved;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        /**
         * settled marks either outcome, and resolved marks success only.
         */
        @Override public void resolve(Object value) { this.value = value; resolved = true; settled = true; }
        /**
         * A rejection leaves resolved false and value null.
         */
        @Override public void reject(String code, String message) { this.code = code; this.message = message; settled = true; }
        @Override public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
        @Override public void reject(Throwable throwable) { reject("error", String.valueOf(throwable)); }

        public ReadableMap map() {
            // Fails with the rejection's code and message, so a test expecting success shows why
            // it did not get one.
            if (!resolved) throw new AssertionError("not resolved: " + code + " " + message);
            return (ReadableMap) value;
        }
    }
}
