package com.jalleza.tcpplanview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plots the points of named coordinate caches. World x is easting, y northing, in metres.
 * A world point is placed by turning it about vblhc by the rotation (the bearing, clockwise from
 * north, of the view's up direction), then scaling by pos2pixsf, with y up: so vblhc is always
 * the world point at the view's bottom-left-hand corner. Call from the UI thread.
 */
public class PlanView extends View {
    enum LimitsType {ALL_VISIBLE, FOLLOW_PLOT, NONE}

    /** One named plot: how its points are drawn, and the cache holding them. */
    private static class Plot {
        GUIUtils.Symbol symbol;
        final int size, fillColour, outlineColour;
        final CoordinateCache cache;

        Plot(GUIUtils.Symbol symbol, int size, int fillColour, int outlineColour, CoordinateCache cache) {
            this.symbol = symbol;
            this.size = size;
            this.fillColour = fillColour;
            this.outlineColour = outlineColour;
            this.cache = cache;
        }
    }

    Coordinate vblhc = new Coordinate(0.0, 0.0, 0.0); // world coordinate of the bottom-left-hand corner
    double pos2pixsf = 1.0;                           // pixels per metre

    private double rotation = 0.0;                    // degrees
    private LimitsType limitsType = LimitsType.ALL_VISIBLE;
    private String limitsPlotName = null;
    private final Map<String, Plot> plots = new LinkedHashMap<String, Plot>();
    private boolean showDataName = true, showZ = false, showScale = true, showNorthSign = true;
    private Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;
    private String changingScaleText = "", noDataText = "";

    private final boolean userMayChangeScale;
    private final ScaleGestureDetector scaleDetector;
    private boolean scaling = false;                  // a pinch is under way
    private float lastX, lastY;                       // last position of a one-finger drag

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] pix = new float[2];

    /**
     * @param userMayChangeScale whether touch may pan (one finger) and scale (pinch) the view
     */
    PlanView(Context context, boolean userMayChangeScale) {
        super(context);
        this.userMayChangeScale = userMayChangeScale;
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        northPaint.setColor(Color.WHITE);
        northPaint.setStrokeWidth(2 * density);
        northPaint.setTextAlign(Paint.Align.CENTER);
        northPaint.setTextSize(textPaint.getTextSize());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                invalidate();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale about the focus: the world point under it stays under it
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                double[] w = toWorld(fx, fy);
                pos2pixsf *= detector.getScaleFactor();
                setCorner(w[0], w[1], fx / pos2pixsf, (getHeight() - fy) / pos2pixsf);
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                invalidate();
            }
        });
    }

    /** The texts shown while a pinch changes the scale and while there is no point to plot. */
    void setText(String changingScale, String noData) {
        changingScaleText = changingScale;
        noDataText = noData;
        invalidate();
    }

    /** Adds a plot of the points in cache, replacing any plot of the same name. */
    void addPlot(String name, GUIUtils.Symbol symbol, int size, int fillColour, int outlineColour, CoordinateCache cache) {
        plots.put(name, new Plot(symbol, size, fillColour, outlineColour, cache));
        if (limitsPlotName == null || limitsPlotName.isEmpty()) limitsPlotName = name;
        invalidate();
    }

    /** Sets the symbol of the named plot, or of every plot if plotName is null. */
    void setSymbolType(String plotName, GUIUtils.Symbol symbol) {
        for (Map.Entry<String, Plot> entry : plots.entrySet()) {
            if (plotName == null || plotName.equals(entry.getKey())) entry.getValue().symbol = symbol;
        }
        invalidate();
    }

    /** Sets the world coordinate of the bottom-left-hand corner, the rotation (degrees) and pixels per metre. */
    void setLimits(double blhcx, double blhcy, double rotationDegrees, double scaleFactor) {
        vblhc = new Coordinate(blhcx, blhcy, 0.0);
        rotation = rotationDegrees;
        pos2pixsf = scaleFactor;
        invalidate();
    }

    void setLimitsType(LimitsType type) {
        limitsType = type;
    }

    /** The plot that FOLLOW_PLOT keeps in view. */
    void setLimitsPlotName(String name) {
        limitsPlotName = name;
    }

    String getLimitsPlotName() {
        return limitsPlotName;
    }

    void showDataName(boolean show) {
        showDataName = show;
        invalidate();
    }

    void showZ(boolean show) {
        showZ = show;
        invalidate();
    }

    void showScale(boolean show) {
        showScale = show;
        invalidate();
    }

    void showNorthSign(boolean show) {
        showNorthSign = show;
        invalidate();
    }

    /** The unit of the altitude labels: metres for METRIC and NONE, feet for USA and UK. */
    void setDistanceUnitType(Units.DistanceUnit unit) {
        distanceUnit = unit;
        invalidate();
    }

    /** Point (x, y) has been added to one of the plots' caches: applies the limits type and redraws. */
    void showPoint(double x, double y) {
        showLastPoint();
    }

    /** Applies the limits type to the points as they are, and redraws. */
    void showLastPoint() {
        applyLimits();
        invalidate();
    }

    /** Removes every plotted point (clearing the plots' caches) but keeps the plots. */
    void clear() {
        for (Plot plot : plots.values()) plot.cache.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyLimits();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userMayChangeScale) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on dragging from the finger that stays down
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    // Pan: the world point under the finger follows it
                    double[] w = toWorld(lastX, lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    setCorner(w[0], w[1], lastX / pos2pixsf, (getHeight() - lastY) / pos2pixsf);
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float textSize = textPaint.getTextSize();
        boolean anyPoint = false;
        canvas.drawColor(Color.BLACK);
        for (Map.Entry<String, Plot> entry : plots.entrySet()) {
            Plot plot = entry.getValue();
            int n = plot.cache.getNumCoordinates();
            int size = Math.round(plot.size * density);
            for (int i = 0; i < n; i++) {
                toPixel(plot.cache.getX(i), plot.cache.getY(i));
                GUIUtils.drawSymbol(canvas, plot.symbol, pix[0], pix[1], size, plot.fillColour, plot.outlineColour);
            }
            if (n == 0) continue;
            anyPoint = true;
            // Label the newest point: name, then altitude below it, on the left of the point
            // where the label would pass the right edge
            String z = showZ ? altitudeText(plot.cache.getZ(n - 1)) : "";
            float gap = size / 2f + 4 * density, x = pix[0] + gap, y = pix[1] - 4 * density;
            boolean left = x + Math.max(showDataName ? textPaint.measureText(entry.getKey()) : 0, textPaint.measureText(z)) > w;
            if (left) x = pix[0] - gap;
            textPaint.setColor(plot.outlineColour);
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            if (showDataName) {
                canvas.drawText(entry.getKey(), x, y, textPaint);
                y += textSize;
            }
            if (showZ) canvas.drawText(z, x, y, textPaint);
        }
        if (showScale) Scale.draw(canvas, pos2pixsf, w, h);
        if (showNorthSign) drawNorthSign(canvas, w, textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!anyPoint) canvas.drawText(noDataText, w / 2f, h / 2f, textPaint);
        if (scaling) canvas.drawText(changingScaleText, w / 2f, 2 * textSize, textPaint);
    }

    private String altitudeText(double z) {
        if (distanceUnit == Units.DistanceUnit.USA || distanceUnit == Units.DistanceUnit.UK)
            return String.format(Locale.US, "%.1f ft", z / Scale.FOOT);
        return String.format(Locale.US, "%.1f m", z);
    }

    /** An arrow with "N" above it in the top-right corner, pointing to north on the screen. */
    private void drawNorthSign(Canvas canvas, int w, float textSize) {
        float half = 20 * density, cx = w - 2 * half, cy = 2 * half + textSize;
        canvas.save();
        canvas.rotate((float) -rotation, cx, cy);
        northPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(cx, cy + half, cx, cy - half, northPaint);
        Path head = new Path();
        head.moveTo(cx, cy - half);
        head.lineTo(cx - half / 3, cy - half / 3);
        head.lineTo(cx + half / 3, cy - half / 3);
        head.close();
        northPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(head, northPaint);
        canvas.drawText("N", cx, cy - half - textSize / 4, northPaint);
        canvas.restore();
    }

    /** Moves the view, keeping its scale and rotation, so that the limits type holds. */
    private void applyLimits() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        float margin = Math.min(w, h) / 10f;
        if (limitsType == LimitsType.ALL_VISIBLE) fitAll(w, h, margin);
        else if (limitsType == LimitsType.FOLLOW_PLOT && limitsPlotName != null) {
            Plot plot = plots.get(limitsPlotName);
            int n = plot == null ? 0 : plot.cache.getNumCoordinates();
            if (n == 0) return;
            double x = plot.cache.getX(n - 1), y = plot.cache.getY(n - 1);
            toPixel(x, y);
            if (pix[0] < margin || pix[0] > w - margin || pix[1] < margin || pix[1] > h - margin)
                setCorner(x, y, w / 2.0 / pos2pixsf, h / 2.0 / pos2pixsf);
        }
    }

    /**
     * Scales and moves the view so that every point fits inside the margin, centred. A single
     * point (or all points equal) keeps the scale and is centred.
     */
    private void fitAll(int w, int h, float margin) {
        double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
        double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
        for (Plot plot : plots.values()) {
            for (int i = 0, n = plot.cache.getNumCoordinates(); i < n; i++) {
                // view-aligned metres from vblhc
                double dx = plot.cache.getX(i) - vblhc.x, dy = plot.cache.getY(i) - vblhc.y;
                double u = dx * c - dy * s, v = dx * s + dy * c;
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
        }
        if (minU > maxU) return; // no point
        double rangeU = maxU - minU, rangeV = maxV - minV;
        if (rangeU > 0 || rangeV > 0)
            pos2pixsf = Math.min(rangeU > 0 ? (w - 2 * margin) / rangeU : Double.MAX_VALUE,
                    rangeV > 0 ? (h - 2 * margin) / rangeV : Double.MAX_VALUE);
        double uc = (minU + maxU) / 2, vc = (minV + maxV) / 2;
        setCorner(vblhc.x + uc * c + vc * s, vblhc.y - uc * s + vc * c, w / 2.0 / pos2pixsf, h / 2.0 / pos2pixsf);
    }

    /** Sets pix to the pixel position of world point (x, y). */
    private void toPixel(double x, double y) {
        double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
        double dx = x - vblhc.x, dy = y - vblhc.y;
        pix[0] = (float) ((dx * c - dy * s) * pos2pixsf);
        pix[1] = (float) (getHeight() - (dx * s + dy * c) * pos2pixsf);
    }

    /** The world point at pixel (px, py). */
    private double[] toWorld(float px, float py) {
        double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
        double u = px / pos2pixsf, v = (getHeight() - py) / pos2pixsf;
        return new double[] {vblhc.x + u * c + v * s, vblhc.y - u * s + v * c};
    }

    /** Sets vblhc so that world point (x, y) lies u metres right of and v metres up from the corner. */
    private void setCorner(double x, double y, double u, double v) {
        double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
        vblhc = new Coordinate(x - (u * c + v * s), y - (-u * s + v * c), 0.0);
    }
}
