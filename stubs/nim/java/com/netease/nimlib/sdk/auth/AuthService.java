/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

/** Sign-in is a plain stand-in: the token must be the one the server's data file gives the account. */
public class AuthService {
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return InvocationFuture.of(() -> NimServer.get().login(info));
    }

    public void logout() {
        NimServer.get().logout();
    }

    /** Opens, without signing in, the local data of an account that signed in before in this process. */
    public boolean openLocalCache(String account) {
        return NimServer.get().openLocalCache(account);
    }
}
