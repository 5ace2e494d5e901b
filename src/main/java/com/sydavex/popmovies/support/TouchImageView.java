package com.sydavex.popmovies.support;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers and, once larger than the view,
 * dragged. The picture is fitted into the view (whole, centred) when it is set and when the view
 * changes size; the zoom stays between 1 (fitted) and MAX_ZOOM times that size, and the picture
 * never leaves a gap on a side where it is larger than the view (where it is smaller it stays
 * centred). Everything is done through the image matrix (ScaleType.MATRIX).
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /** Scale at which the whole picture fits the view, i.e. zoom 1. */
    private float fitScale = 1f;
    /** Last touch point (centre of the fingers down), for dragging. */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!hasSize()) return true;
                float scale = currentScale();
                float target = scale * detector.getScaleFactor();
                target = Math.max(fitScale * MIN_ZOOM, Math.min(target, fitScale * MAX_ZOOM));
                matrix.postScale(target / scale, target / scale,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                fixTranslation();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The centre of the fingers that stay down: a finger going up is left out, so adding or
        // lifting a finger makes no jump.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        x /= n;
        y /= n;
        if (action == MotionEvent.ACTION_MOVE && hasSize()) {
            matrix.postTranslate(x - lastX, y - lastY);
            fixTranslation();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** True when both the view and the picture have a size the matrix can work with. */
    private boolean hasSize() {
        Drawable d = getDrawable();
        return matrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && viewWidth() > 0 && viewHeight() > 0;
    }

    /** Shows the whole picture, centred, at zoom 1. */
    private void fitImage() {
        if (!hasSize()) return;
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        fitScale = Math.min(viewWidth() / dw, viewHeight() / dh);
        matrix.setScale(fitScale, fitScale);
        fixTranslation();
    }

    /** Keeps the picture over the view where it is larger, centred where it is smaller. */
    private void fixTranslation() {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = v[Matrix.MSCALE_X];
        float dx = clamp(v[Matrix.MTRANS_X], viewWidth(), getDrawable().getIntrinsicWidth() * scale);
        float dy = clamp(v[Matrix.MTRANS_Y], viewHeight(), getDrawable().getIntrinsicHeight() * scale);
        matrix.postTranslate(dx - v[Matrix.MTRANS_X], dy - v[Matrix.MTRANS_Y]);
        setImageMatrix(matrix);
    }

    private static float clamp(float trans, float view, float content) {
        if (content <= view) return (view - content) / 2;
        return Math.max(view - content, Math.min(trans, 0));
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
