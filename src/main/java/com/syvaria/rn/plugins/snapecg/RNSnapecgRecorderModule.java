/*
 * Bridges a Bluetooth ECG recorder SDK to React Native. JavaScript must call init first: it gets
 * the SDK helper singleton and registers the three callback objects below. Most other methods call
 * mOsdkHelper directly, so before init they hit a null reference, which is caught and reported as
 * a rejection. SDK callbacks turn device, discovery and recording changes into one "SnapEcgEvent"
 * stream through fireStateEvent. ECG packages build up in mEcgDataSource, and exportImage draws
 * them to a PNG. finish clears the helper, browser and data so that init can run again.
 */
package com.syvaria.rn.plugins.snapecg;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.syvaria.rn.plugins.snapecg.utils.EcgDataSource;
import com.syvaria.rn.plugins.snapecg.utils.EcgPicHelper;
import com.mhealth365.osdk.EcgOpenApiCallback;
import com.mhealth365.osdk.EcgOpenApiHelper;
import com.mhealth365.osdk.beans.CollectErr;
import com.mhealth365.osdk.beans.LoginErr;
import com.mhealth365.osdk.beans.RegisterErr;
import com.mhealth365.osdk.beans.RegisterInfo;
import com.mhealth365.osdk.ecgbrowser.RealTimeEcgBrowser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RNSnapecgRecorderModule extends ReactContextBaseJavaModule {
  /**
   * These eventType values go into every SnapEcgEvent and tell JS which group of ErrorConsts codes
   * payload.state belongs to.
   */
  private final static String DISCOVERY_EVENT = "DiscoveryEvent";
  private final static String CONNECT_EVENT = "ConnectEvent";
  private final static String RECORD_EVENT = "RecordEvent";

  private ReactApplicationContext reactContext;

  /**
   * This is null until init and set back to null by finish. init rejects with ERROR_ALREADY_INITED
   * while it is non-null.
   */
  private EcgOpenApiHelper mOsdkHelper = null;
  private RealTimeEcgBrowser mCurEcgBrowser = null;
  /**
   * The sample rate reported by deviceReady. It stays 0 until then, and startRecord passes it to
   * EcgDataSource, so a recording started before deviceReady gets a sample rate of 0.
   */
  private int mEcgSample = 0;
  private String mDeviceSN = null;
  private EcgDataSource mEcgDataSource = null;
  /**
   * This flag controls whether startFailed, recordEnd and heartRate emit events. recordStart emits
   * whether or not it is set.
   */
  private boolean mRecordStarted = false;
  /**
   * The epoch-millisecond base for the "time" offset in heart-rate events. startRecord and
   * recordStart set it, and recordEnd and stopRecord clear it to 0.
   */
  private long mRecordStartTime = 0;
  /**
   * Reported by getDeviceInfo. It keeps this initial 3 until the SDK's first battery callback.
   */
  private int mBattery = 3;

  public RNSnapecgRecorderModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNSnapecgRecorder";
  }

  /**
   * Stores the browser even when the helper does not exist yet, so a browser set before init is
   * passed on by init. After init it is forwarded at once.
   */
  public void setEcgBrowser(RealTimeEcgBrowser ecgBrowser) {
    mCurEcgBrowser = ecgBrowser;
    if (null != mOsdkHelper) {
      mOsdkHelper.setEcgBrowser(mCurEcgBrowser);
    }
  }

  // 蓝牙搜索回调
  EcgOpenApiCallback.BluetoothCallback mBluetoothCallback = new EcgOpenApiCallback.BluetoothCallback() {
    @Override
    public void start() {
      Log.d("ReactNative", "Discovery start");
      fireStateEvent(DISCOVERY_EVENT, ErrorConsts.DISCOVERY_STARTED, null);
    }

    @Override
    public void foundNewDevice(BluetoothDevice bluetoothDevice, int rssi) {
      // Each device found is emitted as its own DISCOVERY_EVENT. name comes from
      // BluetoothDevice.getName and can be null, and bondState is Android's integer bond state.
      Log.d("ReactNative", "foundNewDevice start");
      WritableMap msg = new WritableNativeMap();
      msg.putString("mac", bluetoothDevice.getAddress());
      msg.putString("name", bluetoothDevice.getName());
      msg.putInt("bondState", bluetoothDevice.getBondState());
      msg.putInt("rssi", rssi);
      fireStateEvent(DISCOVERY_EVENT, ErrorConsts.DISCOVERY_FOUND_NEW_DEVICE, msg);
    }

    @Override
    public void finished() {
      Log.d("ReactNative", "Discovery finished");
      fireStateEvent(DISCOVERY_EVENT, ErrorConsts.DISCOVERY_FINISHED, null);
    }
  };

  /**
   * Maps each connection change to a CONNECT_EVENT state code. Only deviceReady and deviceNotReady
   * attach a msg.
   */
  EcgOpenApiCallback.OsdkCallback mOsdkCallback = new EcgOpenApiCallback.OsdkCallback() {
    @Override
    public void deviceSocketLost() {
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_INTERRUPTED, null);
    }

    @Override
    public void deviceSocketConnect() {
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_CONNECTED, null);
    }

    @Override
    public void devicePlugOut() {
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_PLUGIN_OUT, null);
    }

    @Override
    public void devicePlugIn() {
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_PLUGIN_IN, null);
    }

    @Override
    public void deviceReady(int sampleHz) {
      // Stores the sample rate and serial number for later getDeviceInfo calls and for the
      // EcgDataSource that the next startRecord builds.
      mEcgSample = sampleHz;
      mDeviceSN = mOsdkHelper.getDeviceSN();
      WritableMap msg = new WritableNativeMap();
      msg.putString("deviceSN", mDeviceSN);
      msg.putInt("sample", sampleHz);
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_READY, msg);
    }

    @Override
    public void deviceNotReady(CollectErr errInfo) {
      int errCode = errInfo.getCode();
      WritableMap msg = new WritableNativeMap();
      msg.putInt("errCode", errCode);
      fireStateEvent(CONNECT_EVENT, ErrorConsts.DEVICE_NOT_READY, msg);
    }
  };

  EcgOpenApiCallback.RecordCallback mRecordCallback = new EcgOpenApiCallback.RecordCallback() {
    @Override
    public void startFailed(CollectErr collectErr) {
      Log.d("ReactNative", "StartFailed err=" + collectErr.code);
      // Dropping the source makes a later exportImage reject with ERROR_DATA_EMPTY until a new
      // recording starts.
      mEcgDataSource = null;
      if (mRecordStarted) {
        WritableMap msg = new WritableNativeMap();
        msg.putInt("errCode", collectErr.code);
        fireStateEvent(RECORD_EVENT, ErrorConsts.RECORD_START_FAILED, msg);
      }
    }

    @Override
    public void recordStart(String recordId) {
      Log.d("ReactNative", "RecordCallback recordStart s=" + recordId);
      try {
        // Replaces the source that startRecord created. Packages received before this callback are
        // discarded, and both the data start time and the heart-rate time base move to this
        // moment. If construction throws, the error is only printed and no RECORD_STARTED is sent.
        mEcgDataSource = new EcgDataSource(System.currentTimeMillis(),
          mEcgSample);

        mRecordStartTime = mEcgDataSource.getDataStartTime();
        fireStateEvent(RECORD_EVENT, ErrorConsts.RECORD_STARTED, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void recordEnd(String recordId) {
      Log.d("ReactNative", "RecordCallback End s=" + recordId);
      // mEcgDataSource is kept here, so exportImage can still render the finished recording.
      mRecordStartTime = 0;
      if (mRecordStarted) {
        fireStateEvent(RECORD_EVENT, ErrorConsts.RECORD_ENDED, null);
      }
    }

    @Override
    public void RR(int RRInterval) {

    }

    @Override
    public void heartRate(int heartRate) {
      if (mRecordStarted) {
        WritableMap msg = new WritableNativeMap();
        msg.putInt("hr", heartRate);
        // Milliseconds since the recording started, narrowed to int. For example, a heart rate
        // reported 90 s after recordStart carries time 90000.
        msg.putInt("time", (int)(System.currentTimeMillis() - mRecordStartTime));
        fireStateEvent(RECORD_EVENT, ErrorConsts.RECORD_HEART_RATE, msg);
      }
    }

    @Override
    public void ecg(int[] ecg) {
      // Packages arriving while no source exists, such as before startRecord or after startFailed,
      // are dropped.
      if (null != mEcgDataSource) {
        mEcgDataSource.addPackage(ecg);
      }
    }

    @Override
    public void recordTime(int timeLen) {

    }

    @Override
    public void recordStatistics(String recordId, int heartRate, int[] hrvInfo, int[] HRVWaveInfo, int recordTime) {

    }

    @Override
    public void battery(int battery) {
      mBattery = battery;
    }

    @Override
    public void addAccelerate(short accelerateX, short accelerateY, short accelerateZ) {

    }

    @Override
    public void addAccelerateVector(float accelerateVector) {

    }

    @Override
    public void leadOff(boolean isLeadOff) {

    }
  };

  /**
   * 初始化
   */
  @ReactMethod
  public void init(String appKey, String appSecret, Promise promise) {
    // The helper gets the browser and all three callbacks before any discovery or connection can
    // begin. On Android 6 and later the location permission request follows. The promise resolves
    // whatever android6_RequestLocation returns, and does not wait for the user to answer the
    // permission prompt.
    try {
      if (null != mOsdkHelper) {
        promise.reject("err", String.valueOf(ErrorConsts.ERROR_ALREADY_INITED));
        return ;
      }

      mOsdkHelper = EcgOpenApiHelper.getInstance();
      mOsdkHelper.initOsdk(reactContext, appKey, appSecret);
      mOsdkHelper.setEcgBrowser(mCurEcgBrowser);
      mOsdkHelper.createBluetoothDiscovery(mBluetoothCallback);
      mOsdkHelper.setRecordCallback(mRecordCallback);
      mOsdkHelper.setConnectCallback(mOsdkCallback);

      android6_RequestLocation(reactContext);
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  @ReactMethod
  public void getDeviceInfo(Promise promise) {
    try {
      WritableMap msg = new WritableNativeMap();
      // Returns cached values only, so it works even before init. Until deviceReady, deviceSN is
      // null and sample is 0.
      msg.putString("deviceSN", mDeviceSN);
      msg.putInt("battery", mBattery);
      msg.putInt("sample", mEcgSample);
      promise.resolve(msg);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 搜索设备
   */
  @ReactMethod
  public void discovery(Promise promise) {
    try {
      Log.d("ReactNative", "discovery");
      // A device without Bluetooth support is rejected with ERROR_UNSUPPORTED_BLUETOOTH. Otherwise
      // Bluetooth is enabled and a scan started. The promise resolves once the scan is requested,
      // and results arrive later as DISCOVERY_EVENTs.
      if (!mOsdkHelper.isSupportBluetooth()) {
        promise.reject("err", String.valueOf(ErrorConsts.ERROR_UNSUPPORTED_BLUETOOTH));
        return ;
      }
      mOsdkHelper.enableBluetooth();
      mOsdkHelper.startDiscovery();
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 连接设备
   */
  @ReactMethod
  public void connect(String mac, int bleVersion, Promise promise) {
    try {
      // Resolving means only that the request was issued. Whether the connection succeeds arrives
      // through CONNECT_EVENT states.
      mOsdkHelper.connectBluetooth(mac, bleVersion);
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  @ReactMethod
  public void close(Promise promise) {
    try {
      mOsdkHelper.close();
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 检查设备是否已连接
   */
  @ReactMethod
  public void isConnected(Promise promise) {
    try {
      promise.resolve(mOsdkHelper.isDeviceConnected());
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 清除ecg控件
   */
  @ReactMethod
  public void clearEcgBrowser(Promise promise) {
    try {
      // Unlike most methods, this one works before init or after finish, because it only touches
      // the helper when it exists.
      mCurEcgBrowser = null;
      if (null != mOsdkHelper) {
        mOsdkHelper.setEcgBrowser(null);
      }
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject("err", e);
    }
  }

  /**
   * 开始测量的方法
   */
  @ReactMethod
  public void startRecord(String mode, Promise promise) {
    try {
      // mode must exactly match the name of a RECORD_MODE constant, or valueOf throws and the
      // promise is rejected. The SDK is started before any local state changes, so a failed start
      // leaves mRecordStarted false.
      mOsdkHelper.startRecord(EcgOpenApiHelper.RECORD_MODE.valueOf(mode));

      // A fresh source on every start means exportImage never mixes in samples from an earlier
      // recording.
      mEcgDataSource = new EcgDataSource(System.currentTimeMillis(),
              mEcgSample);

      mRecordStartTime = System.currentTimeMillis();
      mRecordStarted = true;
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 停止测量
   */
  @ReactMethod
  public void stopRecord(Promise promise) {
    try {
      // The flag is cleared before the SDK is stopped. Any recordEnd, heartRate or startFailed
      // callback that arrives from this point on emits nothing.
      mRecordStarted = false;
      mRecordStartTime = 0;
      mOsdkHelper.stopRecord();
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject("err", e);
    }
  }

  @ReactMethod
  public void register(ReadableMap params, Promise promise) {
    try {
      RegisterInfo user = new RegisterInfo();
      // userName and password are required: a missing key makes getString throw, which rejects the
      // promise. The optional fields are copied only when present.
      user.userName = params.getString("userName");
      user.password = params.getString("password");
      if (params.hasKey("age")) {
        user.age = params.getInt("age");
      }
      if (params.hasKey("sex")) {
        user.sex = params.getString("sex");
      }
      if (params.hasKey("phone")) {
        user.phone = params.getString("phone");
      }
      if (params.hasKey("email")) {
        user.email = params.getString("email");
      }
      // The checkParams result is only logged. Registration goes ahead whatever it returns.
      int result = user.checkParams();
      Log.d("ReactNative", "result=" + result);
      // The promise is settled later from the SDK callback, not when this method returns. A
      // rejection's message is the SDK error code as a string.
      mOsdkHelper.registerUser(user, new EcgOpenApiCallback.RegisterCallback() {
        @Override
        public void registerFailed(RegisterErr registerErr) {
          // 错误码30010和30001按成功处理
          if (registerErr.code == 30010 || registerErr.code == 30001) {
            promise.resolve(null);
          } else {
            promise.reject("err", String.valueOf(registerErr.code));
          }

        }

        @Override
        public void registerOk() {
          promise.resolve(null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 登录方法
   *
   * @param userName 用户名
   * @param password 用户的密码
   */
  @ReactMethod
  public void login(String userName, String password, Promise promise) {
    try {
      mOsdkHelper.login(userName, password, new EcgOpenApiCallback.LoginCallback() {
        @Override
        public void loginFailed(LoginErr loginErr) {
          // The SDK's numeric login error code is sent to JS as the rejection message string.
          promise.reject("err", String.valueOf(loginErr.code));
        }

        @Override
        public void loginOk() {
          promise.resolve(null);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 退出登录
   */
  @ReactMethod
  public void logout(Promise promise) {
    try {
      mOsdkHelper.loginOut();
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }
  }

  /**
   * 结束SDK并清空状态
   */
  @ReactMethod
  public void finish(Promise promise) {
    // The finally block runs even when finishSdk throws, so the module always returns to its
    // uninitialized state and init can be called again.
    try {
      mOsdkHelper.finishSdk();
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    } finally {
      mCurEcgBrowser = null;
      mEcgDataSource = null;
      mOsdkHelper = null;
    }
  }

  @ReactMethod
  public void exportImage(ReadableMap params, Promise promise) {
    try {
      // Needs a data source left by startRecord or recordStart, and not discarded by startFailed
      // or finish.
      if (mEcgDataSource == null) {
        promise.reject("err", String.valueOf(ErrorConsts.ERROR_DATA_EMPTY));
        return ;
      }

      try {
        int startTime = params.getInt("startTime");
        // startTime and duration are in seconds from the data start, and duration defaults to 30.
        int duration = params.hasKey("duration") ? params.getInt("duration") : 30;
        int[] ecgInfos = mEcgDataSource.getInterceptEcgData(startTime, duration);
        EcgPicHelper ecgPicHelper = new EcgPicHelper(reactContext.getResources().getDisplayMetrics().densityDpi);
        // The height uses integer division by 10. A duration of 30 gives 3*30+30 = 120, and 25
        // gives 2*30+30 = 90.
        ecgPicHelper.setBitMapSize(ecgPicHelper.widthMM, (duration / 10) * 30 + 30);
        // The label is the data start time plus startTime*1000 ms, formatted in the device's
        // default time zone. For example, startTime 12 labels the image 12 seconds after the data
        // started.
        ecgPicHelper.measureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(mEcgDataSource.getDataStartTime() + startTime * 1000));
        ecgPicHelper.ecgSampleHz = mEcgDataSource.getSample();
        // All four patient fields are required strings. Any missing key throws and rejects the
        // export.
        ecgPicHelper.name = params.getString("name");
        ecgPicHelper.hr = params.getString("hr");
        ecgPicHelper.gender = params.getString("gender");
        ecgPicHelper.age = params.getString("age");

        final Bitmap bitmap = ecgPicHelper.drawEcgBitmap(ecgInfos);
        // Every export writes to the same file in external storage, replacing the previous image.
        String imgPath = Environment.getExternalStorageDirectory() + "/ecg.png";
        ecgPicHelper.saveBitmapWithPng(imgPath, bitmap);
        WritableMap map = new WritableNativeMap();
        map.putString("path", imgPath);
        promise.resolve(map);
      } catch (Exception e) {
        e.printStackTrace();
        promise.reject("err", e);
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("err", e);
    }


  }

  /**
   * Every event has the shape {eventType, payload: {state, msg?}} and is emitted under the single
   * name "SnapEcgEvent". msg is left out when null.
   */
  private void fireStateEvent(String eventType, int state, WritableMap msg) {
    WritableMap evt = new WritableNativeMap();
    evt.putString("eventType", eventType);

    WritableMap payload = new WritableNativeMap();
    payload.putInt("state", state);
    if (null != msg) {
      payload.putMap("msg", msg);
    }

    evt.putMap("payload", payload);

    reactContext.getJSModule(RCTNativeAppEventEmitter.class)
            .emit("SnapEcgEvent", evt);
  }

  /**
   * Below API 23 this does nothing and returns true. On BLE-capable devices with neither GPS nor
   * network location enabled, it returns false without asking for permission. Otherwise it asks
   * the current activity for coarse location, with request code 0, when the permission is not yet
   * granted.
   */
  private boolean android6_RequestLocation(Context context)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !isGpsEnable(context))
      {
        return false;
      }

      int locationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
      if(locationPermission != PackageManager.PERMISSION_GRANTED)
      {
        ActivityCompat.requestPermissions(reactContext.getCurrentActivity(),new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},0);
      }
    }

    return true;
  }

  /**
   * True when either the GPS or the network provider is enabled. The non-short-circuit | always
   * queries both providers.
   */
  public final boolean isGpsEnable(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
      | locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }
}
