/*
 * Keeps a process-wide table of per-account display data and turns it into display names and
 * avatar identifiers. It also holds one React Native Promise that callbackSuccess and
 * callbackError settle. The instance comes from init, which records the owning ImPluginModule, or
 * from getInstance. Whichever of them runs first configures the shared Universal Image Loader from
 * ImBasic.appContext, so that context must be set before either call. setUserInfo fills the table
 * that getUserName and getUserAvatar read, and the callback methods do nothing until
 * setCallbackContext has supplied a Promise.
 */
package com.lorvinor.plugin.im;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorvinor.plugin.im.std.CallbackUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImAvChatManager {

    private static ImAvChatManager sInstance;
    private static Object sInstanceLock = new Object();
    /**
     * Static, so account data is shared by all instances; it is keyed by account, and a repeated
     * setUserInfo for the same account replaces the earlier entry.
     */
    private static Map<String, UserInfo> sAccountInfoMap = new HashMap<String, UserInfo>();
    private Promise promise;

    private ImPluginModule mOwner;

    public class UserInfo {
        /**
         * Holds the account id that setUserInfo passes in, not a separate value.
         */
        String token;
        String nick;
        String gender;
        String avatar;
        String role;
        String hospital;
        private UserInfo(String token,
                         String nick,
                         String gender,
                         String avatar,
                         String role,
                         String hospital) {
            this.token = token;
            this.nick = nick;
            this.gender = gender;
            this.avatar = avatar;
            this.role = role;
            this.hospital = hospital;
        }
    }

    private ImAvChatManager() {
    }

    private ImAvChatManager(ImPluginModule _owner) {
        mOwner = _owner;
    }

    /**
     * Creates an instance without an owner, so mOwner stays null if this runs before init.
     */
    public static ImAvChatManager getInstance() {
        if (sInstance == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ImBasic.appContext)
                    .memoryCacheExtraOptions(280, 280)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
            sInstance = new ImAvChatManager();
        }
        return sInstance;
    }

    /**
     * Only the first call creates the instance and configures ImageLoader, unless getInstance has
     * already done so; later calls change nothing, including the owner.
     */
    public static void init(ImPluginModule _owner) {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                sInstance = new ImAvChatManager(_owner);
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ImBasic.appContext)
                        .memoryCacheExtraOptions(280, 280)
                        .threadPriority(Thread.NORM_PRIORITY)
                        .denyCacheImageMultipleSizesInMemory()
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .build();
                ImageLoader.getInstance().init(config);
            }
        }
    }

    /**
     * Only the latest Promise is kept, and callbackSuccess and callbackError settle whichever one
     * was set last.
     */
    public void setCallbackContext(Promise promise) {
        this.promise = promise;
    }

    public void syncAccountInfo(String userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserInfo(String account,
                            String name,
                            String sex,
                            String path,
                            String role,
                            String hospital) {
        sAccountInfoMap.put(account, new UserInfo(
                account, name, sex, path, role, hospital
        ));
    }

    public String getUserName(String account) {
        // Returns null for an unknown account. For role keshi or yisheng the hospital is appended
        // on a new line, so nick A with hospital H gives "A\nH"; any other role, including null,
        // gives the nick alone.
        return (sAccountInfoMap.get(account)==null) ?
                null :
                (sAccountInfoMap.get(account).nick
                        + (!"keshi".equals(sAccountInfoMap.get(account).role) && !"yisheng".equals(sAccountInfoMap.get(account).role) ?
                        "" : "\n"+sAccountInfoMap.get(account).hospital));
    }

    public String getUserAvatar(String account) {
        String avatar = null;
        if (sAccountInfoMap.get(account)!=null) {
            UserInfo ui = sAccountInfoMap.get(account);
            // A non-empty stored avatar is used as is. An empty or null one falls back to an
            // identifier chosen by role and gender, and any gender other than exactly Male gets
            // the female variant.
            if (TextUtils.isEmpty(ui.avatar)) {
                if ("keshi".equals(ui.role)) {
                    //科室
                    avatar = "department";
                } else if ("yisheng".equals(ui.role)) {
                    //医生
                    avatar = "Male".equals(ui.gender) ?
                            "doctor-male" : "doctor-female";
                } else {
                    //患者
                    avatar = "Male".equals(ui.gender) ?
                            "male" : "female";
                }
            } else {
                avatar = ui.avatar;
            }
        }
        // Null when the account has no entry in the table.
        return avatar;
    }

    public void callbackSuccess() {
        if (promise != null) {
            CallbackUtil.callbackSuccessWithNone(promise);
        }
    }

    public void callbackError(int code) {
        if (promise != null) {
            // Passes the code with a null message.
            CallbackUtil.callbackError(promise, code, null);
        }
    }
}
