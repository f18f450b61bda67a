/* Stand-in for the NetEase IM SDK's video call (com.netease.nimlib.sdk.avchat), which needs NetEase's cloud and a camera: only the members the plug-in calls. */
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/** Places a call that no peer answers: the caller must be signed in and the callee known to the server. */
public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    public static AVChatManager getInstance() {
        return instance;
    }

    public InvocationFuture<Void> call(String account, AVChatType type) {
        return InvocationFuture.of(() -> {
            NimServer.get().checkOnline();
            if (!NimServer.get().users.containsKey(account)) {
                throw new NimServer.Failure(NimServer.NOT_FOUND);
            }
            return null;
        });
    }
}
