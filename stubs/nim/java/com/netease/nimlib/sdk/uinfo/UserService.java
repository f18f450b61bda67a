/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    /** The user as known locally: the account itself, users fetched, and the senders of received messages. */
    public NimUserInfo getUserInfo(String account) {
        NimServer.Local local = NimServer.get().localOrNull();
        return local == null ? null : local.users.get(account);
    }

    /** The server's users of those accounts (unknown ones left out), then known locally. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return InvocationFuture.of(() -> {
            NimServer server = NimServer.get();
            server.checkOnline();
            List<NimUserInfo> found = new ArrayList<>();
            for (String account : accounts) {
                NimUserInfo user = server.users.get(account);
                if (user != null) {
                    found.add(user);
                    server.local().users.put(account, user);
                }
            }
            return found;
        });
    }
}
