package transformImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * One item on the canvas: a photo (type 0), a sticker (type 1) or a text (type 2), centred at
 * (mCenterX, mCenterY), scaled by mScaleFactor and rotated by mAngle radians.
 */
public class PinchWidget {

	/** Texts are laid out at this size and drawn scaled by mScaleFactor. */
	static final float TEXT_SIZE = 500;
	/** Room around a text, inside its background, at TEXT_SIZE. */
	private static final float TEXT_PADDING = 0.1f * TEXT_SIZE;

	public String text;
	public int type;
	public float mCenterX;
	public float mCenterY;
	public float mScaleFactor = 1;
	public float mAngle;
	/** The first bitmap of the widget. Filters always start from it. */
	public Bitmap mOriginalImage;
	/** A photo's white frame, as a fraction of its width. */
	public float border;
	/** A photo's corner radius, as a fraction of its shorter side. */
	public float corner;
	/** Font file name under assets/fonts/. */
	public String selectedTypeface = "AmaticSC-Regular.ttf";
	public String textColor = "#FF000000";
	public String textBackColor = "#00FFFFFF";

	/** Vertical scale over horizontal scale, kept as the widget is pinched. */
	float mAspect = 1;
	/** Whether a touch can pick the widget. */
	final boolean selectable;

	private final Context context;
	private Bitmap mImage;
	private float mWidth;
	private float mHeight;
	private Typeface typeface;
	private String typefaceName;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	PinchWidget(Context context, Bitmap image, String text, int type, boolean selectable) {
		this.context = context;
		this.text = text;
		this.type = type;
		this.selectable = selectable;
		this.mOriginalImage = image;
		setImage(image);
	}

	public void setImage(Bitmap image) {
		mImage = image;
		if (image != null) {
			mWidth = image.getWidth();
			mHeight = image.getHeight();
		}
	}

	/**
	 * Places the widget. A text is measured again, so that its touch area follows its text, font
	 * and colours while its centre, scale and angle stay.
	 */
	public void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleFactor = scaleX;
		mAspect = scaleX != 0 ? scaleY / scaleX : 1;
		mAngle = angle;
		if (type == 2) {
			textPaint();
			Paint.FontMetrics metrics = paint.getFontMetrics();
			mWidth = paint.measureText(text == null ? "" : text);
			mHeight = metrics.descent - metrics.ascent;
		}
	}

	private void textPaint() {
		if (!selectedTypeface.equals(typefaceName)) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + selectedTypeface);
			typefaceName = selectedTypeface;
		}
		paint.setShader(null);
		paint.setTypeface(typeface);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** What is drawn around the image or text on each side, before scaling: a frame or padding. */
	private float margin() {
		return type == 0 ? border * mWidth : type == 2 ? TEXT_PADDING : 0;
	}

	/** Half the width and height of what is drawn, before scaling. */
	private float halfWidth() {
		return mWidth / 2 + margin();
	}

	private float halfHeight() {
		return mHeight / 2 + margin();
	}

	/** Whether the point, in the view's coordinates, lies on the widget. */
	boolean contains(float x, float y) {
		double dx = x - mCenterX;
		double dy = y - mCenterY;
		double cos = Math.cos(-mAngle);
		double sin = Math.sin(-mAngle);
		double localX = (dx * cos - dy * sin) / mScaleFactor;
		double localY = (dx * sin + dy * cos) / (mScaleFactor * mAspect);
		return Math.abs(localX) <= halfWidth() && Math.abs(localY) <= halfHeight();
	}

	void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate((float) Math.toDegrees(mAngle));
		canvas.scale(mScaleFactor, mScaleFactor * mAspect);
		RectF outer = new RectF(-halfWidth(), -halfHeight(), halfWidth(), halfHeight());
		if (type == 2) {
			textPaint();
			paint.setColor(Color.parseColor(textBackColor));
			canvas.drawRect(outer, paint);
			paint.setColor(Color.parseColor(textColor));
			Paint.FontMetrics metrics = paint.getFontMetrics();
			canvas.drawText(text, 0, -(metrics.ascent + metrics.descent) / 2, paint);
		} else if (mImage != null && type == 0) {
			paint.setShader(null);
			if (border > 0) {
				float r = corner * Math.min(outer.width(), outer.height());
				paint.setColor(Color.WHITE);
				canvas.drawRoundRect(outer, r, r, paint);
			}
			BitmapShader shader = new BitmapShader(mImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			matrix.setTranslate(-mWidth / 2, -mHeight / 2);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			float r = corner * Math.min(mWidth, mHeight);
			canvas.drawRoundRect(new RectF(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2), r, r, paint);
		} else if (mImage != null) {
			paint.setShader(null);
			canvas.drawBitmap(mImage, -mWidth / 2, -mHeight / 2, paint);
		}
		canvas.restore();
	}
}
