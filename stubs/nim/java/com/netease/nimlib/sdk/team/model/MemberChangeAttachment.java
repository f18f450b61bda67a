/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import java.util.List;

/** A team notification naming the members that joined or left. */
public abstract class MemberChangeAttachment extends NotificationAttachment {
    public abstract List<String> getTargets();
}
