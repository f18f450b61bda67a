/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/** The server's teams, as the account whose data is open sees them. */
public class TeamService {
    /** The teams the account is in. */
    public InvocationFuture<List<Team>> queryTeamList() {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            server.local();
            List<Team> teams = new ArrayList<>();
            for (Team team : server.teams.values()) {
                if (team.isMyTeam()) {
                    teams.add(team);
                }
            }
            return teams;
        });
    }

    public InvocationFuture<Team> queryTeam(String teamId) {
        return InvocationFuture.of(() -> team(teamId));
    }

    /** The members still in the team. */
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return InvocationFuture.of(() -> {
            List<TeamMember> members = new ArrayList<>();
            for (TeamMember member : team(teamId).members) {
                if (member.isInTeam()) {
                    members.add(member);
                }
            }
            return members;
        });
    }

    /** The member, also one who has left. */
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        return InvocationFuture.of(() -> {
            for (TeamMember member : team(teamId).members) {
                if (member.getAccount().equals(account)) {
                    return member;
                }
            }
            throw new NimServer.Failure(NimServer.NOT_FOUND);
        });
    }

    /** Turns off, or back on, the status-bar notifications of the team's messages for the signed-in account. */
    public InvocationFuture<Void> muteTeam(String teamId, boolean mute) {
        return InvocationFuture.of(() -> {
            NimServer.get().checkOnline();
            Team team = team(teamId);
            if (mute) {
                team.mutedBy.add(NimServer.get().account);
            } else {
                team.mutedBy.remove(NimServer.get().account);
            }
            return null;
        });
    }

    private static Team team(String teamId) {
        NimServer.get().local();
        Team team = NimServer.get().teams.get(teamId);
        if (team == null) {
            throw new NimServer.Failure(NimServer.NOT_FOUND);
        }
        return team;
    }
}
