package pridatix.india.independenceday2018.status.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the full-screen viewer. The image starts fitted and centred; two fingers zoom it
 * between 1x and MAX_ZOOM, and one finger pans it while zoomed. The image is never dragged off its
 * edges, and a side smaller than the view stays centred.
 */
public class PhotosZoomClass extends AppCompatImageView {
    public static final float MAX_ZOOM = 4f;
    public final Matrix zoomMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    // Zoom relative to the fitted image, 1 when fitted.
    public float zoom = 1f;
    public float lastX, lastY;

    public PhotosZoomClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the total zoom stays within 1x..MAX_ZOOM.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        fitImage();
    }

    /**
     * Each new image (Glide sets the placeholder and then the loaded one) starts fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, as FIT_CENTER would, and resets the zoom.
     */
    public void fitImage() {
        // Called from the super constructor through setImageDrawable, before the fields are set.
        if (zoomMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        zoom = 1f;
        zoomMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            zoomMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(zoomMatrix);
    }

    /**
     * Moves the image back so no gap shows at an edge, and centres a side smaller than the view.
     */
    public void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(rect);
        zoomMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(zoomMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from a finger that stays down.
                int other = index == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }
}
