/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Starts the SDK for the application; a later call from the same application finds it running and changes nothing. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimServer.start(context, options);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        return (T) services.computeIfAbsent(type, key -> {
            try {
                return key.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Whether received messages show a status-bar notification. */
    public static void toggleNotification(boolean on) {
        NimServer.get().notificationsOn = on;
    }
}
