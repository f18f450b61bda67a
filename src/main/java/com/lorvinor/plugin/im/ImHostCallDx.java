/*
 * Initializes the messaging SDK for the app. It stores the notification entrance activity and
 * small icon on ImBasic, builds an SDKOptions from the caller's key and ImBasic settings, and
 * passes it to NIMClient.init. Only after init, and only in the main process, does it register the
 * custom attachment parser, turn off the SDK's own status-bar notifications and initialize
 * NimUIKit.
 */
package com.lorvinor.plugin.im;

import android.app.Activity;
import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.msg.MsgService;
import com.lorvinor.plugin.im.conversation.avchat.NimUIKit;

/**
 * 云信：托管上层调用
 *
 */
public class ImHostCallDx {

    /**
     * 云信：使用该appKey初始化后才能连接云信服务。
     * 请到云信管理后台获取您自己的APPKEY
     */
    public final static String APP_ID = "YOUR_NIM_APP_KEY";
    /**
     * 云信：初始化SDK
     */
    public static void initWithApp(Context context, Class<? extends Activity> entranceActivity, int smallIconId, String appKey) {
        ImBasic.initEnv(context);

        // These are kept in ImBasic static fields, so they stay set for the rest of the process
        // after this method returns.
        ImBasic.notificationEntrance = entranceActivity;
        ImBasic.notificationSmallIconId = smallIconId;

        SDKOptions options = doMakeSDKOptions(context, entranceActivity, smallIconId, appKey);

        // Init runs in every process that calls this method, and null is passed for the login
        // info, so no automatic login happens here.
        NIMClient.init(context, null, options);
        // ------------- 以下初始化行为只需在主进程中执行--------------------
        if (ImBasic.inMainProcess(context)) {
            // 注册自定义消息附件解析器
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
            // 关闭SDK的通知栏提醒
            NIMClient.toggleNotification(false);
            NimUIKit.init(context);
        }
    }

    /**
     * build a complete options for SDK.
     *
     * @return complete options
     */
    private static SDKOptions doMakeSDKOptions(Context context, Class<? extends Activity> entranceActivity, int smallIconId, String appKey) {
        SDKOptions options = new SDKOptions();
        // The caller's key is used here, not the APP_ID placeholder.
        options.appKey = appKey;
        options.statusBarNotificationConfig = ImBasic.makeStatusBarNotificationConfig(true);
        options.messageNotifierCustomization = new MessageNotifierCustomizationImpl();
        options.userInfoProvider = new UserInfoProviderImpl();
        options.sdkStorageRootPath = ImBasic.getSdkStorageRootDir(context).getAbsolutePath();
        options.preloadAttach = ImBasic.PRELOAD_ATTACH;
        options.thumbnailSize = ImBasic.THUMBNAIL_SIZE;
        return options;
    }
}
