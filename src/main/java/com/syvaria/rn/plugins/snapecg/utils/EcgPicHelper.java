package com.syvaria.rn.plugins.snapecg.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws an ECG strip on paper of widthMM by heightMM at the screen's densityDpi: a 1 mm and 5 mm grid, a line
 * with the patient's name, gender, age, hr and measureTime, and the trace (samples in µV) in rows of 10 s at
 * 25 mm/s and 10 mm/mV, each row 30 mm high below a 10 mm band for the patient line. Where the height leaves no
 * room for that band, the rows fill the height from its top and the patient line is written over the first row.
 */
public class EcgPicHelper {
    private static final float SPEED_MM_PER_SEC = 25f;
    private static final float GAIN_MM_PER_MV = 10f;
    private static final int ROW_SECONDS = 10;
    private static final float ROW_MM = 30f;
    private static final float HEADER_MM = 10f;

    public int widthMM = (int) (ROW_SECONDS * SPEED_MM_PER_SEC);
    public int ecgSampleHz;
    public String measureTime;
    public String name;
    public String hr;
    public String gender;
    public String age;

    private final float mPxPerMM;
    private int mHeightMM;

    public EcgPicHelper(int densityDpi) {
        mPxPerMM = densityDpi / 25.4f;
    }

    public void setBitMapSize(int widthMM, int heightMM) {
        this.widthMM = widthMM;
        mHeightMM = heightMM;
    }

    public Bitmap drawEcgBitmap(int[] ecg) {
        Bitmap bitmap = Bitmap.createBitmap(Math.round(widthMM * mPxPerMM), Math.round(mHeightMM * mPxPerMM),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeWidth(1);
        for (int i = 0; i <= Math.max(widthMM, mHeightMM); i++) {
            paint.setColor(i % 5 == 0 ? Color.rgb(0xE0, 0x70, 0x70) : Color.rgb(0xF8, 0xD0, 0xD0));
            canvas.drawLine(i * mPxPerMM, 0, i * mPxPerMM, bitmap.getHeight(), paint);
            canvas.drawLine(0, i * mPxPerMM, bitmap.getWidth(), i * mPxPerMM, paint);
        }

        paint.setColor(Color.BLACK);
        paint.setTextSize(4 * mPxPerMM);
        canvas.drawText(name + "  " + gender + "  " + age + "  HR " + hr + " bpm  " + measureTime,
                2 * mPxPerMM, 7 * mPxPerMM, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, mPxPerMM / 3));
        int perRow = ROW_SECONDS * ecgSampleHz;
        float step = SPEED_MM_PER_SEC * mPxPerMM / ecgSampleHz;
        float top = Math.min(HEADER_MM, mHeightMM - (ecg.length + perRow - 1) / perRow * ROW_MM);
        Path path = new Path();
        for (int i = 0; i < ecg.length; i++) {
            float base = (top + ROW_MM * (i / perRow) + ROW_MM / 2) * mPxPerMM;
            float x = (i % perRow) * step;
            float y = base - ecg[i] / 1000f * GAIN_MM_PER_MV * mPxPerMM;
            if (i % perRow == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void saveBitmapWithPng(String path, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
