/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer: how one series (one pie slice) is drawn, so
 * the app's code runs without the real library.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean displayChartValues;
    private boolean highlighted;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    /**
     * A highlighted pie slice is drawn pulled out of the pie at the next drawing.
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
