/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public MessageNotifierCustomization messageNotifierCustomization;
    public UserInfoProvider userInfoProvider;
    public String sdkStorageRootPath;
    public boolean preloadAttach;
    public int thumbnailSize;
}
