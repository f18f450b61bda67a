/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose client needs NetEase's cloud, its own ":core" service
 * process and Android-only native libraries. Not an SDK class: the in-memory server, with the users, tokens and teams of
 * the JSON file that the system property nim.server names, and this process's client (who is signed in, each account's
 * local history, recents, unread counts and known users, the observers, the status-bar notifications). */
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the server and this process's single client in memory. A send checks the receivers, stamps
 * the message and uploads any file, then queues one copy per receiver in pending. deliverPending
 * hands the signed-in account its queue only while online, recording the messages, recents and
 * sender cards before it fires the observers and shows status-bar notifications. A message for
 * another account waits until that account signs in within this process, unlike the real SDK,
 * which pushes to online clients. Each observer runs synchronously inside fire, on the caller's
 * thread.
 */
public class NimServer {
    /** Codes that requests fail with: wrong account or token; not signed in or not in the team; no such account, team or file. */
    public static final int REFUSED = 401, NOT_ALLOWED = 403, NOT_FOUND = 404;
    public static final String ONLINE_STATUS = "onlineStatus", MSG_STATUS = "msgStatus", ATTACHMENT_PROGRESS = "attachmentProgress",
            RECEIVE_MESSAGE = "receiveMessage", RECENT_CONTACT = "recentContact", RECENT_CONTACT_DELETED = "recentContactDeleted",
            CUSTOM_NOTIFICATION = "customNotification";

    /** A request that the server refuses: the code reaches RequestCallback.onFailed. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** An account's local data. */
    public static class Local {
        public final List<IMMessage> messages = new ArrayList<>();
        public final Map<String, RecentContact> recents = new LinkedHashMap<>();
        public final Map<String, NimUserInfo> users = new HashMap<>();
    }

    private static NimServer current = new NimServer(null, new SDKOptions());

    private final Context context;
    private final SDKOptions options;
    private final Map<String, String> tokens = new HashMap<>();
    public final Map<String, NimUserInfo> users = new LinkedHashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, List<Object>> pending = new HashMap<>();
    private final Map<String, List<IMMessage>> histories = new HashMap<>();
    private final Set<String> sent = new HashSet<>();
    private final Map<String, Local> locals = new HashMap<>();
    private final Map<String, List<Observer<Object>>> observers = new HashMap<>();
    private File files;
    private long clock;
    private int built;

    public String account;
    public boolean online;
    public boolean notificationsOn = true;
    public String chatting;
    public MsgAttachmentParser parser;

    private NimServer(Context context, SDKOptions options) {
        this.context = context;
        this.options = options;
    }

    public static NimServer get() {
        return current;
    }

    /** A new application is a new process: the SDK starts afresh and loads the server's data file. */
    static synchronized void start(Context context, SDKOptions options) {
        Context app = context.getApplicationContext();
        if (current.context == app) {
            return;
        }
        current = new NimServer(app, options);
        current.load(System.getProperty("nim.server"));
    }

    private void load(String path) {
        try {
            files = Files.createTempDirectory("nim-server").toFile();
            if (path == null) {
                return;
            }
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            JSONArray userList = data.optJSONArray("users");
            for (int i = 0; userList != null && i < userList.length(); i++) {
                JSONObject user = userList.getJSONObject(i);
                tokens.put(user.getString("account"), user.getString("token"));
                users.put(user.getString("account"), new NimUserInfo(user));
            }
            JSONArray teamList = data.optJSONArray("teams");
            for (int i = 0; teamList != null && i < teamList.length(); i++) {
                Team team = new Team(teamList.getJSONObject(i));
                teams.put(team.getId(), team);
            }
        } catch (Exception e) {
            throw new IllegalStateException("nim.server " + path, e);
        }
    }

    public LoginInfo login(LoginInfo info) {
        fire(ONLINE_STATUS, StatusCode.LOGINING);
        String token = tokens.get(info.getAccount());
        if (token == null || !token.equals(info.getToken())) {
            fire(ONLINE_STATUS, StatusCode.PWD_ERROR);
            throw new Failure(REFUSED);
        }
        account = info.getAccount();
        online = true;
        locals.computeIfAbsent(account, key -> new Local()).users.put(account, users.get(account));
        fire(ONLINE_STATUS, StatusCode.SYNCING);
        deliverPending();
        fire(ONLINE_STATUS, StatusCode.LOGINED);
        return info;
    }

    public void logout() {
        account = null;
        online = false;
        fire(ONLINE_STATUS, StatusCode.UNLOGIN);
    }

    public boolean openLocalCache(String account) {
        if (!locals.containsKey(account)) {
            return false;
        }
        this.account = account;
        online = false;
        return true;
    }

    public Local localOrNull() {
        return account == null ? null : locals.get(account);
    }

    public Local local() {
        if (account == null) {
            throw new Failure(NOT_ALLOWED);
        }
        return locals.get(account);
    }

    public void checkOnline() {
        if (!online) {
            throw new Failure(NOT_ALLOWED);
        }
    }

    /** Messages are numbered in the order they are built: msg-1, msg-2, ... */
    public synchronized String newUuid() {
        return "msg-" + ++built;
    }

    /** The server's clock: each stamp is later than the one before. */
    public synchronized long stamp() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    public static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType.getValue() + "/" + sessionId;
    }

    public static String key(IMMessage message) {
        return key(message.sessionId, message.sessionType);
    }

    /** A file in the SDK's storage folder. */
    public File storage(String kind, String name) {
        return new File(new File(options.sdkStorageRootPath, kind), name);
    }

    /** The server's copy of every message the account sent or got, kept when the message's config enables history. */
    public List<IMMessage> history(String account) {
        return histories.computeIfAbsent(account, key -> new ArrayList<>());
    }

    /** Copies a file to or from the server, reporting the progress under the message's uuid. */
    public void transfer(File from, File to, String uuid) throws IOException {
        to.getParentFile().mkdirs();
        long total = from.length();
        long done = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                done += read;
                fire(ATTACHMENT_PROGRESS, new AttachmentProgress(uuid, done, total));
            }
        }
    }

    /** The accounts a session reaches: the peer, or the team's other members. */
    private List<String> receivers(String sessionId, SessionTypeEnum sessionType) {
        List<String> receivers = new ArrayList<>();
        Team team = teams.get(sessionId);
        if (sessionType == SessionTypeEnum.P2P && users.containsKey(sessionId)) {
            receivers.add(sessionId);
        } else if (sessionType == SessionTypeEnum.Team && team != null) {
            if (!team.isMember(account)) {
                throw new Failure(NOT_ALLOWED);
            }
            for (TeamMember member : team.members) {
                if (member.isInTeam() && !member.getAccount().equals(account)) {
                    receivers.add(member.getAccount());
                }
            }
        } else {
            throw new Failure(NOT_FOUND);
        }
        return receivers;
    }

    /** Uploads the attachment and leaves a copy for each receiver; a message resent after it got through goes no further. */
    public void send(IMMessage message) throws IOException {
        if (sent.contains(message.uuid)) {
            return;
        }
        List<String> receivers = receivers(message.sessionId, message.sessionType);
        message.time = stamp();
        message.fromNick = users.get(account).getName();
        if (message.attachment instanceof FileAttachment && message.attachStatus != AttachStatusEnum.transferred) {
            FileAttachment attachment = (FileAttachment) message.attachment;
            File file = new File(files, message.uuid);
            message.attachStatus = AttachStatusEnum.transferring;
            transfer(new File(attachment.path), file, message.uuid);
            if (attachment.getThumbPath() != null) {
                transfer(new File(attachment.getThumbPath()), new File(file.getPath() + ".thumb"), message.uuid);
            }
            attachment.url = file.toURI().toString();
            message.attachStatus = AttachStatusEnum.transferred;
        }
        sent.add(message.uuid);
        if (message.config.enableHistory) {
            history(account).add(message);
        }
        for (String receiver : receivers) {
            IMMessage copy = message.copy();
            copy.sessionId = message.sessionType == SessionTypeEnum.Team ? message.sessionId : account;
            copy.direct = MsgDirectionEnum.In;
            copy.status = MsgStatusEnum.unread;
            copy.attachStatus = AttachStatusEnum.def;
            if (message.attachment instanceof FileAttachment) {
                copy.attachment = ((FileAttachment) message.attachment).copy();
            } else if (message.attachment != null) {
                copy.attachment = parser == null ? null : parser.parse(message.attachment.toJson(true));
            }
            pending.computeIfAbsent(receiver, key -> new ArrayList<>()).add(copy);
            if (message.config.enableHistory) {
                history(receiver).add(copy);
            }
        }
    }

    public void send(CustomNotification notification) {
        checkOnline();
        List<String> receivers = receivers(notification.sessionId, notification.sessionType);
        notification.fromAccount = account;
        notification.time = stamp();
        for (String receiver : receivers) {
            CustomNotification copy = notification.copy();
            copy.sessionId = notification.sessionType == SessionTypeEnum.Team ? notification.sessionId : account;
            // Only the account signed in here is online.
            if (!notification.sendToOnlineUserOnly || receiver.equals(account)) {
                pending.computeIfAbsent(receiver, key -> new ArrayList<>()).add(copy);
            }
        }
        deliverPending();
    }

    /** Makes the message the last of its session in the account's recents; a received one counts as unread. */
    public RecentContact recent(Local local, IMMessage message, boolean received) {
        RecentContact recent = local.recents.computeIfAbsent(key(message), key -> new RecentContact(message.sessionId, message.sessionType));
        recent.last = message;
        if (received && message.config.enableUnreadCount) {
            recent.unreadCount++;
        }
        return recent;
    }

    /** Hands the signed-in account what the server holds for it. */
    public void deliverPending() {
        List<Object> items = online ? pending.remove(account) : null;
        if (items == null) {
            return;
        }
        Local local = local();
        List<IMMessage> received = new ArrayList<>();
        Map<String, RecentContact> changed = new LinkedHashMap<>();
        for (Object item : items) {
            if (item instanceof CustomNotification) {
                fire(CUSTOM_NOTIFICATION, item);
                continue;
            }
            IMMessage message = (IMMessage) item;
            local.messages.add(message);
            // The sender's card comes with the message.
            local.users.put(message.fromAccount, users.get(message.fromAccount));
            received.add(message);
            changed.put(key(message), recent(local, message, true));
        }
        if (!received.isEmpty()) {
            fire(RECEIVE_MESSAGE, received);
            fire(RECENT_CONTACT, new ArrayList<>(changed.values()));
            for (IMMessage message : received) {
                notifyStatusBar(message);
            }
        }
    }

    /** Shows a received message in the status bar while notifications are on, unless its session is the chatting one or muted. */
    private void notifyStatusBar(IMMessage message) {
        Team team = teams.get(message.sessionId);
        if (!notificationsOn || !message.config.enablePush || key(message).equals(chatting)
                || (message.sessionType == SessionTypeEnum.Team && team != null && team.mute())) {
            return;
        }
        String name = options.userInfoProvider.getDisplayNameForMessageNotifier(message.fromAccount, message.sessionId, message.sessionType);
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("nim_message", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, "nim_message")
                .setSmallIcon(config.notificationSmallIconId)
                .setContentTitle(name)
                .setContentText(options.messageNotifierCustomization.makeNotifyContent(name, message))
                .setWhen(message.time)
                .setAutoCancel(true);
        if (config.notificationEntrance != null) {
            Intent intent = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(key(message).hashCode(), builder.build());
    }

    @SuppressWarnings("unchecked")
    public void observe(String kind, Observer<?> observer, boolean register) {
        List<Observer<Object>> list = observers.computeIfAbsent(kind, key -> new ArrayList<>());
        list.remove(observer);
        if (register) {
            list.add((Observer<Object>) observer);
        }
    }

    public void fire(String kind, Object event) {
        for (Observer<Object> observer : new ArrayList<>(observers.getOrDefault(kind, new ArrayList<>()))) {
            observer.onEvent(event);
        }
    }
}
