// Stand-in for the bar chart of a charting library that no registry serves here: a small working replacement.
package app.blockpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Draws one bar per entry in its colour, scaled to the largest value, with the largest value as
 * the right axis label; without data it draws the no-data text.
 */
public class BarChartView extends View {

    private final Legend legend = new Legend();
    private final YAxisSettings axisLeft = new YAxisSettings();
    private final YAxisSettings axisRight = new YAxisSettings();
    private final XAxisSettings xAxis = new XAxisSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "";
    private String description;
    private boolean drawGridBackground = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = true;
    private boolean drawBarShadow;
    private boolean touchEnabled = true;

    public BarChartView(Context context) {
        super(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: onDraw never reads this flag or the zoom, shadow and description settings
     * below, while the library's chart uses them when it draws and when it handles touch.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxisSettings getAxisLeft() {
        return axisLeft;
    }

    public YAxisSettings getAxisRight() {
        return axisRight;
    }

    public XAxisSettings getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet.entries.isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float max = axisLeft.axisMinimum;
        for (BarEntry entry : data.dataSet.entries) {
            max = Math.max(max, entry.value);
        }
        int count = data.dataSet.entries.size();
        float slot = (float) getWidth() / count;
        float range = max - axisLeft.axisMinimum;
        List<Integer> colors = data.dataSet.colors;
        for (BarEntry entry : data.dataSet.entries) {
            paint.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(entry.index % colors.size()));
            float height = range <= 0 ? 0 : (entry.value - axisLeft.axisMinimum) / range * getHeight();
            float left = entry.index * slot;
            canvas.drawRect(left + slot * 0.1f, getHeight() - height, left + slot * 0.9f, getHeight(), paint);
        }
        if (axisRight.drawLabels && axisRight.valueFormatter != null) {
            paint.setColor(axisRight.textColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisRight.valueFormatter.getFormattedValue(max), getWidth(), paint.getTextSize(), paint);
        }
    }
}
