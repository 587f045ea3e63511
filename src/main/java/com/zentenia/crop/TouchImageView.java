/*
 * Crop view that draws a thumbnail through an image matrix made of three parts: the orientation
 * matrix of turns and mirrors, a uniform scale, and a translation tx, ty in view pixels. fit
 * derives the frame from the view size and ratio and resets scale and position. update clamps them
 * so the picture covers the frame, then applies the matrix. Gestures change the scale or tx and ty
 * and call update. getFramedArea gives the frame as shares of the oriented picture, which CropTask
 * applies to the full file.
 */
package com.zentenia.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.zentenia.core.Utils;

/**
 * Shows a picture behind a crop frame of a given width/height ratio. The picture moves and zooms by
 * touch but always covers the frame; it turns by 90 degrees and mirrors. CropTask applies the same
 * to the full-size file.
 */
public class TouchImageView extends ImageView {

	private final Paint shade = new Paint();
	private final Paint border = new Paint();
	/** Rotations and mirrors, in the order given, about the picture's centre. */
	private final Matrix orientation = new Matrix();
	private final RectF frame = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	/**
	 * Frame width over height; rotate inverts it.
	 */
	private float ratio = 1;
	/**
	 * Scale and top-left corner (tx, ty) of the oriented picture in view pixels, kept in range by
	 * update.
	 */
	private float scale;
	private float tx;
	private float ty;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		shade.setColor(0x99000000);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = detector.getScaleFactor();
				// Zooms about the gesture's focus so the content under the fingers stays put: with
				// focus 100, tx 0 and factor 2, tx becomes -100 and the content at x 100 stays at
				// 100.
				tx = detector.getFocusX() - (detector.getFocusX() - tx) * f;
				ty = detector.getFocusY() - (detector.getFocusY() - ty) * f;
				scale *= f;
				update();
				return true;
			}
		});
	}

	/** Shows the picture in the file, fitted to the container, behind a frame of ratio width/height. */
	public void setBitmap(String path, Container container, float ratio) {
		// Frees the previous bitmap and clears any turns before loading the new one.
		release();
		this.ratio = ratio;
		orientation.reset();
		// Reads the container's current size, so this is called once the container has been laid
		// out.
		int size = Math.max(container.getWidth(), container.getHeight());
		bitmap = path == null ? null : Utils.getThumbnailFromPath(path, size, size);
		setImageBitmap(bitmap);
		fit();
	}

	/** Turns the picture and the frame by 90 degrees. */
	public void rotate() {
		// A 4:3 frame (1.333) becomes 3:4 (0.75) as the picture turns.
		ratio = 1 / ratio;
		rotateOnlyBitmap();
	}

	/** Turns the picture by 90 degrees; the frame keeps its shape. */
	public void rotateOnlyBitmap() {
		// postRotate applies after earlier turns and mirrors, so the order of calls changes the
		// result.
		orientation.postRotate(90);
		fit();
	}

	/** Turns the picture upside down. */
	public void mirrorV() {
		orientation.postScale(1, -1);
		fit();
	}

	/** Turns the picture left to right. */
	public void mirrorH() {
		orientation.postScale(-1, 1);
		fit();
	}

	public void release() {
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** Maps a w x h picture onto its turned and mirrored self, with its corner at 0,0. */
	Matrix getOrientation(int w, int h) {
		Matrix m = new Matrix();
		// Centring first makes turns and mirrors pivot about the picture's middle; mapping the
		// bounds finds where the turned picture lands, and the last translate moves its corner
		// back to 0,0. A 400x300 picture turned 90 degrees spans -150..150 by -200..200 and is
		// shifted by 150, 200 to 0..300 by 0..400.
		m.setTranslate(-w / 2f, -h / 2f);
		m.postConcat(orientation);
		RectF bounds = new RectF(0, 0, w, h);
		m.mapRect(bounds);
		m.postTranslate(-bounds.left, -bounds.top);
		return m;
	}

	/** The framed part of the turned and mirrored picture, as shares of its width and height. */
	RectF getFramedArea() {
		RectF oriented = orientedSize();
		// Inverts the display transform at each frame edge: a view x maps to (x - tx) / scale in
		// oriented pixels, and dividing by the oriented width gives a share.
		return new RectF((frame.left - tx) / scale / oriented.width(), (frame.top - ty) / scale / oriented.height(),
				(frame.right - tx) / scale / oriented.width(), (frame.bottom - ty) / scale / oriented.height());
	}

	private RectF orientedSize() {
		// Sizes come from the displayed thumbnail, not the file; working in shares makes the two
		// interchangeable.
		RectF size = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getOrientation(bitmap.getWidth(), bitmap.getHeight()).mapRect(size);
		return size;
	}

	/** The largest frame of the ratio inside the view, and the picture just covering it. */
	private void fit() {
		// The margin, 5% of the shorter side, leaves shade visible around the frame; before layout
		// w and h are not positive, and fit waits for onSizeChanged.
		float margin = Math.min(getWidth(), getHeight()) * 0.05f;
		float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// The frame takes the full width unless that makes it too tall: in 1000x600 of free space
		// with ratio 1, fw = min(1000, 600) = 600.
		float fw = Math.min(w, h * ratio), fh = fw / ratio;
		frame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
		RectF oriented = orientedSize();
		// Taking the larger of the two scales makes the picture cover the frame in both
		// directions, cropping the longer side.
		scale = Math.max(fw / oriented.width(), fh / oriented.height());
		tx = frame.centerX() - oriented.width() * scale / 2;
		ty = frame.centerY() - oriented.height() * scale / 2;
		update();
	}

	/** Keeps the frame covered, then shows the picture where it stands. */
	private void update() {
		RectF oriented = orientedSize();
		// Zooming out stops at the covering scale; tx is then held between frame.right minus the
		// scaled width and frame.left, so no picture edge enters the frame.
		scale = Math.max(scale, Math.max(frame.width() / oriented.width(), frame.height() / oriented.height()));
		tx = Math.min(frame.left, Math.max(frame.right - oriented.width() * scale, tx));
		ty = Math.min(frame.top, Math.max(frame.bottom - oriented.height() * scale, ty));
		Matrix m = getOrientation(bitmap.getWidth(), bitmap.getHeight());
		m.postScale(scale, scale);
		m.postTranslate(tx, ty);
		setImageMatrix(m);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		// A one-finger move pans by the change since the last event; during a pinch only the
		// detector moves the picture.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !scaleDetector.isInProgress()) {
			tx += event.getX() - lastX;
			ty += event.getY() - lastY;
			update();
		}
		// The position is stored on every event, including down, so the first move does not jump.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !frame.isEmpty()) {
			Path outside = new Path();
			// EVEN_ODD makes the frame a hole in the full-view rectangle, so only the area outside
			// it is shaded.
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			outside.addRect(frame, Path.Direction.CW);
			canvas.drawPath(outside, shade);
			canvas.drawRect(frame, border);
		}
	}
}
