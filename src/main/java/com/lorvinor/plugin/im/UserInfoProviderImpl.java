/*
 * Supplies the sender name shown in message notifications, looked up by account in the IM
 * library's user service.
 */
package com.lorvinor.plugin.im;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 用户资料提供者：the name of a locally known user, else the account itself.
 */
public class UserInfoProviderImpl implements UserInfoProvider {

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        // A user with no record, or with an empty name, falls back to the account string itself;
        // sessionId and sessionType are not used.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : account;
    }
}
