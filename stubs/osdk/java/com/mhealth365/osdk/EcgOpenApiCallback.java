/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project calls. */
package com.mhealth365.osdk;

import android.bluetooth.BluetoothDevice;

import com.mhealth365.osdk.beans.CollectErr;
import com.mhealth365.osdk.beans.LoginErr;
import com.mhealth365.osdk.beans.RegisterErr;

/** The callbacks that EcgOpenApiHelper makes. */
public class EcgOpenApiCallback {

    public interface BluetoothCallback {
        void start();

        void foundNewDevice(BluetoothDevice bluetoothDevice, int rssi);

        void finished();
    }

    public interface OsdkCallback {
        void deviceSocketLost();

        void deviceSocketConnect();

        void devicePlugOut();

        void devicePlugIn();

        void deviceReady(int sampleHz);

        void deviceNotReady(CollectErr errInfo);
    }

    public interface RecordCallback {
        void startFailed(CollectErr collectErr);

        void recordStart(String recordId);

        void recordEnd(String recordId);

        void RR(int RRInterval);

        void heartRate(int heartRate);

        void ecg(int[] ecg);

        void recordTime(int timeLen);

        void recordStatistics(String recordId, int heartRate, int[] hrvInfo, int[] HRVWaveInfo, int recordTime);

        void battery(int battery);

        void addAccelerate(short accelerateX, short accelerateY, short accelerateZ);

        void addAccelerateVector(float accelerateVector);

        void leadOff(boolean isLeadOff);
    }

    public interface RegisterCallback {
        void registerFailed(RegisterErr registerErr);

        void registerOk();
    }

    public interface LoginCallback {
        void loginFailed(LoginErr loginErr);

        void loginOk();
    }
}
