/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import org.json.JSONObject;

/** A user as the server's data file gives it: {account, token, name, gender, mobile, email, birthday, signature, avatar}. */
public class NimUserInfo {
    private final JSONObject json;

    public NimUserInfo(JSONObject json) {
        this.json = json;
    }

    public String getAccount() {
        return json.optString("account");
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getMobile() {
        return json.optString("mobile", null);
    }

    public String getEmail() {
        return json.optString("email", null);
    }

    public GenderEnum getGenderEnum() {
        return GenderEnum.valueOf(json.optString("gender", "UNKNOWN"));
    }

    public String getBirthday() {
        return json.optString("birthday", null);
    }

    public String getSignature() {
        return json.optString("signature", null);
    }

    public String getAvatar() {
        return json.optString("avatar", null);
    }
}
