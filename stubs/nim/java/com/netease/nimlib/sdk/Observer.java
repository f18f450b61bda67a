/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
