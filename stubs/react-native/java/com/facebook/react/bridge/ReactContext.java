/* Stand-in for React Native (the host program), which cannot run on a JVM: only the members this project calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Keeps the current activity and the registered modules; hands every event to the host's emitter. */
public class ReactContext extends ContextWrapper {
    private final ReactContext owner;
    private final List<NativeModule> modules = new ArrayList<>();
    private Activity currentActivity;
    private RCTNativeAppEventEmitter emitter;

    public ReactContext(Context base) {
        super(base);
        this.owner = base instanceof ReactContext ? (ReactContext) base : null;
    }

    private ReactContext root() {
        return owner == null ? this : owner.root();
    }

    public Activity getCurrentActivity() {
        return root().currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        root().currentActivity = activity;
    }

    public void setEmitter(RCTNativeAppEventEmitter emitter) {
        root().emitter = emitter;
    }

    public void addNativeModule(NativeModule module) {
        root().modules.add(module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : root().modules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Unlike React Native, where this proxy sends calls on to JavaScript, only emit is
        // forwarded, and only to an emitter set through setEmitter. Without one, the event is
        // dropped.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    RCTNativeAppEventEmitter target = root().emitter;
                    if ("emit".equals(method.getName()) && target != null) {
                        target.emit((String) args[0], args[1]);
                    }
                    return null;
                });
    }
}
