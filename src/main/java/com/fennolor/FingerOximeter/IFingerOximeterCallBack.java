package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseDate;

import java.util.List;

/**
 * What the oximeter reports, called from its worker threads.
 */
public interface IFingerOximeterCallBack {
	/** One parameter frame: SpO2 %, pulse rate, perfusion index, sensor on, unit, battery volts */
	void OnGetSpO2Param(int nSpO2, int nPR, float fPI, boolean nStatus, int nMode, float nPower);

	/** The samples of one waveform frame */
	void OnGetSpO2Wave(List<BaseDate.Wave> waveQueue);

	/** Reading from the device failed */
	void OnConnectLose();

	void OnGetDeviceVer(int nHWMajor, int nHWMinor, int nSWMajor, int nSWMinor);
}
