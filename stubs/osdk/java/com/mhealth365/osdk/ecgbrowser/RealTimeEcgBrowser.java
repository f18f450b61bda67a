/* Stand-in for the ECG recorder SDK's live view (com.mhealth365.osdk.ecgbrowser), a renderer: only the members this
 * project calls. It keeps the settings it is given and draws the samples that the SDK hands it as a plain scrolling
 * trace over the grid. */
package com.mhealth365.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Arrays;

/** The live ECG view: samples in µV, drawn at speed mm/s and gain mm/mV. */
public class RealTimeEcgBrowser extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mSamples = new int[0];
    private int mSample = 250;
    private float mSpeed = 25;
    private float mGain = 10;
    private int mEcgColor = Color.GREEN;
    private int mTagColor = Color.WHITE;
    private int mGridColor1 = Color.DKGRAY;
    private int mGridColor2 = Color.GRAY;
    private boolean mSpeedGainVisible = true;
    private float mSpeedGainFontSize = 12;
    private boolean mStandRectVisible = true;
    private int mStandLineColor = Color.GREEN;
    private boolean mGridVisible = true;

    public RealTimeEcgBrowser(Context context) {
        super(context);
    }

    /** Called by the SDK with each packet while recording; keeps the last ten seconds. */
    public synchronized void addEcgData(int[] ecg) {
        int[] all = Arrays.copyOf(mSamples, mSamples.length + ecg.length);
        System.arraycopy(ecg, 0, all, mSamples.length, ecg.length);
        mSamples = Arrays.copyOfRange(all, Math.max(0, all.length - mSample * 10), all.length);
        postInvalidate();
    }

    public synchronized void clearEcg() {
        mSamples = new int[0];
        invalidate();
    }

    public void setSample(int sample) {
        mSample = sample;
    }

    /** The stand-in redraws on each packet, so the frame rate changes nothing. */
    public void setFPS(int fps) {
    }

    public void setSpeedAndGain(float speed, float gain) {
        mSpeed = speed;
        mGain = gain;
        invalidate();
    }

    /** The stand-in has no touch gestures. */
    public void setOpenTouch(boolean openTouch) {
    }

    public void setEcgColor(int color) {
        mEcgColor = color;
        invalidate();
    }

    public void setTagColor(int color) {
        mTagColor = color;
        invalidate();
    }

    public void setGridColor(int line1Color, int line2Color) {
        mGridColor1 = line1Color;
        mGridColor2 = line2Color;
        invalidate();
    }

    public void setSpeedGainVisible(boolean visible) {
        mSpeedGainVisible = visible;
        invalidate();
    }

    public void setSpeedGainFontSize(float size) {
        mSpeedGainFontSize = size;
        invalidate();
    }

    public void setStandRectVisible(boolean visible) {
        mStandRectVisible = visible;
        invalidate();
    }

    public void setStandLineColor(int color) {
        mStandLineColor = color;
        invalidate();
    }

    public void setGridVisible(boolean visible) {
        mGridVisible = visible;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float mm = getResources().getDisplayMetrics().densityDpi / 25.4f;
        float base = getHeight() / 2f;
        mPaint.setStrokeWidth(1);
        for (int i = 0; mGridVisible && i * mm < Math.max(getWidth(), getHeight()); i++) {
            mPaint.setColor(i % 5 == 0 ? mGridColor2 : mGridColor1);
            canvas.drawLine(i * mm, 0, i * mm, getHeight(), mPaint);
            canvas.drawLine(0, i * mm, getWidth(), i * mm, mPaint);
        }
        mPaint.setStrokeWidth(2);
        if (mStandRectVisible) {
            float top = base - mGain * mm;
            mPaint.setColor(mStandLineColor);
            canvas.drawLines(new float[]{0, base, mm, base, mm, base, mm, top, mm, top, 6 * mm, top,
                    6 * mm, top, 6 * mm, base, 6 * mm, base, 7 * mm, base}, mPaint);
        }
        mPaint.setColor(mEcgColor);
        float step = mSpeed * mm / mSample;
        int first = Math.max(0, mSamples.length - (int) (getWidth() / step));
        for (int i = first + 1; i < mSamples.length; i++) {
            canvas.drawLine((i - first - 1) * step, y(mSamples[i - 1], base, mm), (i - first) * step, y(mSamples[i], base, mm), mPaint);
        }
        if (mSpeedGainVisible) {
            mPaint.setColor(mTagColor);
            mPaint.setTextSize(mSpeedGainFontSize * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(mSpeed + "mm/s  " + mGain + "mm/mV", 8 * mm, mSpeedGainFontSize * 2, mPaint);
        }
    }

    private float y(int microvolts, float base, float mm) {
        return base - microvolts / 1000f * mGain * mm;
    }
}
