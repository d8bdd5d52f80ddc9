// Stand-in for MPAndroidChart's LineChart (not served by a registry): a small chart view that
// draws its datasets as lines, with optional fill and circles, Y labels through the formatter and
// X labels from the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends View {

    private LineData data;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private String noDataText = "No chart data available.";
    private String description = "Description";
    private boolean startAtZero = true;
    private boolean drawXLabels = true, drawYLabels = true, drawYValues = true, drawBorder = true;
    private boolean drawGridBackground = true, drawVerticalGrid = true, drawHorizontalGrid = true;
    private int gridColor = Color.GRAY;
    private float gridWidth = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /**
     * Ignored here; the library shows this text as a second line under the no-data message, which
     * onDraw never draws.
     */
    public void setNoDataTextDescription(String text) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Ignored here; the library draws the unit next to the values, while onDraw prints only the
     * formatted value.
     */
    public void setUnit(String unit) {
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawXLabels(boolean enabled) {
        this.drawXLabels = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        this.drawYLabels = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        this.drawYValues = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        this.drawBorder = enabled;
    }

    /**
     * Ignored here: onDraw draws no legend at all, whereas the library draws one from the dataset
     * labels by default.
     */
    public void setDrawLegend(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        this.drawVerticalGrid = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        this.drawHorizontalGrid = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setGridWidth(float width) {
        this.gridWidth = width;
    }

    // The stand-in takes no touch input, so these switches have nothing to turn off.
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * A no-op here, since the view never zooms or pans; in the library it resets the zoom to show
     * the whole chart.
     */
    public void fitScreen() {
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(10));
        paint.setStrokeWidth(0);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (startAtZero) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        if (max == min)
            max = min + 1;

        float left = drawYLabels ? dp(36) : dp(4), right = getWidth() - dp(8);
        float top = dp(8) + (drawXLabels && xLabels.getPosition() == XLabels.XLabelPosition.TOP ? dp(14) : 0);
        float bottom = getHeight() - dp(4) - (drawXLabels && xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM ? dp(14) : 0);
        int xCount = Math.max(data.getXVals().size() - 1, 1);
        float xStep = (right - left) / xCount;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(gridWidth);
        int labelCount = Math.max(yLabels.getLabelCount(), 2);
        for (int i = 0; i < labelCount; i++) {
            float value = min + (max - min) * i / (labelCount - 1);
            float y = bottom - (bottom - top) * i / (labelCount - 1);
            if (drawHorizontalGrid)
                canvas.drawLine(left, y, right, y, paint);
            if (drawYLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(yLabels.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(yLabels.getFormatter().getFormattedValue(value), left - dp(4), y + dp(3), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(gridColor);
            }
        }
        // Labels are spaced so that they do not overlap: every step-th X value gets one.
        float labelWidth = dp(36);
        int step = Math.max(1, (int) Math.ceil(labelWidth / xStep));
        for (int i = 0; i < data.getXVals().size(); i += step) {
            float x = left + i * xStep;
            if (drawVerticalGrid)
                canvas.drawLine(x, top, x, bottom, paint);
            if (drawXLabels) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xLabels.getTextColor());
                boolean first = i == 0, last = i + step >= data.getXVals().size();
                paint.setTextAlign(xLabels.isAvoidFirstLastClippingEnabled() && first ? Paint.Align.LEFT
                        : xLabels.isAvoidFirstLastClippingEnabled() && last ? Paint.Align.RIGHT : Paint.Align.CENTER);
                float y = xLabels.getPosition() == XLabels.XLabelPosition.TOP ? top - dp(4) : bottom + dp(12);
                canvas.drawText(data.getXVals().get(i), x, y, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(gridColor);
            }
        }
        if (drawBorder)
            canvas.drawRect(left, top, right, bottom, paint);

        // Points are always joined by straight segments, whatever cubic settings the dataset was
        // given, unlike the library's curved lines.
        for (LineDataSet set : data.getDataSets()) {
            if (set.getYVals().isEmpty())
                continue;
            int count = set.getYVals().size();
            float[] xs = new float[count], ys = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getYVals().get(i);
                xs[i] = left + e.getXIndex() * xStep;
                ys[i] = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (i == 0)
                    line.moveTo(xs[i], ys[i]);
                else
                    line.lineTo(xs[i], ys[i]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(xs[i], ys[i], dp(set.getCircleSize()), paint);
                }
                if (drawYValues) {
                    paint.setColor(set.getColor());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(yLabels.getFormatter().getFormattedValue(set.getYVals().get(i).getVal()), xs[i], ys[i] - dp(6), paint);
                }
            }
        }
        if (description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - dp(4), paint);
        }
    }
}
