/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Messages of the signed-in account (or of the local cache that is open), through the in-memory server. */
public class MsgService {
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.get().parser = parser;
    }

    /** Stores the message in the local history and sends it; it fails, and stays stored, while signed out. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            NimServer.Local local = server.local();
            if (!local.messages.contains(message)) {
                local.messages.add(message);
            }
            try {
                server.checkOnline();
                message.status = MsgStatusEnum.sending;
                server.fire(NimServer.MSG_STATUS, message);
                server.send(message);
                message.status = MsgStatusEnum.success;
            } catch (RuntimeException e) {
                message.status = MsgStatusEnum.fail;
                throw e;
            } finally {
                server.fire(NimServer.MSG_STATUS, message);
                server.fire(NimServer.RECENT_CONTACT, Collections.singletonList(server.recent(local, message, false)));
            }
            server.deliverPending();
            return null;
        });
    }

    /** Copies the attachment (or its thumbnail) from the server into the SDK's storage. */
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            server.checkOnline();
            FileAttachment attachment = (FileAttachment) message.attachment;
            if (attachment.url == null) {
                throw new NimServer.Failure(NimServer.NOT_FOUND);
            }
            File from = new File(URI.create(attachment.url));
            message.attachStatus = AttachStatusEnum.transferring;
            if (thumb) {
                server.transfer(new File(from.getPath() + ".thumb"), new File(attachment.getThumbPathForSave()), message.uuid);
            } else {
                File to = server.storage("file", attachment.key);
                server.transfer(from, to, message.uuid);
                attachment.path = to.getPath();
            }
            message.attachStatus = AttachStatusEnum.transferred;
            return null;
        });
    }

    /** Stores a message in the local history without sending it. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            NimServer.Local local = server.local();
            message.time = server.stamp();
            local.messages.add(message);
            RecentContact recent = server.recent(local, message, false);
            if (notify) {
                server.fire(NimServer.RECENT_CONTACT, Collections.singletonList(recent));
            }
            return null;
        });
    }

    /** The sessions, newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return InvocationFuture.of(() -> {
            List<RecentContact> recents = new ArrayList<>(NimServer.get().local().recents.values());
            recents.sort(Comparator.comparingLong(RecentContact::getTime).reversed());
            return recents;
        });
    }

    public int getTotalUnreadCount() {
        NimServer.Local local = NimServer.get().localOrNull();
        int count = 0;
        for (RecentContact recent : local == null ? Collections.<RecentContact>emptyList() : local.recents.values()) {
            count += recent.unreadCount;
        }
        return count;
    }

    /** Marks the session's messages read; with nobody signed in there is nothing to change. */
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        NimServer server = NimServer.get();
        NimServer.Local local = server.localOrNull();
        RecentContact recent = local == null ? null : local.recents.get(NimServer.key(sessionId, sessionType));
        if (recent != null) {
            recent.unreadCount = 0;
            for (IMMessage message : local.messages) {
                if (message.status == MsgStatusEnum.unread && NimServer.key(message).equals(NimServer.key(sessionId, sessionType))) {
                    message.status = MsgStatusEnum.read;
                }
            }
            server.fire(NimServer.RECENT_CONTACT, Collections.singletonList(recent));
        }
    }

    /** Removes the session from the recents and tells the observers of deleted sessions; signed out, nothing. */
    public void deleteRecentContact2(String sessionId, SessionTypeEnum sessionType) {
        NimServer server = NimServer.get();
        NimServer.Local local = server.localOrNull();
        RecentContact recent = local == null ? null : local.recents.remove(NimServer.key(sessionId, sessionType));
        if (recent != null) {
            server.fire(NimServer.RECENT_CONTACT_DELETED, recent);
        }
    }

    /** The session shown on screen: its received messages show no status-bar notification. */
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        NimServer.get().chatting = NimServer.key(sessionId, sessionType);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return InvocationFuture.of(() -> {
            List<IMMessage> found = new ArrayList<>();
            for (IMMessage message : NimServer.get().local().messages) {
                if (uuids.contains(message.uuid)) {
                    found.add(message);
                }
            }
            return found;
        });
    }

    /** Up to limit messages of the anchor's session stamped at or before it, the anchor itself left out, nearest first. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return InvocationFuture.of(() -> {
            List<IMMessage> found = before(NimServer.get().local().messages, anchor, limit, message -> true);
            if (asc) {
                Collections.reverse(found);
            }
            return found;
        });
    }

    /** As queryMessageListEx, for messages whose text holds the keyword, from one of the accounts when they are given. */
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts, IMMessage anchor, int limit) {
        return InvocationFuture.of(() -> before(NimServer.get().local().messages, anchor, limit,
                message -> message.content != null && message.content.contains(keyword)
                        && (fromAccounts == null || fromAccounts.contains(message.fromAccount))));
    }

    /** As queryMessageListEx, from the server's history of the account; persist adds what is missing to the local history. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            server.checkOnline();
            List<IMMessage> found = before(server.history(server.account), anchor, limit, message -> true);
            List<IMMessage> messages = server.local().messages;
            for (IMMessage message : persist ? found : Collections.<IMMessage>emptyList()) {
                if (!messages.contains(message)) {
                    messages.add(message);
                }
            }
            return found;
        });
    }

    public void deleteChattingHistory(IMMessage message) {
        NimServer.get().local().messages.remove(message);
    }

    /** Sends to the session's accounts; while they are offline they get it at sign-in unless it is for online users only. */
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        return InvocationFuture.of(() -> {
            NimServer.get().send(notification);
            return null;
        });
    }

    private static List<IMMessage> before(List<IMMessage> messages, IMMessage anchor, int limit, Predicate<IMMessage> match) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : messages) {
            if (NimServer.key(message).equals(NimServer.key(anchor)) && message.time <= anchor.time
                    && !message.uuid.equals(anchor.uuid) && match.test(message)) {
                found.add(message);
            }
        }
        found.sort(Comparator.comparingLong(IMMessage::getTime).reversed());
        return found.size() > limit && limit >= 0 ? new ArrayList<>(found.subList(0, limit)) : found;
    }
}
