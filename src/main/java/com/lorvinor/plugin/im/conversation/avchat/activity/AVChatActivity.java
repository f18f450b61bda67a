package com.lorvinor.plugin.im.conversation.avchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.plugin.im.ImAvChatManager;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvaria.android.R;

/**
 * 音视频通话界面: the outgoing call screen: the callee's name and avatar as ImAvChatManager gives them, and a hang-up button.
 * The call's outcome settles the promise that ImAvChatManager holds: hanging up resolves it, a failed call rejects
 * it with the code.
 */
public class AVChatActivity extends Activity {
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_EXTEND = "extend";
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_SOURCE = "source";

    public static void start(Context context, String account, String extend, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_EXTEND, extend);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avchat_activity);
        String account = getIntent().getStringExtra(KEY_ACCOUNT);
        ImAvChatManager manager = ImAvChatManager.getInstance();
        ((TextView) findViewById(R.id.avchat_name)).setText(manager.getUserName(account));
        ImageLoader.getInstance().displayImage(avatarUri(manager.getUserAvatar(account)),
                (ImageView) findViewById(R.id.avchat_avatar));
        findViewById(R.id.avchat_hangup).setOnClickListener(v -> {
            finish();
            ImAvChatManager.getInstance().callbackSuccess();
        });

        AVChatType type = AVChatType.typeOfValue(getIntent().getIntExtra(KEY_CALL_TYPE, 0));
        AVChatManager.getInstance().call(account, type).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Ringing: no peer answers, the call lasts until it is hung up.
            }

            @Override
            public void onFailed(int code) {
                finish();
                ImAvChatManager.getInstance().callbackError(code);
            }

            @Override
            public void onException(Throwable exception) {
                finish();
                ImAvChatManager.getInstance().callbackError(0);
            }
        });
    }

    /** A path, a URL, or the name of a built-in placeholder (its drawable, with '_' for '-'). */
    private String avatarUri(String avatar) {
        int id = getResources().getIdentifier(avatar.replace('-', '_'), "drawable", getPackageName());
        if (id != 0) {
            return "drawable://" + id;
        }
        return avatar.startsWith("/") ? "file://" + avatar : avatar;
    }
}
