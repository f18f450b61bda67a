/*
 * Static helpers that connect the chat SDK to the plugin's callers. initEnv must run first: it
 * fills the shared statics (application context, version, client type, debug and testing flags)
 * from an embedded JSON text. The rest turns SDK models (messages, recent contacts, teams,
 * members, user infos, custom notifications, transfer progress) into org.json objects. Each
 * xxxToJson catches every exception and returns null, and each matching xxxsToJsonArray drops
 * those nulls, so one bad item never fails a whole list. messageToJson may also copy an outgoing
 * video's thumbnail file through ImFileUtil as a side effect.
 */
package com.lorvinor.plugin.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.lorvinor.plugin.im.std.XUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImBasic {

    /**
     * Set only by initEnv to the application context rather than the passed one, so holding it
     * statically does not pin an Activity; null until initEnv runs.
     */
    public static Context appContext;

    public static final String APP_KEY = "YOUR_NIM_APP_KEY";

    public static final String IM_IMAGE_CAT = "image";

    public static final boolean IM_STORAGE_ON_SDCARD = false;
    public static final boolean SDK_STORAGE_ON_SDCARD = false;
    public static final boolean PRELOAD_ATTACH = true;
    public static final int THUMBNAIL_SIZE = 0;

    public static final String IM_STORAGE_DIR_NAME = "nimx";
    public static String IM_DB_NAME = "im_db.db";

    public static final String SDK_STORAGE_DIR_NAME = "nim";

    public static final String ROLE_PATIENT = "huanzhe";
    public static final String ROLE_DOCTOR = "yisheng";
    public static final String ROLE_ASSISTANT = "yizhu";

    /**
     * G_VERSION, G_CLIENT_TYPE, G_DEBUG and G_TESTING keep these defaults until initEnv overwrites
     * them from the env JSON.
     */
    public static String G_VERSION = "";
    public static ClientType G_CLIENT_TYPE = ClientType.INVALID_CLIENT;
    public static boolean G_DEBUG = false;
    public static boolean G_TESTING = false;

    /**
     * makeStatusBarNotificationConfig reads this field and the icon id when it builds a config, so
     * set both before that call; later changes do not reach configs already built.
     */
    public static Class<? extends Activity> notificationEntrance = null;
    public static int notificationSmallIconId = 0;

    public static String myAccount = "";
    public static String myRole = "";

    /**
     * Call once at startup before the other helpers; it stores the application context and fills
     * the G_ globals from doReadEnvJson.
     */
    public static void initEnv(Context context) {
        appContext = context.getApplicationContext();
        JSONObject envJson = doReadEnvJson(context);
        G_VERSION = envJson.optString("VERSION");
        // optInt falls back to -1 when CLIENT_TYPE is missing or not a number, and that value is
        // passed on to typeOfValue.
        G_CLIENT_TYPE = ClientType.typeOfValue(envJson.optInt("CLIENT_TYPE", -1));
        // optBoolean gives false for a missing or non-boolean key, so DEBUG and TESTING default to
        // off.
        G_DEBUG = envJson.optBoolean("DEBUG");
        G_TESTING = envJson.optBoolean("TESTING");
    }

    /**
     * Parses a JSON text built inside this method; the context argument is not read. A parse
     * failure is rethrown unchecked, so initEnv fails instead of running with half-filled globals.
     */
    private static JSONObject doReadEnvJson(Context context) {
        try {
            String jsonString = "{\n" +
                    "  \"VERSION\": \"0.9.1701171\",\n" +
                    "  \"DEBUG\": true,\n" +
                    "  \"TESTING\": true,\n" +
                    "  \"CLIENT_TYPE\": 0,\n" +
                    "  \"_\":1\n" +
                    "}";
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Tri-state cache: -1 means not yet checked, 1 main process, 0 any other process; the process
     * lookup runs only once.
     */
    private static int msIsMainProcess = -1;

    public static boolean inMainProcess(Context context) {
        if (msIsMainProcess == -1) {
            String packageName = context.getPackageName();
            String processName = doGetProcessName(context);
            // The main process is named exactly after the package, e.g. package "com.x" with
            // process "com.x" gives 1, while "com.x:push" gives 0.
            msIsMainProcess = packageName.equals(processName) ? 1 : 0;
        }
        return msIsMainProcess != 0;
    }

    /**
     * Scans the running-process list for this process's pid and repeats until a non-empty name
     * turns up, so it returns only with a name and blocks the caller while it waits.
     */
    private static final String doGetProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        while (true) {
            List<ActivityManager.RunningAppProcessInfo> processes = am
                    .getRunningAppProcesses();
            if (processes == null) {
                // None listed yet: look again after the pause below
                processes = Collections.emptyList();
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                break;
            }
            // Pauses 100 ms between scans; an interrupt only ends the pause early and the loop
            // goes on.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        return processName;
    }

    /**
     * getDir returns, creating if absent, a private app directory; the SDK's "nim" tree stays
     * apart from the plugin's own "nimx" tree below.
     */
    public static File getSdkStorageRootDir(Context context) {
        return context.getDir(SDK_STORAGE_DIR_NAME, Context.MODE_PRIVATE);
    }

    public static File getMyStorageRootDir(Context context) {
        return context.getDir(IM_STORAGE_DIR_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The number sent out is the enum's position, so reordering or inserting StatusCode constants
     * changes the value that callers receive.
     */
    public static int statusCodeToValue(StatusCode statusCode) {
        return statusCode.ordinal();
    }

    /**
     * When notificationToggle is false the down-time window is switched on, and it spans 00:00 to
     * 24:00, the whole day; when true the window is off.
     */
    public static StatusBarNotificationConfig makeStatusBarNotificationConfig(boolean notificationToggle) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = notificationEntrance;
        config.notificationSmallIconId = notificationSmallIconId;
        config.hideContent = false;
        config.downTimeToggle = !notificationToggle;
        config.downTimeBegin = "00:00";
        config.downTimeEnd = "24:00";
        return config;
    }

    /**
     * Builds a flat JSON of the message's common fields plus one nested block chosen by message
     * type ("image", "audio", "video", "notification") or a "customJson" value. Returns null when
     * any getter, cast or file copy throws.
     */
    public static JSONObject messageToJson(IMMessage message) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("uuid", message.getUuid());
            json.put("sessionId", message.getSessionId());
            json.put("sessionType", message.getSessionType().getValue());
            json.put("msgType", message.getMsgType().getValue());
            json.put("fromAccount", message.getFromAccount());
            json.put("fromNick", message.getFromNick());
            json.put("direct", message.getDirect().getValue());
            json.put("time", message.getTime());
            json.put("content", message.getContent());
            json.put("deliveryStatus", DeliveryStatusEnum.fromMsgStatus(message.getStatus()).getValue());
            json.put("attachStatus", message.getAttachStatus().getValue());
            // Each optional map or push text is added only when present, so callers see a missing
            // key rather than a null value.
            if (message.getLocalExtension() != null) {
                json.put("localExtension", XUtil.mapToJson(message.getLocalExtension()));
            }
            if (message.getRemoteExtension() != null) {
                json.put("remoteExtension", XUtil.mapToJson(message.getRemoteExtension()));
            }
            if (message.getPushContent() != null) {
                json.put("apnsContent", message.getPushContent());
            }
            if (message.getPushPayload() != null) {
                json.put("apnsPayload", XUtil.mapToJson(message.getPushPayload()));
            }
            // hasAttach is always written; the per-type block below follows only when an
            // attachment exists.
            json.put("hasAttach", message.getAttachment() != null);
            if (message.getAttachment() != null) {
                // Only image, audio, video, custom and notification types add a block; any other
                // type gets just hasAttach.
                switch (message.getMsgType()) {
                    case image: {
                        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                        JSONObject jsonImage = new JSONObject();
                        jsonImage.put("url", imageAttachment.getUrl());
                        jsonImage.put("thumbUrl", null);
                        jsonImage.put("path", imageAttachment.getPath());
                        jsonImage.put("thumbPath", imageAttachment.getThumbPath());
                        jsonImage.put("size", imageAttachment.getSize());
                        jsonImage.put("width", imageAttachment.getWidth());
                        jsonImage.put("height", imageAttachment.getHeight());
                        json.put("image", jsonImage);
                    }
                    break;
                    case audio: {
                        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                        JSONObject jsonAudio = new JSONObject();
                        jsonAudio.put("url", audioAttachment.getUrl());
                        jsonAudio.put("path", audioAttachment.getPath());
                        jsonAudio.put("duration", audioAttachment.getDuration());
                        json.put("audio", jsonAudio);
                    }
                    break;
                    case video: {
                        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
                        JSONObject jsonVideo = new JSONObject();
                        jsonVideo.put("url", videoAttachment.getUrl());
                        jsonVideo.put("path", videoAttachment.getPath());
                        jsonVideo.put("duration", videoAttachment.getDuration());
                        // Copy the sender-provided thumbnail into the SDK's thumbnail location
                        do {
                            // Only outgoing messages are handled, and only when their push payload
                            // carries a "thumbPath" entry.
                            if (message.getDirect() != MsgDirectionEnum.Out) {
                                break;
                            }
                            Map<String, Object> payload = message.getPushPayload();
                            if (payload == null) {
                                break;
                            }
                            if (!payload.containsKey("thumbPath")) {
                                break;
                            }
                            String thumbPath = (String) payload.get("thumbPath");
                            String dstThumbPath = videoAttachment.getThumbPathForSave();
                            // Returns quietly when the source file is absent; any other copy
                            // failure throws, which nulls the whole message JSON and drops it from
                            // messagesToJsonArray.
                            ImFileUtil.copyFileTo(appContext, thumbPath, dstThumbPath);
                        } while (false);
                        // Read after the copy, so the cover path can point at the file just
                        // written.
                        jsonVideo.put("coverPath", videoAttachment.getThumbPath());
                        json.put("video", jsonVideo);
                    }
                    break;
                    case custom: {
                        json.put("customJson", ((CustomAttachment) message.getAttachment()).getCustomJson());
                    }
                    break;
                    case notification: {
                        NotificationAttachment notificationAttachement = (NotificationAttachment) message.getAttachment();
                        JSONObject jsonNotification = new JSONObject();
                        jsonNotification.put("notificationType", notificationAttachement.getType().getValue());
                        // Only member-change notifications add "source", taken from the message
                        // sender, and "targets", the affected accounts in SDK order.
                        if (notificationAttachement instanceof MemberChangeAttachment) {
                            MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) notificationAttachement;
                            jsonNotification.put("source", message.getFromAccount());
                            JSONArray targetsJsonArray = new JSONArray();
                            for (String target : memberChangeAttachment.getTargets()) {
                                targetsJsonArray.put(target);
                            }
                            jsonNotification.put("targets", targetsJsonArray);
                        }
                        json.put("notification", jsonNotification);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while building, including a bad cast in the switch above, yields null
            // instead of a partly filled object.
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Keeps input order; messages that fail to convert are skipped, so the result can be shorter
     * than the list.
     */
    public static JSONArray messagesToJsonArray(List<IMMessage> messages) {
        JSONArray jsonArray = new JSONArray();
        for (IMMessage message : messages) {
            JSONObject jsonItem = messageToJson(message);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    public static JSONObject recentContactToJson(RecentContact recentContact) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("sessionId", recentContact.getContactId());
            json.put("sessionType", recentContact.getSessionType().getValue());
            json.put("unreadCount", recentContact.getUnreadCount());
            json.put("msgUuid", recentContact.getRecentMessageId());
            json.put("msgFromAccount", recentContact.getFromAccount());
            json.put("msgType", recentContact.getMsgType().getValue());
            json.put("msgTime", recentContact.getTime());
            json.put("msgContent", recentContact.getContent());
            // With no message status the value is null, and org.json's put with null removes the
            // key, so "msgDeliveryStatus" is left out.
            json.put("msgDeliveryStatus", recentContact.getMsgStatus() != null ?
                    DeliveryStatusEnum.fromMsgStatus(recentContact.getMsgStatus()).getValue() : null);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public static JSONArray recentContactsToJsonArray(List<RecentContact> recentContacts) {
        JSONArray jsonArray = new JSONArray();
        for (RecentContact recentContact : recentContacts) {
            JSONObject jsonItem = recentContactToJson(recentContact);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    public static JSONObject makeAttachmentProgressJson(AttachmentProgress attachmentProgress) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("uuid", attachmentProgress.getUuid());
            // Ratio from 0 to 1, e.g. 512 of 2048 bytes gives 0.25; a total of 0 or less yields 0
            // instead of dividing by zero.
            json.put("progress", attachmentProgress.getTotal() > 0 ? attachmentProgress.getTransferred() / (double) attachmentProgress.getTotal() : 0);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray stringsToJsonArray(List<String> strings) {
        JSONArray jsonArray = new JSONArray();
        for (String string : strings) {
            jsonArray.put(string);
        }
        return jsonArray;
    }

    /**
     * Emits {"key": first, "value": second}; a null half leaves out its key.
     */
    public static JSONObject keyValueToJson(Pair<String, String> pair) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("key", pair.first);
            json.put("value", pair.second);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray keyValuesToJsonArray(List<Pair<String, String>> keyValues) {
        JSONArray jsonArray = new JSONArray();
        for (Pair<String, String> keyValue : keyValues) {
            JSONObject jsonItem = keyValueToJson(keyValue);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    public static JSONObject teamToJson(Team team) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("teamId", team.getId());
            json.put("teamType", team.getType().getValue());
            json.put("teamName", team.getName());
            json.put("creator", team.getCreator());
            json.put("createTime", team.getCreateTime());
            json.put("introduce", team.getIntroduce());
            json.put("announcement", team.getAnnouncement());
            json.put("memberCount", team.getMemberCount());
            json.put("mute", team.mute());
            json.put("isMyTeam", team.isMyTeam());
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray teamsToJsonArray(List<Team> teams) {
        JSONArray jsonArray = new JSONArray();
        for (Team team : teams) {
            JSONObject jsonItem = teamToJson(team);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    public static JSONObject teamMemberToJson(TeamMember teamMember) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("teamId", teamMember.getTid());
            json.put("account", teamMember.getAccount());
            json.put("teamMemberType", teamMember.getType().getValue());
            json.put("teamNick", teamMember.getTeamNick());
            json.put("isInTeam", teamMember.isInTeam());
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray teamMembersToJsonArray(List<TeamMember> teamMembers) {
        JSONArray jsonArray = new JSONArray();
        for (TeamMember teamMember : teamMembers) {
            JSONObject jsonItem = teamMemberToJson(teamMember);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    public static JSONObject userInfoToJson(NimUserInfo userInfo) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("account", userInfo.getAccount());
            json.put("name", userInfo.getName());
            json.put("mobile", userInfo.getMobile());
            json.put("email", userInfo.getEmail());
            json.put("gender", userInfo.getGenderEnum().getValue());
            json.put("birthday", userInfo.getBirthday());
            json.put("signature", userInfo.getSignature());
            json.put("avatar", userInfo.getAvatar());
            // Asks the friend service on every call; mute is true when that account's messages
            // should not notify.
            json.put("mute", !NIMClient.getService(FriendService.class).isNeedMessageNotify(userInfo.getAccount()));
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray userInfosToJsonArray(List<NimUserInfo> userInfos) {
        JSONArray jsonArray = new JSONArray();
        for (NimUserInfo userInfo : userInfos) {
            JSONObject jsonItem = userInfoToJson(userInfo);
            if (jsonItem != null) {
                jsonArray.put(jsonItem);
            }
        }
        return jsonArray;
    }

    /**
     * A code of 0 and a null error both leave their keys out, so makeErrorJson(0, null) gives {}.
     */
    public static JSONObject makeErrorJson(int code, Throwable err) {
        JSONObject json = new JSONObject();
        try {
            if (code != 0) {
                json.put("code", code);
            }
            if (err != null) {
                json.put("exception", err.toString());
            }
        } catch (Exception e) {
            // do nothing
        }
        return json;
    }

    public static JSONObject customNotificationToJson(CustomNotification customNotification) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("sessionId", customNotification.getSessionId());
            json.put("sessionType", customNotification.getSessionType().getValue());
            json.put("fromAccount", customNotification.getFromAccount());
            json.put("time", customNotification.getTime());
            json.put("content", customNotification.getContent());
            // Same key names as messageToJson ("apnsContent", "apnsPayload"), each written only
            // when present.
            if (customNotification.getApnsText() != null) {
                json.put("apnsContent", customNotification.getApnsText());
            }
            if (customNotification.getPushPayload() != null) {
                json.put("apnsPayload", XUtil.mapToJson(customNotification.getPushPayload()));
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

}
