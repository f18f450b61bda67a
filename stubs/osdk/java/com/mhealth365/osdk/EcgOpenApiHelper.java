/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project
 * calls. The recorder (a device) and the vendor's account service are plain stand-ins. The simulated recorder is the
 * JSON file that the system property ecg.recorder names: {mac, name, serial, rssi, sample (Hz), battery,
 * samples (µV), heartRates (one a second)}; without it no recorder is in range. */
package com.mhealth365.osdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mhealth365.osdk.beans.CollectErr;
import com.mhealth365.osdk.beans.LoginErr;
import com.mhealth365.osdk.beans.RegisterErr;
import com.mhealth365.osdk.beans.RegisterInfo;
import com.mhealth365.osdk.ecgbrowser.RealTimeEcgBrowser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The SDK's entry point: discovery, connection and recording over Bluetooth, and the vendor's accounts. */
public class EcgOpenApiHelper {
    /** MANUAL records until stopRecord or until the recorder's data runs out. */
    public enum RECORD_MODE { MANUAL }

    public static final String RECORDER_PROPERTY = "ecg.recorder";
    private static final int ERROR_NOT_CONNECTED = 1;
    private static final int ERROR_USER_EXISTS = 30001;
    private static final int ERROR_UNKNOWN_USER = 20001;
    private static final int ERROR_WRONG_PASSWORD = 20002;
    private static final int PACKETS_PER_SECOND = 10;

    private static EcgOpenApiHelper sInstance;
    /** The account service: user name to password. */
    private static final Map<String, String> sAccounts = new HashMap<>();

    private Handler mHandler;
    private RealTimeEcgBrowser mEcgBrowser;
    private EcgOpenApiCallback.BluetoothCallback mBluetoothCallback;
    private EcgOpenApiCallback.RecordCallback mRecordCallback;
    private EcgOpenApiCallback.OsdkCallback mConnectCallback;
    private Recorder mRecorder;
    private String mRecordId;
    private int mSent;
    private String mUser;

    public static synchronized EcgOpenApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EcgOpenApiHelper();
        }
        return sInstance;
    }

    public void initOsdk(Context context, String appKey, String appSecret) {
        mHandler = new Handler(Looper.getMainLooper());
        mRecorder = null;
        mRecordId = null;
    }

    public void finishSdk() {
        close();
        mHandler = null;
        sInstance = null;
    }

    public void setEcgBrowser(RealTimeEcgBrowser ecgBrowser) {
        mEcgBrowser = ecgBrowser;
    }

    public void createBluetoothDiscovery(EcgOpenApiCallback.BluetoothCallback callback) {
        mBluetoothCallback = callback;
    }

    public void setRecordCallback(EcgOpenApiCallback.RecordCallback callback) {
        mRecordCallback = callback;
    }

    public void setConnectCallback(EcgOpenApiCallback.OsdkCallback callback) {
        mConnectCallback = callback;
    }

    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** Reports the recorder that the setting names as the one device in range. */
    public void startDiscovery() {
        mHandler.post(() -> {
            mBluetoothCallback.start();
            Recorder recorder = Recorder.load();
            if (recorder != null) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(recorder.mac);
                announceName(device, recorder.name);
                mBluetoothCallback.foundNewDevice(device, recorder.rssi);
            }
            mBluetoothCallback.finished();
        });
    }

    public void connectBluetooth(String mac, int bleVersion) {
        mHandler.post(() -> {
            Recorder recorder = Recorder.load();
            if (recorder == null || !recorder.mac.equalsIgnoreCase(mac)) {
                mConnectCallback.deviceSocketLost();
                return;
            }
            mRecorder = recorder;
            mConnectCallback.deviceSocketConnect();
            mConnectCallback.deviceReady(recorder.sample);
            mRecordCallback.battery(recorder.battery);
        });
    }

    public boolean isDeviceConnected() {
        return mRecorder != null;
    }

    public String getDeviceSN() {
        return mRecorder == null ? null : mRecorder.serial;
    }

    public void close() {
        stopRecord();
        mRecorder = null;
    }

    public void startRecord(RECORD_MODE mode) {
        mHandler.post(() -> {
            if (mRecorder == null) {
                mRecordCallback.startFailed(new CollectErr(ERROR_NOT_CONNECTED));
                return;
            }
            // A record already streaming ends before the next one starts.
            stopRecord();
            mRecordId = String.valueOf(System.currentTimeMillis());
            mSent = 0;
            mRecordCallback.recordStart(mRecordId);
            mHandler.postDelayed(mStream, 1000 / PACKETS_PER_SECOND);
        });
    }

    public void stopRecord() {
        if (mRecordId != null) {
            mHandler.removeCallbacks(mStream);
            endRecord();
        }
    }

    private void endRecord() {
        String recordId = mRecordId;
        mRecordId = null;
        mRecordCallback.recordEnd(recordId);
    }

    /** Sends the next packet of samples, a heart rate at each full second, and ends the record when they run out. */
    private final Runnable mStream = new Runnable() {
        @Override
        public void run() {
            int end = Math.min(mSent + Math.max(1, mRecorder.sample / PACKETS_PER_SECOND), mRecorder.samples.length);
            int[] packet = Arrays.copyOfRange(mRecorder.samples, mSent, end);
            mRecordCallback.ecg(packet);
            if (mEcgBrowser != null) {
                mEcgBrowser.addEcgData(packet);
            }
            int second = end / mRecorder.sample;
            if (second > mSent / mRecorder.sample && second <= mRecorder.heartRates.length) {
                mRecordCallback.heartRate(mRecorder.heartRates[second - 1]);
            }
            mSent = end;
            if (mSent < mRecorder.samples.length) {
                mHandler.postDelayed(this, 1000L * packet.length / mRecorder.sample);
            } else {
                endRecord();
            }
        }
    };

    public void registerUser(RegisterInfo user, EcgOpenApiCallback.RegisterCallback callback) {
        int code = user.checkParams();
        if (code == 0 && sAccounts.containsKey(user.userName)) {
            code = ERROR_USER_EXISTS;
        }
        if (code != 0) {
            callback.registerFailed(new RegisterErr(code));
            return;
        }
        sAccounts.put(user.userName, user.password);
        callback.registerOk();
    }

    public void login(String userName, String password, EcgOpenApiCallback.LoginCallback callback) {
        String known = sAccounts.get(userName);
        if (known == null || !known.equals(password)) {
            callback.loginFailed(new LoginErr(known == null ? ERROR_UNKNOWN_USER : ERROR_WRONG_PASSWORD));
            return;
        }
        mUser = userName;
        callback.loginOk();
    }

    public void loginOut() {
        mUser = null;
    }

    /** The phone learns a remote device's name from the device; under Robolectric that is its shadow's name. */
    private static void announceName(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException e) {
            // Not under Robolectric: the device keeps the name the phone knows.
        }
    }

    /** The simulated recorder, read from the file that the setting names. */
    private static class Recorder {
        String mac;
        String name;
        String serial;
        int rssi;
        int sample;
        int battery;
        int[] samples;
        int[] heartRates;

        static Recorder load() {
            String path = System.getProperty(RECORDER_PROPERTY);
            if (path == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                Recorder recorder = new Recorder();
                recorder.mac = json.getString("mac");
                recorder.name = json.getString("name");
                recorder.serial = json.getString("serial");
                recorder.rssi = json.getInt("rssi");
                recorder.sample = json.getInt("sample");
                recorder.battery = json.getInt("battery");
                recorder.samples = ints(json.getJSONArray("samples"));
                recorder.heartRates = ints(json.getJSONArray("heartRates"));
                return recorder;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the recorder file " + path, e);
            }
        }

        private static int[] ints(JSONArray array) throws Exception {
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        }
    }
}
