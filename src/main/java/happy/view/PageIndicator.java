/*
 * Draws one dot per page, centered in the view, and redraws whenever the page count or the current
 * page changes.
 */
package happy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled in white.
 */
public class PageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int maxPage = 0;
	private int page = 0;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
		// A current page beyond the new count falls back to the first dot.
		if (page >= maxPage) {
			page = 0;
		}
		invalidate();
	}

	public void setPage(int page) {
		this.page = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maxPage <= 0) {
			return;
		}
		float radius = getResources().getDisplayMetrics().density * 3;
		float gap = radius * 4;
		// Centers the row of dots: at density 2 the radius is 6 and the gap 24 pixels, so 3 dots
		// in a 200-pixel-wide view sit at 76, 100 and 124.
		float startX = (getWidth() - gap * (maxPage - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < maxPage; i++) {
			paint.setColor(i == page ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(startX + gap * i, y, radius, paint);
		}
	}
}
