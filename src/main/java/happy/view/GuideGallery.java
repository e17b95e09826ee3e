package happy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Banner gallery that moves on to the next picture every few seconds while it is on screen.
 * release() stops the moving; the screens call it when their view goes away.
 */
public class GuideGallery extends Gallery {

	private static final long INTERVAL = 5000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean released = false;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (released) {
				return;
			}
			if (getAdapter() != null && getCount() > 1) {
				int position = getSelectedItemPosition() + 1;
				if (position >= getCount()) {
					position = 0;
				}
				setSelection(position, true);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!released) {
			handler.postDelayed(next, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	public void release() {
		released = true;
		handler.removeCallbacks(next);
	}
}
