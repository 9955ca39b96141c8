package com.jalleza.tcpplanview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers for the plan view. Call from the UI thread only (one shared Paint).
 */
class GUIUtils {
    enum Symbol {CROSS, DOT}

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws a symbol centred on pixel (x, y), size pixels across. A cross is drawn in the outline
     * colour; a dot is filled with the fill colour and edged with the outline colour.
     */
    static void drawSymbol(Canvas canvas, Symbol symbol, float x, float y, int size, int fillColour, int outlineColour) {
        float half = size / 2f;
        paint.setStrokeWidth(Math.max(2f, size / 8f));
        if (symbol == Symbol.DOT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColour);
            canvas.drawCircle(x, y, half, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(outlineColour);
            canvas.drawCircle(x, y, half, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(outlineColour);
            canvas.drawLine(x - half, y, x + half, y, paint);
            canvas.drawLine(x, y - half, x, y + half, paint);
        }
    }
}
