/*
 * Shows a bitmap given through setSrcBitmap under a matrix built from two parts. The base matrix
 * fits the whole picture inside the view, and the supplementary matrix holds the user's zoom and
 * pan. A pinch scales the supplementary matrix about the fingers' focus, and a one-finger drag
 * moves it while zoomed. apply combines both matrices, clamps the result to the view edges and
 * installs it.
 */
package cn.weldabex.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable picture: fitted to the view, pinch to zoom (1x to 4x), drag to move when zoomed.
 */
public class ImageViewTouch extends ImageView {

	/**
	 * Measured relative to the fitted size; the minimum is 1, meaning the whole picture is
	 * visible.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	private float mLastX, mLastY;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the step so that scale times factor stays between 1 and 4. Example: at
				// scale 3.5, a pinch factor of 1.5 is cut to 4/3.5, about 1.143, which lands
				// exactly on 4.
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	public void setSrcBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		// Resetting before fit makes every new picture start unzoomed and centred.
		mSuppMatrix.reset();
		fit();
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Reading only the X scale is enough, because this class only ever scales uniformly and
		// translates.
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		// Before layout the width is 0; onSizeChanged calls fit again once the size is known.
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		mBaseMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	/** Keeps the picture over the view (or centred when smaller) and shows it. */
	private void apply() {
		if (mBitmap == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mDrawMatrix.mapRect(r);
		// Centres the picture when it is narrower than the view. Otherwise it removes any gap at
		// an edge. Example: with left at 20 and right beyond the view, dx is -20, which pulls the
		// left edge back to 0.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		// The correction goes into the supplementary matrix as well, so the next gesture starts
		// from the clamped position.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > 1f) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				apply();
			}
			break;
		default:
			break;
		}
		// The position is recorded on every event, including the down, so the first move's delta
		// starts from where the finger landed.
		mLastX = event.getX();
		mLastY = event.getY();
		// Let the ViewPager page on while the picture is not zoomed.
		getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		// Returns true to keep receiving the rest of the gesture, even while unzoomed.
		return true;
	}
}
