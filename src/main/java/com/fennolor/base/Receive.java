package com.fennolor.base;

import com.fennolor.FingerOximeter.IFingerOximeterCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker that reads the device's bytes into originalData, where the analyse thread takes them. Both hold lock
 * while they touch the list. A failed read means the connection is lost: the callback hears of it and the loop
 * ends.
 */
public class Receive extends BaseThread {
	public static final Object lock = new Object();
	public static final List<Byte> originalData = new ArrayList<Byte>();

	private Ireader reader;
	private IFingerOximeterCallBack callBack;

	public Receive(Ireader reader, IFingerOximeterCallBack callBack) {
		this.reader = reader;
		this.callBack = callBack;
		this.setName("receive thread");
		// A new reader starts from an empty buffer
		synchronized (lock) {
			originalData.clear();
		}
	}

	@Override
	public void run() {
		super.run();
		byte[] buffer = new byte[1024];
		while (!stop) {
			synchronized (this) {
				if (pause) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				int len = reader.read(buffer);
				synchronized (lock) {
					for (int i = 0; i < len; i++) {
						originalData.add(buffer[i]);
					}
				}
			} catch (IOException e) {
				if (!stop) {
					callBack.OnConnectLose();
				}
				break;
			}
		}
	}
}
