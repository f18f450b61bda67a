/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A team as the server's data file gives it: {teamId, name, type, creator, createTime, introduce, announcement,
 * members}. mute() and isMyTeam() answer for the account signed in.
 */
public class Team {
    private final JSONObject json;
    public final List<TeamMember> members = new ArrayList<>();
    /** The accounts that muted the team. */
    public final Set<String> mutedBy = new HashSet<>();

    public Team(JSONObject json) throws JSONException {
        this.json = json;
        JSONArray list = json.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            members.add(new TeamMember(getId(), list.getJSONObject(i)));
        }
    }

    public boolean isMember(String account) {
        for (TeamMember member : members) {
            if (member.getAccount().equals(account) && member.isInTeam()) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return json.optString("teamId");
    }

    public TeamTypeEnum getType() {
        return TeamTypeEnum.valueOf(json.optString("type", "Normal"));
    }

    public String getName() {
        return json.optString("name");
    }

    public String getCreator() {
        return json.optString("creator");
    }

    public long getCreateTime() {
        return json.optLong("createTime");
    }

    public String getIntroduce() {
        return json.optString("introduce");
    }

    public String getAnnouncement() {
        return json.optString("announcement");
    }

    public int getMemberCount() {
        int count = 0;
        for (TeamMember member : members) {
            count += member.isInTeam() ? 1 : 0;
        }
        return count;
    }

    public boolean mute() {
        return mutedBy.contains(NimServer.get().account);
    }

    public boolean isMyTeam() {
        return isMember(NimServer.get().account);
    }
}
