/*
 * Drives a scripted session through the app's React packages and prints one line for each thing
 * that happens. run builds the React context, the first activity and a ReactHost, then reads the
 * calls file line by line. step expands "$KEY" references and parses the JSON arguments, then
 * either handles a built-in word (wait, view, prop, command, tap, screenshot, copy) or calls
 * Module.method with a Printer as the promise. After each line, idle drains the main looper and
 * report opens the started activities and prints new notifications. The static resolved map
 * carries values from one resolve into later lines.
 */
package com.syvaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a calls file (-Dcalls=FILE) against the packages of ExampleApplication as React Native would, on a phone
 * that Robolectric plays, and prints every resolve, reject and event, each notification and each started activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHost {
    /**
     * Set once in run; step sends every view, prop, command and module call through it.
     */
    private ReactHost host;
    /**
     * Every activity opened so far, in start order: the first one from run, then each one report
     * built. front searches from the end, and nextStarted polls each one for intents.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Notifications already printed; add returns false for one seen before, so report prints each
     * notification once even though the manager hands back all of them every time.
     */
    private final Set<Notification> shown = new HashSet<>();
    /** The latest string value of each key in the results resolved so far, for "$KEY" in a line. */
    private static final Map<String, String> resolved = new HashMap<>();

    @Test
    public void run() throws Exception {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // Declares Bluetooth LE on the shadow package manager, so code that checks for that
        // feature finds it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Every event a module emits to JS is printed as "event NAME JSON".
        context.setEmitter((name, data) -> print("event " + name + " " + json(data)));
        // setup takes the activity through create, start and resume before it becomes the current
        // activity.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        screens.add(activity);
        context.setCurrentActivity(activity);
        host = new ReactHost(context, app.getPackages());
        // The first two output lines list the module and view manager names the host built from
        // the packages.
        print("modules " + String.join(" ", host.getModuleNames()));
        print("views " + String.join(" ", host.getViewManagerNames()));

        // Without -Dcalls the property is null and Paths.get throws, so the test ends before any
        // call.
        String file = System.getProperty("calls");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are neither run nor echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            try {
                step(line);
            } catch (Throwable t) {
                // Any failure of one line is printed and the run goes on; an
                // InvocationTargetException is unwrapped so the printed error is the one thrown
                // inside the invoked method.
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                print("error " + cause);
            }
            // Runs after every line, failed or not, so posted work, started activities and
            // notifications appear before the next line is echoed.
            idle();
        }
    }

    private void step(String line) throws Exception {
        // Splits off only the first word (the command or Module.method); rest keeps its inner
        // spaces for JSON parsing.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        // "$KEY" stands for KEY's latest string value in a resolved result, as JS would pass it on.
        Matcher ref = Pattern.compile("\\$(\\w+)").matcher(rest);
        StringBuffer expanded = new StringBuffer();
        while (ref.find()) {
            // quoteReplacement keeps any $ or \ in a value literal. A key with no resolved value
            // stays as the "$KEY" text. Example: after a resolve holding "id":"a1", the line m.get
            // "$id" becomes m.get "a1".
            ref.appendReplacement(expanded, Matcher.quoteReplacement(resolved.getOrDefault(ref.group(1), ref.group())));
        }
        rest = ref.appendTail(expanded).toString();
        List<Object> args = parse(rest);
        switch (parts[0]) {
            case "wait":
                // wait N takes N in milliseconds. The loop sleeps and advances the main looper in
                // 10 ms steps, reporting after each, so both background threads and looper timers
                // make progress; wait 100 gives about ten steps.
                long until = System.currentTimeMillis() + ((Number) args.get(0)).longValue();
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    report();
                }
                break;
            case "view":
                // view TYPE TAG: the tag may be written as a number or a string; toString passes
                // it on as text.
                host.createView((String) args.get(0), args.get(1).toString());
                break;
            case "prop":
                // prop TAG NAME VALUE: the value can be any JSON value and is passed as parsed.
                host.setProp(args.get(0).toString(), (String) args.get(1), args.get(2));
                break;
            case "command":
                host.command(args.get(0).toString(), (String) args.get(1));
                break;
            case "tap":
                Activity front = front();
                // tap NAME looks up a view id by resource name in the front activity's package; a
                // name that finds no view ends the line with the "No view" error.
                int id = front.getResources().getIdentifier((String) args.get(0), "id", front.getPackageName());
                View view = front.findViewById(id);
                if (view == null) throw new IllegalArgumentException("No view " + args.get(0));
                view.performClick();
                break;
            case "screenshot":
                // screenshot PATH draws the front window's decor view into a bitmap of its current
                // size and writes it as a PNG.
                View root = front().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream((String) args.get(0))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                print("screenshot " + args.get(0) + " " + front().getClass().getSimpleName());
                break;
            case "copy":
                // copy FROM TO overwrites TO if it exists.
                Files.copy(Paths.get((String) args.get(0)), Paths.get((String) args.get(1)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                print("copy " + args.get(1));
                break;
            default:
                // Any other word is Module.method, split at the first dot. Without a dot, indexOf
                // gives -1 and substring throws, which run prints as an error.
                int dot = parts[0].indexOf('.');
                host.call(parts[0].substring(0, dot), parts[0].substring(dot + 1), new JSONArray(args), new Printer());
        }
    }

    /**
     * Reads whitespace-separated JSON values until the end of the text. nextClean skips whitespace
     * and returns 0 at the end; back puts the character back so nextValue reads the value whole.
     * For example, 5 "a" {"k":1} gives 5, "a" and an object.
     */
    private static List<Object> parse(String text) throws Exception {
        List<Object> args = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        while (tokener.nextClean() != 0) {
            tokener.back();
            args.add(tokener.nextValue());
        }
        return args;
    }

    /**
     * Returns the newest activity that is not finishing, or the first one if every activity is
     * finishing.
     */
    private Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return screens.get(0);
    }

    /** Lets posted work run, then opens each started activity as the phone would and prints new notifications. */
    private void idle() {
        // Runs the tasks already due on the main looper; the clock is moved only by wait.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    private void report() {
        Intent started;
        // The loop re-polls after each activity opens, so an activity started by a newly opened
        // one is handled in the same pass.
        while ((started = nextStarted()) != null) {
            // An intent with no component prints its action instead; the extras print as their key
            // names only.
            String target = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
            print("activity " + target + " " + json(started.getExtras() == null ? null : started.getExtras().keySet()));
            if (started.getComponent() == null) continue; // a system screen, such as the permission request
            try {
                // Loads the named class and builds it with the started intent. A class that is not
                // an Activity, or that fails to start, prints an error and the loop goes on.
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).setup();
                screens.add(controller.get());
            } catch (Throwable t) {
                print("error " + t);
            }
            // Lets the new activity's posted work run before polling for the next started intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shown.add(notification)) {
                print("notification " + json(notification.extras.getCharSequence(Notification.EXTRA_TITLE)) + " "
                        + json(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
    }

    private Intent nextStarted() {
        // Takes the next intent started from the application, else from each activity in turn.
        // getNextStartedActivity removes what it returns, so the loop in report ends.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; intent == null && i < screens.size(); i++) {
            intent = shadowOf(screens.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Synchronized so lines printed from different threads never interleave; the flush makes each
     * line show at once.
     */
    private static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /**
     * ReadableMap and ReadableArray become a plain map and list first so JSONObject.wrap can
     * render them. Text is quoted, and null, or anything wrap cannot take, prints as null.
     */
    private static String json(Object value) {
        if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
        if (value instanceof CharSequence) return JSONObject.quote(value.toString());
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? "null" : wrapped.toString();
    }

    /**
     * A fresh Printer goes with every module call, so each outcome line belongs to the call echoed
     * before it.
     */
    private static class Printer implements Promise {
        @Override public void resolve(Object value) {
            String text = json(value);
            // Collects every "key":"string" pair in the printed JSON, nested ones included, into
            // resolved, with a later pair overwriting the same key. Only string values are taken,
            // and they are kept in their escaped form; for {"id":"a1","n":3} only id=a1 is stored.
            Matcher field = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
            while (field.find()) resolved.put(field.group(1), field.group(2));
            print("resolve " + text);
        }
        /**
         * Rejections print their code and message and leave resolved unchanged.
         */
        @Override public void reject(String code, String message) { print("reject " + code + " " + message); }
        @Override public void reject(String code, Throwable throwable) { print("reject " + code + " " + throwable); }
        @Override public void reject(Throwable throwable) { print("reject error " + throwable); }
    }
}
