/*
 * Exposes the instant-messaging layer to JavaScript as a React Native module. Each @ReactMethod
 * reads its arguments through CallbackUtil, calls a NIMClient service or a plugin helper
 * (ImFileUtil, IMAudioManager, ImAvChatManager), and settles the given Promise through
 * CallbackUtil. Asynchronous SDK calls answer through RequestCallback: onFailed passes the SDK
 * code on, onException reports code 0, and checks made locally in this class report -1. Outgoing
 * messages are built from a spec map by doCreateMessageBySpec, and stored messages are found by
 * uuid through doQueryMessageByUuid, which several methods chain before a second SDK call.
 */
package com.lorvinor.plugin.im;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.lorvinor.plugin.im.conversation.avchat.activity.AVChatActivity;
import com.lorvinor.plugin.im.std.CallbackUtil;
import com.lorvinor.plugin.im.std.XUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance owns one ImCallingWin and one ImObservers. Every file, recording, playback and
 * call-start operation shares mContext.
 */
public class ImPluginModule extends ReactContextBaseJavaModule {

    /**
     * Field initializers run after super(reactContext) has returned, so
     * getReactApplicationContext() already yields the context passed to the constructor here.
     * doSendMessageAndCallback uses this object to fire its will-send event before every new send.
     */
    protected final ImCallingWin imCallingWin = new ImCallingWin(getReactApplicationContext());
    /**
     * Receives this module itself as a reference. The only place this class uses it is initial,
     * which asks it to register the global observers.
     */
    protected final ImObservers imObservers = new ImObservers(this);

    /**
     * Shared by image-file creation, recording, playback, file copying and starting the call
     * activity; none of these use the React context.
     */
    private final Context mContext;

    public ImPluginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Read once from the static ImBasic.appContext, not from reactContext, so a later change
        // to that static is not seen by this instance.
        mContext = ImBasic.appContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through this registered name, so changing it changes the
        // name the script side must use.
        return "ImPlugin";
    }

    /**
     * Setup runs in a fixed order: host layer, then the call manager given this module, then the
     * global observers. None of these calls returns a checked status, so the promise resolves
     * whenever they all return without throwing.
     */
    @ReactMethod
    public void initial(ReadableMap args, final Promise promise) {
        String appId = CallbackUtil.argsGetString(args, "appId");
        // Only appId comes from the script arguments; the other two values are fixed constants
        // passed as they stand.
        ImHostCallDx.initWithApp(getReactApplicationContext(), null, 0, appId);
        ImAvChatManager.init(this);

        imObservers.observeGlobal();

        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * ImBasic.myAccount and myRole are written before the cache is opened. They therefore stay set
     * even when openLocalCache returns false, and that case rejects with -1.
     */
    @ReactMethod
    public void openLocalCache(ReadableMap args, final Promise promise) {
        String account = CallbackUtil.argsGetString(args, "account");
        String role = CallbackUtil.argsGetString(args, "role");

        ImBasic.myAccount = account;
        ImBasic.myRole = role;

        if (!NIMClient.getService(AuthService.class).openLocalCache(account)) {
            CallbackUtil.callbackError(promise, -1, null);
        } else {
            CallbackUtil.callbackSuccessWithNone(promise);
        }
    }

    /**
     * Account and role are stored in ImBasic before the asynchronous login result arrives, so they
     * hold the requested account even if login then fails. The token goes only into LoginInfo and
     * is not kept by this class.
     */
    @ReactMethod
    public void login(ReadableMap args, final Promise promise) {
        String account = CallbackUtil.argsGetString(args, "account");
        String token = CallbackUtil.argsGetString(args, "token");
        String role = CallbackUtil.argsGetString(args, "role");

        ImBasic.myAccount = account;
        ImBasic.myRole = role;

        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                CallbackUtil.callbackSuccessWithNone(promise);
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * Resolves straight after calling logout, without waiting for any logout result or status
     * change.
     */
    @ReactMethod
    public void logout(final Promise promise) {
        NIMClient.getService(AuthService.class).logout();
        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * The try block covers argument reading and message building. A missing spec key, bad Base64,
     * a failed image write or an unknown msgType all reject with code 0. A send that starts but
     * then fails reports through the callback in doSendMessageAndCallback instead.
     */
    @ReactMethod
    public void sendMessage(ReadableMap args, final Promise promise) {
        try {
            String sessionId = CallbackUtil.argsGetString(args, "sessionId");
            SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

            ReadableMap messageSpecJson = CallbackUtil.argsGetMap(args, "messageSpecJson");
            ReadableMap configJson = CallbackUtil.argsGetMap(args, "configJson");
            ReadableMap otherOptsJson = CallbackUtil.argsGetMap(args, "otherOptsJson");

            IMMessage message = doCreateMessageBySpec(sessionId, sessionType, messageSpecJson, configJson, otherOptsJson);
            doSendMessageAndCallback(message, promise);
        } catch (Exception e) {
            CallbackUtil.callbackError(promise, 0, e);
        }
    }

    /**
     * Builds an IMMessage in three stages. First it creates the body by matching msgType against
     * the MsgTypeEnum values. Next it overlays delivery flags from configJson, then extra options
     * from otherOptsJson. configJson and otherOptsJson may be null and are then skipped, but
     * messageSpecJson must be present. Any exception propagates to the caller, which turns it into
     * a rejection.
     */
    private IMMessage doCreateMessageBySpec(String sessionId, SessionTypeEnum sessionType,
                                            ReadableMap messageSpecJson, ReadableMap configJson, ReadableMap otherOptsJson) throws Exception {
        // A spec without msgType throws here, before any file is written.
        int msgTypeValue = messageSpecJson.getInt("msgType");
        IMMessage message;
        if (msgTypeValue == MsgTypeEnum.text.getValue()) {
            message = MessageBuilder.createTextMessage(sessionId, sessionType, messageSpecJson.getString("content"));
        } else if (msgTypeValue == MsgTypeEnum.image.getValue()) {
            // The image arrives as Base64 text. It is decoded and written as a new file under the
            // IM_IMAGE_CAT category, and the returned name is resolved back to a File for the
            // builder. Base64.decode throws IllegalArgumentException on malformed input, which
            // ends the build.
            String filename = ImFileUtil.createNewCatFile(mContext, ImBasic.IM_IMAGE_CAT,
                    Base64.decode(messageSpecJson.getString("imageData"), Base64.DEFAULT));
            File file = ImFileUtil.getCatFileFile(mContext, ImBasic.IM_IMAGE_CAT, filename);
            message = MessageBuilder.createImageMessage(sessionId, sessionType, file);
        } else if (msgTypeValue == MsgTypeEnum.audio.getValue()) {
            String filePath = messageSpecJson.getString("audioPath");

            long duration = 0;
            try {
                // duration travels as a string. "3000" yields 3000, while "3.5" or "" throws
                // NumberFormatException and leaves 0, so a bad duration never stops the message
                // from being built. The int result is widened to long.
                duration = Integer.valueOf(messageSpecJson.getString("duration"));
            } catch (NumberFormatException e) {
                // ignore
            }

            File file = new File(filePath);
            message = MessageBuilder.createAudioMessage(sessionId, sessionType, file, duration);
        }
        else if (msgTypeValue == MsgTypeEnum.video.getValue()) {
            String filePath = messageSpecJson.getString("videoPath");
            long duration = 0;
            try {
                duration = Integer.valueOf(messageSpecJson.getString("duration"));
            } catch (NumberFormatException e) {
                // ignore
            }
            // width, height and thumbPath are read with plain getters, so a video spec missing any
            // of them throws.
            int width = messageSpecJson.getInt("width");
            int height = messageSpecJson.getInt("height");
            String thumbPath = messageSpecJson.getString("thumbPath");

            File file = new File(filePath);
            message = MessageBuilder.createVideoMessage(sessionId, sessionType, file, duration, width, height, "");

            // The thumbnail path travels in the push payload. A later apnsPayload option in
            // otherOptsJson calls setPushPayload again and replaces this whole map, and thumbPath
            // is then absent from the payload.
            Map<String, Object> payload = new HashMap<>();
            payload.put("thumbPath", thumbPath);
            message.setPushPayload(payload);
        } else if (msgTypeValue == MsgTypeEnum.custom.getValue()) {
            // The customJson map becomes a JSONObject and is wrapped in CustomAttachment, which is
            // what the custom-message builder sends.
            JSONObject customJson = XUtil.convertToJSONObject(messageSpecJson.getMap("customJson"));
            message = MessageBuilder.createCustomMessage(sessionId, sessionType, new CustomAttachment(customJson));
        } else {
            // The exception text carries the numeric msgType, so a rejected sendMessage or
            // saveMessageToLocal shows which value was not matched.
            throw new Exception("unknown msg type of spec: " + msgTypeValue);
        }

        // A fresh CustomMessageConfig is set whenever configJson is present, even when it is
        // empty. Absent keys keep the config's own defaults rather than anything from the message.
        if (configJson != null) {
            CustomMessageConfig config = new CustomMessageConfig();
            if (configJson.hasKey("enableHistory")) config.enableHistory = configJson.getBoolean("enableHistory");
            // The script-side names differ from the config fields: enableApns sets enablePush, and
            // enableApnsNick sets enablePushNick.
            if (configJson.hasKey("enableApns")) config.enablePush = configJson.getBoolean("enableApns");
            if (configJson.hasKey("enableApnsNick")) config.enablePushNick = configJson.getBoolean("enableApnsNick");
            if (configJson.hasKey("enableRoaming")) config.enableRoaming = configJson.getBoolean("enableRoaming");
            if (configJson.hasKey("enableRoute")) config.enableRoute = configJson.getBoolean("enableRoute");
            if (configJson.hasKey("enableSelfSync")) config.enableSelfSync = configJson.getBoolean("enableSelfSync");
            if (configJson.hasKey("enableUnreadCount")) config.enableUnreadCount = configJson.getBoolean("enableUnreadCount");
            message.setConfig(config);
        }

        if (otherOptsJson != null) {
            // Overrides the sender account on the message itself; ImBasic.myAccount is not
            // consulted.
            if (otherOptsJson.hasKey("fromAccount")) {
                message.setFromAccount(otherOptsJson.getString("fromAccount"));
            }
            if (otherOptsJson.hasKey("localExtension")) {
                // Both extension maps go ReadableMap to JSONObject through XUtil, then back to a
                // Map, which is the form the message setters take.
                message.setLocalExtension(XUtil.jsonToMap(XUtil.convertToJSONObject(otherOptsJson.getMap("localExtension"))));
            }
            if (otherOptsJson.hasKey("remoteExtension")) {
                message.setRemoteExtension(XUtil.jsonToMap(XUtil.convertToJSONObject(otherOptsJson.getMap("remoteExtension"))));
            }
            if (otherOptsJson.hasKey("apnsContent")) {
                // apnsContent sets the push text; only the apnsPayload key below touches the
                // payload map.
                message.setPushContent(otherOptsJson.getString("apnsContent"));
            }
            if (otherOptsJson.hasKey("apnsPayload")) {
                message.setPushPayload(XUtil.jsonToMap(XUtil.convertToJSONObject(otherOptsJson.getMap("apnsPayload"))));
            }
        }

        return message;
    }

    /**
     * Fires the will-send event first so listeners see the message before the SDK takes it. It
     * then sends with the resend flag false; resendMessage passes true for a stored message.
     */
    private void doSendMessageAndCallback(final IMMessage message, final Promise promise) {
        imCallingWin.fireWillSendMessageEvent(message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Resolves with the JSON form of the same message instance that was sent, under
                // the key message.
                CallbackUtil.callbackSuccessWithJson(promise, "message", ImBasic.messageToJson(message));
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * Looks up the stored message by uuid and sends that copy with the resend flag true. Unlike
     * sendMessage it resolves with no data. A uuid that matches nothing fails with -1 from
     * doQueryMessageByUuid and never reaches the send.
     */
    @ReactMethod
    public void resendMessage(ReadableMap args, final Promise promise) {
        String uuid = CallbackUtil.argsGetString(args, "uuid");

        doQueryMessageByUuid(uuid, new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage message) {
                NIMClient.getService(MsgService.class).sendMessage(message, true)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                CallbackUtil.callbackSuccessWithNone(promise);
                            }

                            @Override
                            public void onFailed(int code) {
                                CallbackUtil.callbackError(promise, code, null);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                CallbackUtil.callbackError(promise, 0, exception);
                            }
                        });
            }

            // This outer pair reports lookup failures; the inner pair above reports failures of
            // the send itself.
            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * The thumb flag is passed straight to the SDK and chooses between the thumbnail and the full
     * attachment. The promise resolves only when the download callback succeeds, and it carries no
     * path.
     */
    @ReactMethod
    public void downloadAttachment(ReadableMap args, final Promise promise) {
        String uuid = CallbackUtil.argsGetString(args, "uuid");
        final boolean thumb = CallbackUtil.argsGetBoolean(args, "thumb");

        doQueryMessageByUuid(uuid, new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage message) {
                NIMClient.getService(MsgService.class).downloadAttachment(message, thumb)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                CallbackUtil.callbackSuccessWithNone(promise);
                            }

                            @Override
                            public void onFailed(int code) {
                                CallbackUtil.callbackError(promise, code, null);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                CallbackUtil.callbackError(promise, 0, exception);
                            }
                        });
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * Builds the message exactly as sendMessage does but stores it locally instead of sending it.
     * The argument reads sit outside the try, so only the build step is caught here.
     */
    @ReactMethod
    public void saveMessageToLocal(ReadableMap args, final Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

        ReadableMap messageSpecJson = CallbackUtil.argsGetMap(args, "messageSpecJson");
        ReadableMap configJson = CallbackUtil.argsGetMap(args, "configJson");
        ReadableMap otherOptsJson = CallbackUtil.argsGetMap(args, "otherOptsJson");

        final IMMessage message;
        try {
            message = doCreateMessageBySpec(sessionId, sessionType, messageSpecJson, configJson, otherOptsJson);
        } catch (Exception e) {
            // As in sendMessage: a spec that can't be built rejects with code 0
            CallbackUtil.callbackError(promise, 0, e);
            return;
        }
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // Resolves with the built message's JSON under message, the same shape
                        // sendMessage returns.
                        CallbackUtil.callbackSuccessWithJson(promise, "message", ImBasic.messageToJson(message));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Converts the SDK's recent-contact list through ImBasic and resolves it under recentContacts.
     */
    @ReactMethod
    public void queryRecentContacts(final Promise promise) {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallback<List<RecentContact>>() {
                    @Override
                    public void onSuccess(List<RecentContact> recents) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "recentContacts",
                                ImBasic.recentContactsToJsonArray(recents));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * A synchronous SDK read; the count is resolved under totalUnreadCount in the same call.
     */
    @ReactMethod
    public void getTotalUnreadCount(final Promise promise) {
        int totalUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        CallbackUtil.callbackSuccessWithInt(promise, "totalUnreadCount", totalUnreadCount);
    }

    /**
     * sessionType arrives as an int and is mapped by SessionTypeEnum.typeOfValue. The clear call
     * is synchronous and the promise resolves with no data.
     */
    @ReactMethod
    public void clearUnreadCount(ReadableMap args, Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);

        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Calls deleteRecentContact2 with the session id and type, then resolves at once with no
     * result.
     */
    @ReactMethod
    public void deleteRecentContact(ReadableMap args, Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

        NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, sessionType);

        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Passes the session straight to the SDK and resolves at once; no result or check follows.
     */
    @ReactMethod
    public void setChattingAccount(ReadableMap args, Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);

        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Thin wrapper over doQueryMessageByUuid that resolves the found message as JSON under
     * message.
     */
    @ReactMethod
    public void queryMessageByUuid(ReadableMap args, final Promise promise) {
        String uuid = CallbackUtil.argsGetString(args, "uuid");
        doQueryMessageByUuid(uuid, new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage param) {
                CallbackUtil.callbackSuccessWithJson(promise, "message", ImBasic.messageToJson(param));
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * Adapts the SDK's list query to a single-message callback by wrapping the uuid in a
     * one-element list. Any result other than a non-empty list is treated as not found.
     */
    private void doQueryMessageByUuid(String uuid, final RequestCallback<IMMessage> callback) {
        NIMClient.getService(MsgService.class).queryMessageListByUuid(Arrays.asList(uuid))
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // A null or empty list gives null, and only the first element is used if
                        // more come back.
                        IMMessage message = (param != null && !param.isEmpty()) ? param.get(0) : null;
                        if (message != null) {
                            callback.onSuccess(message);
                        } else {
                            // -1 is the not-found code that resendMessage, downloadAttachment,
                            // queryMessageByUuid, queryMessageListByUuid and deleteMessage all
                            // pass on to their promises.
                            callback.onFailed(-1);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callback.onException(exception);
                    }
                });
    }

    /**
     * Reads the newest messages of a session. An empty anchor stamped with Long.MAX_VALUE lies
     * later than any real message, so QUERY_OLD walks back from the present. With limit 20 the
     * result holds up to the latest 20.
     */
    @ReactMethod
    public void queryMessageListLast(ReadableMap args, final Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));
        int limit = CallbackUtil.argsGetInt(args, "limit");

        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, Long.MAX_VALUE);

        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "messages",
                                ImBasic.messagesToJsonArray(messages));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Two-step read: the uuid is first resolved to a stored message, which then serves as the
     * anchor for a QUERY_OLD query of up to limit messages. limit is final so the inner callback
     * can use it.
     */
    @ReactMethod
    public void queryMessageListByUuid(ReadableMap args, final Promise promise) {
        String uuid = CallbackUtil.argsGetString(args, "uuid");
        final int limit = CallbackUtil.argsGetInt(args, "limit");

        doQueryMessageByUuid(uuid, new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage anchor) {
                NIMClient.getService(MsgService.class)
                        .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, false)
                        .setCallback(new RequestCallback<List<IMMessage>>() {
                            @Override
                            public void onSuccess(List<IMMessage> messages) {
                                CallbackUtil.callbackSuccessWithJsonArray(promise, "messages",
                                        ImBasic.messagesToJsonArray(messages));
                            }

                            @Override
                            public void onFailed(int code) {
                                CallbackUtil.callbackError(promise, code, null);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                CallbackUtil.callbackError(promise, 0, exception);
                            }
                        });
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * The anchor is an empty message at time - 1, so time 1000 gives an anchor stamped 999. An
     * empty or null fromAccount passes null in place of a sender list, so no sender is named to
     * the search; any other value is sent as a one-element list.
     */
    @ReactMethod
    public void searchMessageHistory(ReadableMap args, final Promise promise) {
        String keyword = CallbackUtil.argsGetString(args, "keyword");
        String fromAccount = CallbackUtil.argsGetString(args, "fromAccount");
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));
        long time = CallbackUtil.argsGetLong(args, "time");
        int limit = CallbackUtil.argsGetInt(args, "limit");

        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, time - 1);
        NIMClient.getService(MsgService.class)
                .searchMessageHistory(keyword, !TextUtils.isEmpty(fromAccount)
                        ? Arrays.asList(fromAccount) : null, anchor, limit)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "messages",
                                ImBasic.messagesToJsonArray(messages));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Uses the same time - 1 anchor as searchMessageHistory, for example time 500 gives 499. The
     * result is converted through ImBasic.messagesToJsonArray and resolved under messages.
     */
    @ReactMethod
    public void pullMessageHistory(ReadableMap args, final Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));
        long time = CallbackUtil.argsGetLong(args, "time");
        int limit = CallbackUtil.argsGetInt(args, "limit");

        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, time - 1);
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, limit, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "messages",
                                ImBasic.messagesToJsonArray(messages));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * The message is located by uuid first because deleteChattingHistory takes the message object.
     * The delete is synchronous, so the promise resolves right after it returns.
     */
    @ReactMethod
    public void deleteMessage(ReadableMap args, final Promise promise) {
        String uuid = CallbackUtil.argsGetString(args, "uuid");

        doQueryMessageByUuid(uuid, new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage message) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                CallbackUtil.callbackSuccessWithNone(promise);
            }

            @Override
            public void onFailed(int code) {
                CallbackUtil.callbackError(promise, code, null);
            }

            @Override
            public void onException(Throwable exception) {
                CallbackUtil.callbackError(promise, 0, exception);
            }
        });
    }

    /**
     * A static NIMClient switch rather than a service call; the promise resolves with no data.
     */
    @ReactMethod
    public void toggleNotification(ReadableMap args, Promise promise) {
        boolean on = CallbackUtil.argsGetBoolean(args, "on");

        NIMClient.toggleNotification(on);
        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Passes teamId and the mute flag to the team service and resolves with no data once the SDK
     * confirms.
     */
    @ReactMethod
    public void muteTeam(ReadableMap args, final Promise promise) {
        String teamId = CallbackUtil.argsGetString(args, "teamId");
        boolean mute = CallbackUtil.argsGetBoolean(args, "mute");

        NIMClient.getService(TeamService.class).muteTeam(teamId, mute)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        CallbackUtil.callbackSuccessWithNone(promise);
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Resolves the converted team list under teams.
     */
    @ReactMethod
    public void queryTeamList(final Promise promise) {
        NIMClient.getService(TeamService.class).queryTeamList()
                .setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> param) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "teams",
                                ImBasic.teamsToJsonArray(param));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Resolves the converted team under team.
     */
    @ReactMethod
    public void queryTeam(ReadableMap args, final Promise promise) {
        String teamId = CallbackUtil.argsGetString(args, "teamId");
        NIMClient.getService(TeamService.class).queryTeam(teamId)
                .setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team param) {
                        CallbackUtil.callbackSuccessWithJson(promise, "team",
                                ImBasic.teamToJson(param));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Resolves the converted member list under teamMembers.
     */
    @ReactMethod
    public void queryTeamMemberList(ReadableMap args, final Promise promise) {
        String teamId = CallbackUtil.argsGetString(args, "teamId");
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(new RequestCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> param) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "teamMembers",
                                ImBasic.teamMembersToJsonArray(param));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Looks up one member of one team by team id and account.
     */
    @ReactMethod
    public void queryTeamMember(ReadableMap args, final Promise promise) {
        String teamId = CallbackUtil.argsGetString(args, "teamId");
        String account = CallbackUtil.argsGetString(args, "account");
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember param) {
                        // A successful lookup of someone who is no longer in the team is still
                        // turned into a rejection with -1.
                        if (param.isInTeam()) {
                            CallbackUtil.callbackSuccessWithJson(promise, "teamMember",
                                    ImBasic.teamMemberToJson(param));
                        } else {
                            CallbackUtil.callbackError(promise, -1, null);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Reads only what UserService already holds locally and makes no request. An account it does
     * not know rejects with -1, while fetchUserInfos asks the server.
     */
    @ReactMethod
    public void queryUserInfo(ReadableMap args, Promise promise) {
        String account = CallbackUtil.argsGetString(args, "account");

        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo == null) {
            CallbackUtil.callbackError(promise, -1, null);
        } else {
            CallbackUtil.callbackSuccessWithJson(promise, "userInfo",
                    ImBasic.userInfoToJson(userInfo));
        }
    }

    /**
     * Copies the ReadableArray into a List<String> because the SDK call takes a Java list. An
     * empty array yields an empty list, which is still passed on.
     */
    @ReactMethod
    public void fetchUserInfos(ReadableMap args, final Promise promise) {
        ReadableArray accounts = CallbackUtil.argsGetArray(args, "accounts");
        List<String> accountList = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            accountList.add(accounts.getString(i));
        }
        NIMClient.getService(UserService.class).fetchUserInfo(accountList)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> param) {
                        CallbackUtil.callbackSuccessWithJsonArray(promise, "userInfos",
                                ImBasic.userInfosToJsonArray(param));
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Builds a CustomNotification field by field from the arguments. content is set only when
     * non-null, and config and options follow the same hasKey pattern as messages.
     */
    @ReactMethod
    public void sendCustomNotification(ReadableMap args, final Promise promise) {
        String sessionId = CallbackUtil.argsGetString(args, "sessionId");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(CallbackUtil.argsGetInt(args, "sessionType"));

        String content = CallbackUtil.argsGetString(args, "content");
        ReadableMap configJson = CallbackUtil.argsGetMap(args, "configJson");
        ReadableMap otherOptsJson = CallbackUtil.argsGetMap(args, "otherOptsJson");

        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(sessionType);

        if (content != null) {
            notification.setContent(content);
        }

        if (configJson != null) {
            CustomNotificationConfig nimConfig = new CustomNotificationConfig();
            // As for messages, enableApns maps to enablePush and enableApnsNick to enablePushNick.
            // The notification config has no history, roaming, route or self-sync keys.
            if (configJson.hasKey("enableApns")) nimConfig.enablePush = configJson.getBoolean("enableApns");
            if (configJson.hasKey("enableApnsNick")) nimConfig.enablePushNick = configJson.getBoolean("enableApnsNick");
            if (configJson.hasKey("enableUnreadCount")) nimConfig.enableUnreadCount = configJson.getBoolean("enableUnreadCount");
            notification.setConfig(nimConfig);
        }

        if (otherOptsJson != null) {
            if (otherOptsJson.hasKey("isSendToOnlineUserOnly")) {
                notification.setSendToOnlineUserOnly(otherOptsJson.getBoolean("isSendToOnlineUserOnly"));
            }
            if (otherOptsJson.hasKey("apnsContent")) {
                // For notifications, apnsContent is stored with setApnsText rather than
                // setPushContent.
                notification.setApnsText(otherOptsJson.getString("apnsContent"));
            }
            if (otherOptsJson.hasKey("apnsPayload")) {
                notification.setPushPayload(XUtil.jsonToMap(XUtil.convertToJSONObject(otherOptsJson.getMap("apnsPayload"))));
            }
        }

        NIMClient.getService(MsgService.class).sendCustomNotification(notification)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        CallbackUtil.callbackSuccessWithNone(promise);
                    }

                    @Override
                    public void onFailed(int code) {
                        CallbackUtil.callbackError(promise, code, null);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        CallbackUtil.callbackError(promise, 0, exception);
                    }
                });
    }

    /**
     * Reads the IMAudioManager singleton, so the answer reflects any recording started through
     * startRecord.
     */
    @ReactMethod
    public void isRecording(Promise promise) {
        boolean isRecording = IMAudioManager.getInstance().isRecording();
        CallbackUtil.callbackSuccessWithBoolean(promise, "isRecording", isRecording);
    }

    /**
     * Like isRecording, this reads the singleton's state and resolves under isPlaying.
     */
    @ReactMethod
    public void isPlaying(Promise promise) {
        boolean isPlaying = IMAudioManager.getInstance().isPlaying();
        CallbackUtil.callbackSuccessWithBoolean(promise, "isPlaying", isPlaying);
    }

    /**
     * Recording ends in one of three resolutions, never a rejection except when the copy fails:
     * result holding file and length, cancel true, or error true. The promise stays open until the
     * recorder calls back.
     */
    @ReactMethod
    public void startRecord(ReadableMap audioInfo, final Promise promise) {
        // Only the int equal to RecordType.AAC.getOutputFormat() selects AAC. Any other value,
        // including a missing one read as the default, records AMR.
        RecordType type = CallbackUtil.argsGetInt(audioInfo, "recordType")
                == RecordType.AAC.getOutputFormat() ? RecordType.AAC : RecordType.AMR;
        int maxDuration = CallbackUtil.argsGetInt(audioInfo, "maxDuration");

        boolean succeed = IMAudioManager.getInstance().startRecord(mContext, type, maxDuration,
                new IMAudioManager.RecordCallback() {

                    @Override
                    public void onSucceed(String file, double length) {
                        try {
                            // The recorder's output is copied through ImFileUtil, and the absolute
                            // path of the copy, not the original, is returned to the script.
                            File newFile = ImFileUtil.copyFileTo(mContext, file);
                            JSONObject json = new JSONObject();
                            json.put("file", newFile.getAbsolutePath());
                            json.put("length", length);
                            CallbackUtil.callbackSuccessWithJson(promise, "result", json);
                        } catch (Exception e) {
                            CallbackUtil.callbackError(promise, 0, e);
                        }
                    }

                    @Override
                    public void onError(boolean cancel) {
                        // Cancel and failure both resolve, told apart by the key cancel or error.
                        if (cancel) {
                            CallbackUtil.callbackSuccessWithBoolean(promise, "cancel", true);
                        } else {
                            CallbackUtil.callbackSuccessWithBoolean(promise, "error", true);
                        }
                    }
                });

        // When the recorder refuses to start it resolves with error true, the same shape as a
        // failure reported later.
        if (!succeed) {
            CallbackUtil.callbackSuccessWithBoolean(promise, "error", true);
        }
    }

    /**
     * Tells the recorder to stop, with cancel asking it to discard. This promise carries no
     * recording result; the file and length, if any, come through the callback passed in
     * startRecord.
     */
    @ReactMethod
    public void stopRecord(ReadableMap info, Promise promise) {
        boolean cancel = CallbackUtil.argsGetBoolean(info, "cancel");
        IMAudioManager.getInstance().stopRecord(cancel);
        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Resolves with no data when playback completes. A playback error resolves with the error text
     * under error, and a failure to start resolves with error true.
     */
    @ReactMethod
    public void playAudio(ReadableMap info, final Promise promise) {
        // streamType 1 plays on the voice-call stream; any other value, such as 0 or 2, plays on
        // the music stream.
        int streamType = CallbackUtil.argsGetInt(info, "streamType") == 1
                ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        String filePath = CallbackUtil.argsGetString(info, "filePath");

        boolean succeed = IMAudioManager.getInstance().playAudio(mContext, streamType, filePath,
                new IMAudioManager.PlayCallback() {

                    @Override
                    public void onCompleted() {
                        CallbackUtil.callbackSuccessWithNone(promise);
                    }

                    @Override
                    public void onError(String err) {
                        CallbackUtil.callbackSuccessWithString(promise, "error", err);
                    }
                });

        if (!succeed) {
            CallbackUtil.callbackSuccessWithBoolean(promise, "error", true);
        }
    }

    /**
     * Stops playback through the singleton and resolves at once, independently of the playAudio
     * promise.
     */
    @ReactMethod
    public void stopAudio(Promise promise) {
        IMAudioManager.getInstance().stopAudio();
        CallbackUtil.callbackSuccessWithNone(promise);
    }

    /**
     * Reads the caller's account fields and extend, hands the promise and the user details to
     * ImAvChatManager, then opens the video call screen. A success is not settled here; only an
     * exception while reading arguments or starting the activity rejects, with code 0.
     */
    @ReactMethod
    public void sendVideoCall(ReadableMap accountInfo, Promise promise) {
        try {
            ReadableMap account = accountInfo.getMap("account");
            String token = account.getString("token");
            String nick = account.getString("nick");
            String gender = account.getString("gender");
            String avatar = account.getString("avatar");
            String role = account.getString("role");
            String hospital = account.getString("hospital");
            String extend = accountInfo.getString("extend");

            // The promise and user info are stored before the activity starts, so they are already
            // in ImAvChatManager by the time AVChatActivity.start is called.
            ImAvChatManager.getInstance().setCallbackContext(promise);
            ImAvChatManager.getInstance().setUserInfo(token, nick, gender, avatar, role, hospital);
            // token is passed as the account argument, and extend is passed through unchanged. The
            // call type comes from AVChatType.VIDEO, and the trailing 1 is passed as it stands.
            AVChatActivity.start(mContext, token, extend, AVChatType.VIDEO.getValue(), 1);
        } catch (Exception e) {
            CallbackUtil.callbackError(promise, 0, e);
        }
    }

}
