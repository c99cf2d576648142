/*
 * Keeps one shared instance whose random generator and last code persist between calls.
 * createBitmap picks and stores the digits first, then draws each one in its own quarter of a
 * light grey 200×80 image and adds three random lines. getCode returns an empty string until the
 * first image is made, and each new image replaces the code.
 */
package com.prinonia.mintbike.utils.basics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：4位数字画在一张图上，getCode返回最近一张图上的数字
 */
public class Code {

    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINE_NUMBER = 3;

    private static Code instance;
    private final Random random = new Random();
    private String code = "";

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            digits.append(random.nextInt(10));
        }
        code = digits.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        int step = WIDTH / CODE_LENGTH;
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(darkColor());
            // Each digit starts a quarter of the way into its 50 px cell, plus 0 to 11 px of
            // jitter, so digit 2 lands at x 112.5 to 123.5. Its baseline is 56 px plus 0 to 9 px.
            canvas.drawText(code.substring(i, i + 1), step * i + step / 4f + random.nextInt(step / 4),
                    HEIGHT * 0.7f + random.nextInt(HEIGHT / 8), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(darkColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int darkColor() {
        // Keeping each channel below 120 makes the digits and lines dark against the grey
        // background of 235.
        return Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120));
    }
}
