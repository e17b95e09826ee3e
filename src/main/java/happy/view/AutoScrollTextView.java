package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Marquee line for room notices: pieces of text, each in its own colour and size, move from the
 * right edge to the left for the given number of laps, after which the view hides itself. A
 * picture given to initWithImage goes in front of the text.
 */
public class AutoScrollTextView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] words;
	private int[] colors;
	private int[] sizes;
	private float textWidth;
	private float viewWidth;
	private float x;
	private float speed = 1.0f;
	private int laps = 1;
	private int lapsDone;
	private boolean initComplete = false;
	public boolean isScrolling = false;
	private Bitmap image;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!isScrolling) {
				return;
			}
			x -= speed;
			if (x < -textWidth) {
				lapsDone++;
				if (lapsDone >= laps) {
					isScrolling = false;
					setVisibility(View.GONE);
					return;
				}
				x = viewWidth;
			}
			invalidate();
			postDelayed(this, 10);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The room sets the background's alpha, so the bar needs one if its layout gives none.
		if (getBackground() == null) {
			setBackgroundColor(0xFFFFFFFF);
		}
	}

	/**
	 * words[i] is drawn in colors[i] at sizes[i] (scaled pixels). The three arrays must be of the
	 * same length, else the view stays uninitialised.
	 */
	public void initWithImage(WindowManager windowManager, Bitmap image, String[] words, int[] colors, int[] sizes) {
		init(windowManager, words, colors, sizes);
		this.image = image;
		textWidth += image.getWidth();
	}

	public void init(WindowManager windowManager, String[] words, int[] colors, int[] sizes) {
		initComplete = false;
		image = null;
		if (words == null || colors == null || sizes == null || words.length != colors.length
				|| words.length != sizes.length) {
			return;
		}
		this.words = words;
		this.colors = colors;
		this.sizes = sizes;
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		viewWidth = getWidth() > 0 ? getWidth() : metrics.widthPixels;
		textWidth = 0;
		for (int i = 0; i < words.length; i++) {
			paint.setTextSize(sizes[i] * metrics.scaledDensity);
			textWidth += paint.measureText(words[i] == null ? "" : words[i]);
		}
		x = viewWidth;
		initComplete = true;
	}

	public boolean getInitComplete() {
		return initComplete;
	}

	public void setLap(int laps) {
		this.laps = laps;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void startScroll() {
		if (!initComplete) {
			return;
		}
		lapsDone = 0;
		x = viewWidth;
		isScrolling = true;
		removeCallbacks(tick);
		post(tick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!initComplete) {
			super.onDraw(canvas);
			return;
		}
		float density = getResources().getDisplayMetrics().scaledDensity;
		float left = x;
		if (image != null) {
			canvas.drawBitmap(image, left, (getHeight() - image.getHeight()) / 2f, paint);
			left += image.getWidth();
		}
		for (int i = 0; i < words.length; i++) {
			String word = words[i] == null ? "" : words[i];
			paint.setColor(colors[i]);
			paint.setTextSize(sizes[i] * density);
			float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(word, left, baseline, paint);
			left += paint.measureText(word);
		}
	}
}
