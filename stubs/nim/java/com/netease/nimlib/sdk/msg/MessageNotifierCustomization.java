/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {
    /** The text of the status-bar notification for a received message; nick is the sender's display name. */
    String makeNotifyContent(String nick, IMMessage message);
}
