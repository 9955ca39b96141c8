package com.jalleza.tcpplanview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.math.BigDecimal;

/**
 * The plan view's scale bar: a round length (1, 2 or 5 times a power of ten) in the set distance
 * unit, drawn in the bottom-left corner. Dimensions and unit are static, set once for every view.
 */
class Scale {
    static final double FOOT = 0.3048;              // metres
    private static final double YARD = 0.9144;      // metres
    private static final double MILE = 1609.344;    // metres

    private static float textSize = 24f;
    private static int margin = 16;
    private static Units.DistanceUnit unit = Units.DistanceUnit.METRIC;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Label text size and the margin from the view's edges, both in pixels. */
    static void setDims(float textSize, int margin) {
        Scale.textSize = textSize;
        Scale.margin = margin;
    }

    static void setDistanceUnitType(Units.DistanceUnit unit) {
        Scale.unit = unit;
    }

    /** A scale bar: its label (e.g. "500 m", "2 mi") and its length in pixels. */
    static class Bar {
        final String label;
        final double pixels;

        Bar(String label, double pixels) {
            this.label = label;
            this.pixels = pixels;
        }
    }

    /**
     * The longest round bar no longer than maxPixels at pos2pixsf pixels per metre, in the set
     * unit: m/km (METRIC), ft/mi (USA), yd/mi (UK), m only (NONE). The large unit is used once
     * at least one of it fits.
     */
    static Bar bar(double pos2pixsf, double maxPixels) {
        double small = 1.0, large = 1000.0;
        String smallName = "m", largeName = "km";
        if (unit == Units.DistanceUnit.USA) {
            small = FOOT; smallName = "ft"; large = MILE; largeName = "mi";
        } else if (unit == Units.DistanceUnit.UK) {
            small = YARD; smallName = "yd"; large = MILE; largeName = "mi";
        } else if (unit == Units.DistanceUnit.NONE) {
            large = Double.POSITIVE_INFINITY;
        }
        double maxMetres = maxPixels / pos2pixsf;
        boolean useLarge = maxMetres >= large;
        double unitMetres = useLarge ? large : small;
        double max = maxMetres / unitMetres;    // longest bar in the chosen unit
        int exponent = (int) Math.floor(Math.log10(max));
        double mantissa = max / Math.pow(10, exponent);
        int step = mantissa >= 5 ? 5 : (mantissa >= 2 ? 2 : 1);
        BigDecimal length = BigDecimal.valueOf(step).scaleByPowerOfTen(exponent);
        return new Bar(length.toPlainString() + " " + (useLarge ? largeName : smallName),
                length.doubleValue() * unitMetres * pos2pixsf);
    }

    /** Draws the bar, at most a third of the view's width, with its label above it. */
    static void draw(Canvas canvas, double pos2pixsf, int width, int height) {
        Bar bar = bar(pos2pixsf, width / 3.0);
        float x0 = margin, x1 = (float) (margin + bar.pixels), y = height - margin, tick = textSize / 2;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        paint.setTextSize(textSize);
        canvas.drawLine(x0, y, x1, y, paint);
        canvas.drawLine(x0, y, x0, y - tick, paint);
        canvas.drawLine(x1, y, x1, y - tick, paint);
        canvas.drawText(bar.label, x0, y - tick - textSize / 4, paint);
    }
}
