/*
 * Stand-in for AChartEngine's DefaultRenderer: how a whole chart is drawn and touched, with one
 * SimpleSeriesRenderer per pie slice, so the app's code runs without the real library.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private boolean clickEnabled;
    private int selectableBuffer = 15;
    private boolean inScroll;
    private float labelsTextSize = 10;
    private int labelsColor = Color.LTGRAY;
    private int[] margins = new int[]{20, 30, 10, 20};
    private float startAngle;
    // The stand-in never pans and draws no legend; these two are only kept.
    private boolean panEnabled = true;
    private boolean showLegend = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    /**
     * Only with clicks enabled does the chart tell which slice was touched.
     */
    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    /**
     * How many pixels beyond the pie's edge a touch still selects a slice.
     */
    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    /**
     * In a scroll view the chart fills the view's own size rather than the canvas clip.
     */
    public boolean isInScroll() {
        return inScroll;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    /**
     * Margins in pixels: top, left, bottom, right.
     */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }
}
