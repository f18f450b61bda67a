/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A session of the account's recents: its unread count and its last message. */
public class RecentContact {
    public final String contactId;
    public final SessionTypeEnum sessionType;
    public int unreadCount;
    public IMMessage last;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getRecentMessageId() {
        return last.getUuid();
    }

    public String getFromAccount() {
        return last.getFromAccount();
    }

    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    public long getTime() {
        return last.getTime();
    }

    public String getContent() {
        return last.getContent();
    }

    public MsgStatusEnum getMsgStatus() {
        return last.getStatus();
    }
}
