/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.model;

/** The stand-in's server keeps history (pullMessageHistory), counts unread and notifies by these flags. */
public class CustomMessageConfig {
    public boolean enableHistory = true;
    public boolean enablePush = true;
    public boolean enablePushNick = true;
    public boolean enableRoaming = true;
    public boolean enableRoute = true;
    public boolean enableSelfSync = true;
    public boolean enableUnreadCount = true;
}
