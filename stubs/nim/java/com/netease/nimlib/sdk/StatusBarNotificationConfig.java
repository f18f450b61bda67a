/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk;

import android.app.Activity;

/** The status-bar notification's icon and the activity that tapping it opens. */
public class StatusBarNotificationConfig {
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public boolean hideContent;
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
}
