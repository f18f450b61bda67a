/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Each method hands the observer and its register flag to the shared NimServer under one event
 * key; MsgService fires the status, recent-contact and deleted-session keys.
 */
public class MsgServiceObserve {
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimServer.get().observe(NimServer.MSG_STATUS, observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        NimServer.get().observe(NimServer.ATTACHMENT_PROGRESS, observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimServer.get().observe(NimServer.RECEIVE_MESSAGE, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimServer.get().observe(NimServer.RECENT_CONTACT, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        NimServer.get().observe(NimServer.RECENT_CONTACT_DELETED, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimServer.get().observe(NimServer.CUSTOM_NOTIFICATION, observer, register);
    }
}
