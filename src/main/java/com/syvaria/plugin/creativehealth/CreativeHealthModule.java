/*
 * Connects JavaScript to a Bluetooth pulse oximeter. init finds the adapter, builds a BLEManager
 * and registers mGattUpdateReceiver, so it must run before connect, which uses that manager.
 * connect only asks the manager to connect, and link changes arrive later as GATT broadcasts. When
 * the notification-success broadcast arrives, an oximeter reader is started over the shared static
 * BLEManager.mBleHelper. Its callback turns each reading into an event. Status changes and
 * readings are both emitted as DeviceInfoUpdateEvent, and JavaScript tells them apart by the
 * eventType field.
 */
package com.syvaria.plugin.creativehealth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ble.service.BLEManager;
import com.ble.service.ReaderBLE;
import com.ble.service.SenderBLE;
import com.fennolor.FingerOximeter.FingerOximeter;
import com.fennolor.FingerOximeter.IFingerOximeterCallBack;
import com.fennolor.base.BaseDate;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;

public class CreativeHealthModule extends ReactContextBaseJavaModule {

    /**
     * True once init has registered mGattUpdateReceiver. Destroy unregisters only when this is
     * set, and a repeated init does not register the receiver twice.
     */
    private boolean receiverRegistered;
    private BluetoothAdapter mBluetoothAdapter;
    private BLEManager mManager;
    /**
     * Set by the connected broadcast and by every oximeter reading, and cleared by the
     * disconnected broadcast. disConnect and isConnected read it.
     */
    private boolean isConnected;
    /**
     * Non-null from a notification-success broadcast, when a helper exists, until disconnect or
     * destroy.
     */
    private FingerOximeter mFingerOximeter;

    public CreativeHealthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CreativeHealth";
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /** Releases what init and the link started: the receiver and the oximeter's threads. */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        if (receiverRegistered)
            getReactApplicationContext().unregisterReceiver(mGattUpdateReceiver);
        receiverRegistered = false;
        if (null != mFingerOximeter)
            mFingerOximeter.Stop();
        mFingerOximeter = null;
    }

    /**
     * These strings are the reject codes JavaScript receives on a failed promise.
     */
    private final static String ERR_CODE_NOT_SUPPORT = "10000";
    private final static String ERR_CODE_ADDRESS_ERROR = "10001";
    private final static String ERR_CODE_DISCONNECT_ERROR = "10002";

    /**
     * Each call enables the adapter and builds a fresh BLEManager. The receiver is registered only
     * once, on the application context, guarded by receiverRegistered. Resolves {success: true}, or
     * rejects with ERR_CODE_NOT_SUPPORT when there is no Bluetooth adapter.
     */
    @ReactMethod
    public void init(Promise promise) {
        BluetoothManager bluetoothManager = (BluetoothManager) getCurrentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            promise.reject(ERR_CODE_NOT_SUPPORT, "不支持蓝牙");
        } else {
            mBluetoothAdapter.enable();
            mManager = new BLEManager(getReactApplicationContext(),mBluetoothAdapter);

            if (!receiverRegistered) {
                getReactApplicationContext().registerReceiver(mGattUpdateReceiver, BLEManager.makeGattUpdateIntentFilter());
            }
            receiverRegistered = true;

            WritableMap json = new WritableNativeMap();
            json.putBoolean("success", true);
            promise.resolve(json);
        }
    }

    @ReactMethod
    public void connect(ReadableMap args, Promise promise) {
        // address stays null when the key is missing, so TextUtils.isEmpty rejects a missing
        // address and an empty one alike.
        String address = null;
        if (args.hasKey("address"))
            address = args.getString("address");

        if (TextUtils.isEmpty(address)) {
            promise.reject(ERR_CODE_ADDRESS_ERROR, "地址错误");
        } else {
            // The promise resolves as soon as the request is made. Whether the link actually comes
            // up is reported later through a ConnectStatusUpdate event.
            mManager.onConnect(address);

            WritableMap json = new WritableNativeMap();
            json.putBoolean("success", true);
            promise.resolve(json);
        }
    }

    @ReactMethod
    public void disConnect(Promise promise) {
        // The flag is not cleared here. It becomes false only when the disconnected broadcast
        // arrives.
        if (isConnected) {
            WritableMap json = new WritableNativeMap();
            mManager.disconnect();
            json.putBoolean("success", true);
            promise.resolve(json);
        } else {
            promise.reject(ERR_CODE_DISCONNECT_ERROR, "断开设备失败");
        }
    }


    @ReactMethod
    public void isConnected(Promise promise) {
        WritableMap json = new WritableNativeMap();
        // Reports the cached flag and does not query the device.
        json.putBoolean("connected", isConnected);
        promise.resolve(json);

    }

    /**
     * Runs only when the static helper exists, and both reader and sender wrap that same helper.
     * If the helper is null, nothing starts and no readings are emitted.
     */
    private void startFingerOximeter() {
        if (null != BLEManager.mBleHelper){
            mFingerOximeter = new FingerOximeter(new ReaderBLE(BLEManager.mBleHelper), new SenderBLE(BLEManager.mBleHelper), new FingerOximeterCallBack());
            mFingerOximeter.Start();
            mFingerOximeter.SetWaveAction(true);
        }
    }

    /**
     * Receives readings from the oximeter. Only the parameter callback produces output.
     */
    class FingerOximeterCallBack implements IFingerOximeterCallBack {
        @Override
        public void OnGetSpO2Param(int nSpO2, int nPR, float fPI, boolean nStatus, int nMode, float nPower) {
            // A reading also marks the link as up, so isConnected reports true once data flows.
            isConnected = true;
            DeviceInfo info = new DeviceInfo();
            info.nSpO2 = nSpO2;
            info.nPR = nPR;
            info.fPI = fPI;
            info.nPower = nPower;
            info.nStatus = nStatus;
            info.nMode = nMode;
            fireDeviceInfoEvent(info);
        }

        @Override
        public void OnGetSpO2Wave(List<BaseDate.Wave> waveQueue) {

        }

        @Override
        public void OnConnectLose() {

        }

        @Override
        public void OnGetDeviceVer(int nHWMajor, int nHWMinor, int nSWMajor, int nSWMinor) {

        }
    }

    /**
     * Emits {eventType: "OxygenUpdate", payload}. The float fields are widened to double because
     * WritableMap has no float setter, so an fPI of 1.5f is sent as 1.5.
     */
    private void fireDeviceInfoEvent(DeviceInfo deviceInfo) {
        WritableMap json = new WritableNativeMap();
        json.putString("eventType", "OxygenUpdate");
        WritableMap payload = new WritableNativeMap();
        payload.putInt("nSpO2", deviceInfo.nSpO2);
        payload.putInt("nPR", deviceInfo.nPR);
        payload.putDouble("fPI", deviceInfo.fPI);
        payload.putDouble("nPower", deviceInfo.nPower);
        payload.putBoolean("nStatus", deviceInfo.nStatus);
        payload.putInt("nMode", deviceInfo.nMode);
        json.putMap("payload", payload);
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit("DeviceInfoUpdateEvent", json);
    }

    /**
     * Shares the event name used for readings. The status is "connected" or "disconnected",
     * depending on which broadcast called this.
     */
    public void fireOnConnectedStatusUpdate(String info) {
        WritableMap json = new WritableNativeMap();
        json.putString("eventType", "ConnectStatusUpdate");
        WritableMap payload = new WritableNativeMap();
        payload.putString("status", info);
        json.putMap("payload", payload);
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit("DeviceInfoUpdateEvent", json);
    }

    /**
     * Registered on the application context and matched against fixed action strings. Only the
     * connected, disconnected and notification-success actions do anything.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // 已连接
                isConnected = true;
                fireOnConnectedStatusUpdate("connected");
            }

            else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Closes the manager's service first, then stops and drops the oximeter, so the
                // next notification-success builds a new one.
                if (null != mManager)
                    mManager.closeService(context);
                isConnected = false;
                fireOnConnectedStatusUpdate("disconnected");
                if (null != mFingerOximeter)
                    mFingerOximeter.Stop();
                mFingerOximeter = null;
            }

            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // 发现服务
            }

            else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 有数据返回
            } else if ("com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {
                // 有血氧数据返回
            } else if ("com.example.bluetooth.le.notification.success".equals(action)) {
                // Notifications are now enabled, so readings can start over the helper.
                startFingerOximeter();
            } else if ("find_device".equals(action)) {

            } else if ("search_timeout".equals(action)) {

            } else if ("start_scan".equals(action)) {

            }
        }
    };
}
