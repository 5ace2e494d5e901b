/*
 * Stand-in for AChartEngine's GraphicalView: a plain View drawing a pie chart, one slice per value
 * of the series, sized by its share of the total and coloured by its renderer, with its label
 * beside it; it remembers the last touch-down to tell which slice was touched. Lets the app's
 * code run without the real library.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {

    private final CategorySeries dataset;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The pie's centre and radius at the last drawing. */
    private float centreX, centreY, radius;
    private float downX, downY;
    private boolean touched;

    GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect area = new Rect(0, 0, getWidth(), getHeight());
        if (!renderer.isInScroll()) {
            canvas.getClipBounds(area);
        }
        int[] margins = renderer.getMargins();
        float left = area.left + margins[1];
        float top = area.top + margins[0];
        float right = area.right - margins[3];
        float bottom = area.bottom - margins[2];
        centreX = (left + right) / 2;
        centreY = (top + bottom) / 2;
        // A third of the smaller side leaves room for the labels around the pie.
        radius = Math.max(0, Math.min(right - left, bottom - top) / 3);

        double total = total();
        if (total <= 0) {
            return;
        }
        paint.setTextSize(renderer.getLabelsTextSize());
        float angle = renderer.getStartAngle();
        for (int i = 0; i < dataset.getItemCount(); i++) {
            float sweep = (float) (Math.max(0, dataset.getValue(i)) / total * 360);
            SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i);
            double middle = Math.toRadians(angle + sweep / 2);
            float shift = slice.isHighlighted() ? radius / 10 : 0;
            float x = centreX + (float) Math.cos(middle) * shift;
            float y = centreY + (float) Math.sin(middle) * shift;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(slice.getColor());
            canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), angle, sweep, true, paint);
            if (sweep > 0) {
                String label = dataset.getCategory(i);
                if (slice.isDisplayChartValues()) {
                    label += ": " + format(dataset.getValue(i));
                }
                float lx = centreX + (float) Math.cos(middle) * radius * 1.15f;
                float ly = centreY + (float) Math.sin(middle) * radius * 1.15f;
                // Labels on the right start at the pie's edge, those on the left end there; both
                // are kept inside the chart's area.
                float width = paint.measureText(label);
                lx = Math.cos(middle) >= 0 ? Math.min(lx, right - width) : Math.max(lx - width, left);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(label, Math.max(lx, left), ly + paint.getTextSize() / 3, paint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            touched = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The slice under the last touch-down, with its index and value; null when clicks are not
     * enabled, nothing was touched yet or the touch fell outside the pie (beyond its edge plus the
     * selectable buffer).
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        if (!renderer.isClickEnabled() || !touched || total <= 0) {
            return null;
        }
        float dx = downX - centreX, dy = downY - centreY;
        if (Math.hypot(dx, dy) > radius + renderer.getSelectableBuffer()) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
        angle = (angle % 360 + 360) % 360;
        double end = 0;
        for (int i = 0; i < dataset.getItemCount(); i++) {
            end += Math.max(0, dataset.getValue(i)) / total * 360;
            if (angle < end) {
                return new SeriesSelection(i, dataset.getValue(i));
            }
        }
        return null;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < dataset.getItemCount(); i++) {
            total += Math.max(0, dataset.getValue(i));
        }
        return total;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
