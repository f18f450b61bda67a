package com.syvaria.rn.plugins.snapecg.utils;

import java.util.Arrays;

/**
 * The samples of one record, added package by package as the recorder sends them, with the time the record
 * started and its sample rate.
 */
public class EcgDataSource {
    private final long mDataStartTime;
    private final int mSample;
    private int[] mData = new int[0];

    public EcgDataSource(long dataStartTime, int sample) {
        mDataStartTime = dataStartTime;
        mSample = sample;
    }

    public long getDataStartTime() {
        return mDataStartTime;
    }

    public int getSample() {
        return mSample;
    }

    public synchronized void addPackage(int[] ecg) {
        int[] data = Arrays.copyOf(mData, mData.length + ecg.length);
        System.arraycopy(ecg, 0, data, mData.length, ecg.length);
        mData = data;
    }

    /**
     * The samples from startSec for durationSec seconds; fewer, or none, where the record ends before.
     */
    public synchronized int[] getInterceptEcgData(int startSec, int durationSec) {
        int from = Math.min(startSec * mSample, mData.length);
        int to = Math.min(from + durationSec * mSample, mData.length);
        return Arrays.copyOfRange(mData, from, to);
    }
}
