/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.friend;

public class FriendService {
    /** Nothing in the plug-in mutes a user, so every user's messages notify. */
    public boolean isNeedMessageNotify(String account) {
        return true;
    }
}
