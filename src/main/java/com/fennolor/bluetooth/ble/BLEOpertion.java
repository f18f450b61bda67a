/*
 * Adapts an ACSUtility instance into a BLE transport. The constructor rejects null arguments and
 * devices without BLE support. ACSUtility then reports back through the IACSUtilityCallback
 * methods here, and most of them forward to the IBLECallBack. Discovery can start only after
 * utilReadyForUse sets isReady, and ports found during it gather in bluetoothList. Incoming
 * packets queue in readData, which read drains into a caller's buffer.
 */
package com.fennolor.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import com.bde.parentcyTransport.ACSUtility;
import com.bde.parentcyTransport.ACSUtility.IACSUtilityCallback;
import com.bde.parentcyTransport.ACSUtility.blePort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BLEOpertion implements IACSUtilityCallback {
	//蓝牙回调
	private IBLECallBack callBack;
	//蓝牙读取的数据
	public List<byte[]> readData = Collections.synchronizedList(new ArrayList<byte[]>());
	//BLE是否初始化好了
    private boolean isReady = false;
    
    public Context context;
    
    public ACSUtility acsUtility;
    
    /**
     * Blocks a second enumeration. It is cleared by stopDiscover or when ACSUtility reports that
     * the enumeration has finished.
     */
    private boolean isDiscovering = false;
    //发现的设备列表
    private List<blePort> bluetoothList = new ArrayList<blePort>();
    
    public BLEOpertion(Context context, IBLECallBack _callBack) throws Exception {
    		if((context == null) || (_callBack == null)){
    			throw new NullPointerException("context or callBack is NULL");
    		}
    	//手机设备是否支持蓝牙
    	this.context = context;
    	if(!isCanUseBLE(this.context)) {
    		throw new Exception("Can't use BLE");
    	}
    	this.acsUtility = new ACSUtility(context, this);
		this.callBack = _callBack;
    }
    
    public static boolean isCanUseBLE(Context context) {
    		// 先判断SDK版本
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN_MR2) {
        		return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    
    public void startDiscover() {
    		// Does nothing until utilReadyForUse has run, or while a discovery is already in
    		// progress.
    		if(this.acsUtility != null) {
    			if(this.isReady) {
    				if(!this.isDiscovering) {
    					//搜索10秒
    					this.acsUtility.enumAllPorts(10.0f);
    					this.isDiscovering = true;
    					if(this.bluetoothList != null) {
    						this.bluetoothList.clear();
    					}
    				}
    			}
    		}
    }
    
    public void stopDiscover() {
    		if(this.isDiscovering) {
    			this.acsUtility.stopEnum();
    			this.isDiscovering = false;
    		}
    }
    //蓝牙写数据
    public void writeData(byte[] value) {
    		if(this.acsUtility!=null)
		{
    			this.acsUtility.writePort(value);
		}
    }
    public void connect(blePort device) {
    		if(this.acsUtility != null) {
    			// A port that is already open is not opened again.
    			if(!this.acsUtility.isPortOpened(device)) {
    				this.acsUtility.openPort(device);
    			}
    		}
    }
    public void connect(String address) {
    		// A malformed address is reported through onConnectFail, and no port is opened.
    		if(!BluetoothAdapter.checkBluetoothAddress(address)) {
    			this.callBack.onConnectFail();
    			return;
    		}
    		if(this.acsUtility!=null)
		{
    			this.acsUtility.openPort(address);
		}
    }
    public void disConnect() {
		if(this.acsUtility != null) {
			this.acsUtility.closePort();
		}
    }
    //关闭BLE连接
    public void closeACSUtility() {
    		if(this.acsUtility != null) {
    			this.acsUtility.closeACSUtility();
    		}
    }
    //判断蓝牙是否连接
    public boolean isConnect(blePort port) {
    	return this.acsUtility.isPortOpened(port);
    }
    
	@Override
	public void didClosePort(blePort port) {
		this.callBack.onDisConnect(port);
	}

	@Override
	public void didFinishedEnumPorts() {
		// The live list is handed to the callback, and the next startDiscover clears that same
		// object.
		this.callBack.onDiscoveryCompleted(bluetoothList);
		this.isDiscovering = false;
	}

	@Override
	public void didFoundPort(blePort port) {
		this.bluetoothList.add(port);
		this.callBack.onFindDevice(port);
	}

	@Override
	public void didOpenPort(blePort port, Boolean success) {
		if(success) {
			this.callBack.onConnected(port);
		}else {
			this.callBack.onConnectFail();
		}
	}
	//收到的数据包加入缓存
	@Override
	public void didPackageReceived(blePort port, byte[] data) {
		this.readData.add(data);
	}

	@Override
	public void didPackageSended(boolean success) {
		this.callBack.onSended(success);
	}

	@Override
	public void heartbeatDebug() {
		
	}

	@Override
	public void utilReadyForUse() {
		this.isReady = true;
		this.callBack.onReadyForUse();
	}
    
	//清空数据
	public void cleanData() {
		this.readData.clear();
	}
	//返回可以读几个数据
	public int available() {
		return (this.readData != null) ? this.readData.size() : 0;
	}
	//等待readData有值（最多约5秒），然后把所有缓存的数据包依次拷贝到buffer
	public int read(byte[] buffer) throws IOException {
		int cnt = 0; //超时计数
		// Polls every 10 ms, up to 500 times (500 × 10 ms ≈ 5 s), then throws if the queue is
		// still empty.
		while(this.readData.size() <=0) {
			cnt++;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(this.readData.size()>0||cnt >=500) {
				break;
			}
		}
		if(this.readData.size() <= 0) {
			throw new IOException("there is no data to read");
		}
		int i = 0;
		int j= 0;
		byte buf[] = null;
		// Packets are copied end to end in arrival order, and j holds the next write offset. For
		// example, packets of 3 and 4 bytes with a 5-byte buffer fill bytes 0–2 and then 3–4. The
		// last two bytes of the second packet are dropped, because each packet is removed before
		// it is copied.
		while(this.readData.size() > 0) {
			buf = this.readData.remove(0);
			if(buf != null) {
				for(i = j; i < j + buf.length && i < buffer.length; i++) {
					buffer[i] = buf[i - j];
				}
				j = i;
			}
		}
		// Returns the number of bytes written. It is 0 if every dequeued entry was null.
		return i;
	}
}
