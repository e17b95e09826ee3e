/*
 * Slides a view vertically by animating its bottom margin in RelativeLayout.LayoutParams.
 * Direction 0 shows the view, moving the margin from minus its height up to 0. Any other value
 * hides it, moving the margin from 0 down to minus its height and setting the view GONE at the
 * end. For a height of 200 at time 0.25, sliding in gives -150 and sliding out gives -50.
 */
package happy.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class SlideAnimation extends Animation {
	private View target;
	private int targetHeight;
	private RelativeLayout.LayoutParams layoutParams;
	private int direction;
	
	public SlideAnimation(View anchor,View target,int direction) {
		this.target = target;
		// The height is read only once, here, so the target must already be measured.
		this.targetHeight = this.target.getMeasuredHeight();
		
		this.layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
		this.direction = direction;
		if (this.direction == 0) {
			layoutParams.bottomMargin = -targetHeight;
		}else {
			layoutParams.bottomMargin = 0;
		}
		target.setVisibility(View.VISIBLE);
	}
	
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			if (direction == 0) {
				layoutParams.bottomMargin = -targetHeight + (int) (targetHeight * interpolatedTime);
			}else {
				layoutParams.bottomMargin = -(int) (targetHeight * interpolatedTime);
			}
			target.requestLayout();
		} else {
			if (direction == 0) {
				layoutParams.bottomMargin = 0;
				target.requestLayout();
			}else {
				layoutParams.bottomMargin = -targetHeight;
				target.setVisibility(View.GONE);
				target.requestLayout();
			}
		}
	}
}
