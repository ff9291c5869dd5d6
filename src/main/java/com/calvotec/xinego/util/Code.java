/*
 * Makes the image captcha text and its bitmap. A lazily created singleton keeps the most recent
 * code, so getCode must be read after createBitmap: it returns null before the first call, and
 * each later call replaces the code. The text is four characters from a set that leaves out 0, 1,
 * i, l and o. Each character is drawn in a random dark colour with random skew and vertical
 * jitter, and five random lines are then drawn over it.
 */
package com.calvotec.xinego.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 注册页的图形验证码
 */
public class Code {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int LENGTH = 4, WIDTH = 200, HEIGHT = 80;
    private static Code instance;

    private final Random random = new Random();
    private String code;

    public static Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew is random within -0.5 to 0.5.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // Each character gets a 50-pixel slot (200 / 4) starting at x = 15, so x is 15, 65,
            // 115 and 165. The baseline is 56 plus 0 to 15 pixels, since 80 / 5 allows 16 values.
            canvas.drawText(code.substring(i, i + 1), 15 + i * WIDTH / LENGTH,
                    HEIGHT * 0.7f + random.nextInt(HEIGHT / 5), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 5; i++) { // 干扰线
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Every channel stays below 160, so the strokes are darker than the light grey (238)
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
