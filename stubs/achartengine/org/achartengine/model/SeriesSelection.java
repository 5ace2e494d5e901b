/*
 * Stand-in for AChartEngine's SeriesSelection: which point (pie slice) a touch fell on and its
 * value, so the app's code runs without the real library.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int pointIndex;
    private final double value;

    public SeriesSelection(int pointIndex, double value) {
        this.pointIndex = pointIndex;
        this.value = value;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}
