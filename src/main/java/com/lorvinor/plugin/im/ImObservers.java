/*
 * Bridges SDK event streams to the owning ImPluginModule: each private Observer field forwards its
 * event unchanged to a matching fire method on owner.imCallingWin. Nothing is registered until
 * observeGlobal is called, and no code here unregisters the observers. All observers share the one
 * owner given to the constructor and read imCallingWin only when an event arrives, so it must be
 * non-null from the first event onward.
 */
package com.lorvinor.plugin.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class ImObservers {

    /**
     * Read inside every callback rather than captured, so a later change to owner.imCallingWin is
     * seen by the next event.
     */
    private ImPluginModule owner = null;

    /**
     * Protected, so only code in this package or a subclass can create an instance.
     */
    protected ImObservers(ImPluginModule _owner) {
        this.owner = _owner;
    }

    /**
     * 网络登录状态变化监听
     */
    private Observer<StatusCode> xOnlineStatusObserver = new Observer<StatusCode>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(StatusCode status) {
            owner.imCallingWin.fireOnlineStatusEvent(status);
        }
    };

    /**
     * 消息发送状态监听
     */
    private Observer<IMMessage> xMsgStatusObserver = new Observer<IMMessage>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(IMMessage message) {
            // The mapped status is used only as a filter: messages whose SDK status maps to
            // invalid are dropped, and all others are forwarded as the original message, not as
            // the mapped value.
            DeliveryStatusEnum status = DeliveryStatusEnum.fromMsgStatus(message.getStatus());
            if (status == DeliveryStatusEnum.invalid) {
                return;
            }
            owner.imCallingWin.fireMsgStatusEvent(message);
        }
    };

    /**
     * 消息附件上传/下载进度监听
     */
    private Observer<AttachmentProgress> xMsgAttachmentProgressObserver = new Observer<AttachmentProgress>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(AttachmentProgress progress) {
            owner.imCallingWin.fireMsgAttachmentProgressEvent(progress);
        }
    };

    /**
     * 接收消息观察者
     */
    private Observer<List<IMMessage>> xReceiveMessageObserver = new Observer<List<IMMessage>>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // The whole received batch goes out in one call, not one message at a time.
            owner.imCallingWin.fireReceiveMessageEvent(imMessages);
        }
    };

    /**
     * 最近联系人聊天记录变化观察者
     */
    private Observer<List<RecentContact>> xRecentContactObserver = new Observer<List<RecentContact>>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            owner.imCallingWin.fireRecentContactEvent(recentContacts);
        }
    };
    /**
     * 会话及其消息的删除观察者
     */
    private Observer<RecentContact> xRecentContactDeletedObserver = new Observer<RecentContact>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(RecentContact recentContact) {
            owner.imCallingWin.fireRecentContactDeletedEvent(recentContact);
        }
    };

    /**
     * 系统通知（自定义通知）观察者
     */
    private Observer<CustomNotification> xCustomNotificationObserver = new Observer<CustomNotification>() {
        private static final long serialVersionUID = 1L;

        @Override
        public void onEvent(CustomNotification customNotification) {
            owner.imCallingWin.fireReceiveCustomNotificationEvent(customNotification);
        }
    };

    // 注册全局观察者
    public void observeGlobal() {
        // Passing true registers each observer; the same field instances would have to be passed
        // with false to remove them.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(xOnlineStatusObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(xMsgStatusObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(xMsgAttachmentProgressObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(xReceiveMessageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(xRecentContactObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(xRecentContactDeletedObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(xCustomNotificationObserver, true);
    }

}
