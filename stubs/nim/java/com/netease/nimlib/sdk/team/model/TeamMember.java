/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import org.json.JSONObject;

/** A member as the server's data file gives it: {account, type, nick, inTeam (false once the member left)}. */
public class TeamMember {
    private final String tid;
    private final String account;
    private final TeamMemberType type;
    private final String teamNick;
    private final boolean inTeam;

    public TeamMember(String tid, JSONObject json) {
        this.tid = tid;
        account = json.optString("account");
        type = TeamMemberType.valueOf(json.optString("type", "Normal"));
        teamNick = json.optString("nick", null);
        inTeam = json.optBoolean("inTeam", true);
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    public TeamMemberType getType() {
        return type;
    }

    public String getTeamNick() {
        return teamNick;
    }

    public boolean isInTeam() {
        return inTeam;
    }
}
