/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** A team notification's attachment. */
public abstract class NotificationAttachment implements MsgAttachment {
    public abstract NotificationType getType();
}
