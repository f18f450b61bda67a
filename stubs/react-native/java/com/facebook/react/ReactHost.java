/* Stand-in for React Native (the host program), which cannot run on a JVM: the parts of the host that call
 * into the native side as JavaScript would — modules' @ReactMethods by name, view managers' views, props and commands. */
package com.facebook.react;

import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
    private final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, ViewManager> viewOwners = new HashMap<>();

    public ReactHost(ReactApplicationContext context, List<ReactPackage> packages) {
        this.context = context;
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
                context.addNativeModule(module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
    }

    public Iterable<String> getModuleNames() {
        return modules.keySet();
    }

    public Iterable<String> getViewManagerNames() {
        return viewManagers.keySet();
    }

    /** Calls a module's public void @ReactMethod by name, as the bridge does, with JSON arguments. */
    public void call(String moduleName, String methodName, JSONArray args, Promise promise) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            // Only void methods match here, while React Native's bridge can also call a
            // @ReactMethod marked isBlockingSynchronousMethod that returns a value.
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getReturnType() == void.class && Modifier.isPublic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Promise.class) {
                        values[i] = promise;
                    } else if (next >= args.length()) {
                        throw new IllegalArgumentException(moduleName + "." + methodName + " got " + args.length() + " arguments, expects more");
                    } else {
                        values[i] = convert(types[i], args.get(next++), false);
                    }
                }
                // Surplus JSON arguments are silently dropped here, whereas React Native's bridge
                // throws when the argument count differs from what the method expects.
                method.invoke(module, values);
                return;
            }
        }
        throw new IllegalArgumentException(moduleName + "." + methodName + " is not a method the bridge can call");
    }

    public View createView(String managerName, String tag) {
        ViewManager manager = viewManagers.get(managerName);
        if (manager == null) {
            throw new IllegalArgumentException("No view manager " + managerName);
        }
        View view = manager.createView(new ThemedReactContext(context));
        views.put(tag, view);
        viewOwners.put(tag, manager);
        return view;
    }

    /** Applies a @ReactProp by its name; JSON null gives the setter its default. */
    public void setProp(String tag, String propName, Object json) throws Exception {
        ViewManager manager = owner(tag);
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                Class<?> type = method.getParameterTypes()[1];
                // For a JSON null, React Native hands a prop setter the default declared on its
                // @ReactProp. Here only a boolean prop gets its declared default, and any other
                // primitive prop gets zero, which matches React Native only when no other default
                // is declared.
                Object value = json == JSONObject.NULL && type == boolean.class ? prop.defaultBoolean() : convert(type, json, true);
                method.invoke(manager, views.get(tag), value);
                return;
            }
        }
        throw new IllegalArgumentException(manager.getName() + " has no prop " + propName);
    }

    @SuppressWarnings("unchecked")
    public void command(String tag, String commandName) {
        ViewManager manager = owner(tag);
        Map<String, Integer> commands = manager.getCommandsMap();
        if (commands == null || !commands.containsKey(commandName)) {
            throw new IllegalArgumentException(manager.getName() + " has no command " + commandName);
        }
        // The command always receives an empty argument array here, whatever JavaScript would send
        // with it in React Native.
        manager.receiveCommand(views.get(tag), commands.get(commandName), new WritableNativeArray());
    }

    private ViewManager owner(String tag) {
        ViewManager manager = viewOwners.get(tag);
        if (manager == null) {
            throw new IllegalArgumentException("No view " + tag);
        }
        return manager;
    }

    private static Object convert(Class<?> type, Object json, boolean zeroForNull) {
        if (json == JSONObject.NULL || json == null) {
            if (!type.isPrimitive()) return null;
            if (!zeroForNull) throw new IllegalArgumentException("null for a " + type);
            json = 0;
        }
        if (type == ReadableMap.class || type == ReadableArray.class || type == Object.class) return fromJson(json);
        if (type == String.class) return json.toString();
        if (type == boolean.class || type == Boolean.class) return (Boolean) json;
        Number number = (Number) json;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == long.class || type == Long.class) return number.longValue();
        throw new IllegalArgumentException("Cannot pass JSON to a " + type);
    }

    /** JSON object → ReadableMap, array → ReadableArray, null → null; strings, numbers and booleans stay. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            WritableNativeMap map = new WritableNativeMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.putValue(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            WritableNativeArray list = new WritableNativeArray();
            for (int i = 0; i < array.length(); i++) {
                list.pushValue(fromJson(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
