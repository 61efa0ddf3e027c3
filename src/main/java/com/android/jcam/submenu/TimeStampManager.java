/*
 * Draws a date and time as white anti-aliased text onto a new ARGB bitmap cut to the text's size.
 * Each TimeStamp style formats the time with its own pattern in the default locale.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeStampManager {
    /**
     * A time stamp style: the date and time written with a SimpleDateFormat pattern.
     */
    public static class TimeStamp {
        private static final int TEXT_SIZE_DP = 24;
        private final String mPattern;

        public TimeStamp(String pattern) {
            mPattern = pattern;
        }

        /** A new bitmap just large enough for the text of the given time. */
        public Bitmap getTimeStampBitmap(Context context, Date date) {
            String text = new SimpleDateFormat(mPattern, Locale.getDefault()).format(date);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The 24 dp size is scaled by screen density, so at density 3 the text is drawn at 72
            // px.
            paint.setTextSize(TEXT_SIZE_DP * context.getResources().getDisplayMetrics().density);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The width rounds the measured advance up, and the height spans ascent to descent.
            // Both are at least 1, so createBitmap never gets a zero size, even for empty text.
            int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            int height = Math.max(1, fm.descent - fm.ascent);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Ascent is negative, so a baseline at y = -ascent puts the tallest glyphs at the top
            // edge.
            new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
            return bitmap;
        }
    }
}
