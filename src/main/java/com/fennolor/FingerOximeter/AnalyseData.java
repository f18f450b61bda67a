/*
 * Runs as a thread that drains the shared Receive.originalData byte list and turns complete device
 * packets into callbacks. run polls under Receive.lock and calls analyse whenever bytes are
 * queued. analyse consumes each counted packet from index 0: parameters go to OnGetSpO2Param,
 * waveform samples to OnGetSpO2Wave and versions to OnGetDeviceVer, while StatusMsg and BaseDate
 * flags record which packet types have arrived.
 */
package com.fennolor.FingerOximeter;

import com.fennolor.base.BYTEO;
import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ianalyse;
import com.fennolor.base.Receive;

import java.util.ArrayList;
import java.util.List;

public class AnalyseData extends BaseThread implements Ianalyse {
	private IFingerOximeterCallBack callBack;
	private BaseProtocol verifier;

	public AnalyseData(IFingerOximeterCallBack iCallBack) {
		this.callBack = iCallBack;
		this.verifier = new Verifier();
	}

	@Override
	public void run() {
		super.run();
		try {
			while(!stop) {
				synchronized (this) {
					// Blocks until this object is notified; since this is an if and not a loop,
					// one parsing pass follows any wake-up.
					if (pause) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (Receive.lock != null) {
						synchronized (Receive.lock) {
							if (Receive.originalData.size() > 0) {
								analyse();
							} else {
								// Waiting releases Receive.lock for the 50 ms, so the receive
								// thread can append meanwhile.
								Receive.lock.wait(50);
							}
						}
					}
				}
			}

		}catch(Exception e){
			// An interrupt during Receive.lock.wait, or anything else thrown past the inner
			// catches, ends the loop for good.
			e.printStackTrace();
		}
	}

	/** Heartbeat packet */
	private static final byte DATA_HEARD = 0x00;
	/** Parameters */
	private static final byte DATA_PARA_UPDATE = 0x01;
	/** Waveform update */
	private static final byte DATA_WAVE_UPDATE = 0x02;
	/** Version query */
	private static final byte DATA_TYPE_QUERY_VERSION_UP = 0x03;
	/** Control command */
	private static final byte DATA_TYPE_CONTROL_UP = 0x04;
	/** Waveform control */
	private static final byte DATA_TYPE_WAVE_UP = 0x05;

	@Override
	public void analyse()throws Exception{
		// Each packet is three header bytes, a length byte, a type byte, the payload and a check
		// byte; len counts the type, payload and check bytes.
		int mCount = verifier.checkIntactCnt(Receive.originalData);

		try {
			for (int j = 0; j < mCount; j++) {
				// Drop the three header bytes
				Receive.originalData.remove(0);
				Receive.originalData.remove(0);
				Receive.originalData.remove(0);

				// Packet length
				int len = Receive.originalData.remove(0) & 0xFF;

				// Packet type
				int dataState = Receive.originalData.remove(0) & 0xFF;

				switch (dataState) {
					case DATA_HEARD: {
						Receive.originalData.remove(0);
						break;
					}

					case DATA_PARA_UPDATE: {
						StatusMsg.isEnablePARA=true;
						int spo2 = Receive.originalData.remove(0) & 0xFF;// SpO2 DATA
						int pr = (Receive.originalData.remove(0) & 0xFF);// PR DATA
						int temp = (Receive.originalData.remove(0) & 0xFF);
						// PR arrives low byte first: 0x48 then 0x01 gives 72 + 256 = 328.
						pr+=(temp<<8);

						int pi = Receive.originalData.remove(0) & 0xFF;

						temp=Receive.originalData.remove(0) & 0xFF;
						// isSensor is true when bit 1 is clear, and unit comes from bits 6 and 7,
						// so 0xC2 gives isSensor false and unit 3.
						boolean isSensor=(temp & 0x02)>>>1==0;
						int unit=(temp & 0xC0)>>>6;

						temp=Receive.originalData.remove(0) & 0xFF;
						// Battery uses the low five bits in tenths: 0x3F keeps 31, giving 3.1. pi
						// is also in tenths, so 25 becomes 2.5.
						float battery=(temp & 0x1F)/10f;
						callBack.OnGetSpO2Param(spo2,pr,pi/10f,isSensor,unit,battery);
						break;
					}

					case DATA_WAVE_UPDATE: {
						StatusMsg.isEnableWAVE=true;

						List<BaseDate.Wave> datalist=new ArrayList<BaseDate.Wave>();
						// len less the type and check bytes is the sample count; a byte of 0x85
						// gives data 5 and flag 1, because the top bit carries the flag.
						for (int i = 0; i < len - 2; i++) {
							BaseDate.Wave wData = new BaseDate.Wave();
							int result = Receive.originalData.remove(0) & 0xFF;
							wData.data = result & 0x7F;
							if (result > 127) {
								wData.flag = 1;
							}
							datalist.add(wData);
						}

						callBack.OnGetSpO2Wave(datalist);
						break;
					}

					case DATA_TYPE_QUERY_VERSION_UP: {
						BaseDate.isReadVer=true;

						// first byte: software version, second byte: hardware version
						byte softwareVersion=Receive.originalData.remove(0);

						int sa=BYTEO.getH4(softwareVersion);
						int si=BYTEO.getL4(softwareVersion);
						byte hardwareVersion=Receive.originalData.remove(0);
						int ha=BYTEO.getH4(hardwareVersion);
						int hi=BYTEO.getL4(hardwareVersion);
						callBack.OnGetDeviceVer(ha,hi,sa,si);

						StatusMsg.rDeviceName="";
						// Appends each name byte as a decimal number: len less the type, the two
						// version bytes and the check byte, which is removed below.
						for (int i = 0; i < len - 4; i++){
							StatusMsg.rDeviceName+=Receive.originalData.remove(0);
						}
						break;
					}

					case DATA_TYPE_CONTROL_UP: {
						Receive.originalData.remove(0);
						StatusMsg.isEnablePARA=true;
						break;
					}

					case DATA_TYPE_WAVE_UP: {
						Receive.originalData.remove(0);
						StatusMsg.isEnableWAVE=true;
						break;
					}
				}

				// Drop the check byte
				Receive.originalData.remove(0);
			}
		} catch (Exception e) {
			// An exception here ends the batch and leaves the unread bytes in the list for the
			// next call.
			e.printStackTrace();
		}

	}

}
