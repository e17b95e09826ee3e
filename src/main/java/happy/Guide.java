/*
 * Runs a three-page welcome guide in a ViewPager, with a row of dot images marking the current
 * page. onCreate builds the pages and adapter before sizing the dot array from the page list, so
 * that order must hold. Each page selection moves the marker, and the current dot is the disabled
 * one.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import happy.view.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity  implements OnPageChangeListener{

	private ViewPager viewPager;
	private GuideAdapter pagerAdapter;
	
	private List pages;
	
	private int currentPage;

	private ImageView[] dots;
	
	private void initPages(){
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		pages = new ArrayList();
		
		pages.add(inflater.inflate(R.layout.welcome_leadpage1, null));
		pages.add(inflater.inflate(R.layout.welcome_leadpage2, null));
		pages.add(inflater.inflate(R.layout.welcome_leadpage3, null));
		
		pagerAdapter = new GuideAdapter(pages, this);
		
		viewPager = (ViewPager)findViewById(R.id.welcome_viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
	}
	
	private void setCurrentDot(int position) {
		// Ignores positions outside the page list or equal to the current page. For example,
		// moving from 0 to 2 disables dots[2], re-enables dots[0] and sets currentPage to 2.
		if (position < 0 || position > pages.size() - 1
				|| currentPage == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentPage].setEnabled(true);

		currentPage = position;
	}
	private void initDots(){
		LinearLayout ll = (LinearLayout) findViewById(R.id.welcome_ll);

		dots = new ImageView[pages.size()];

		for (int i = 0; i < dots.length; i++) {
			// The layout row must hold at least one child per page, taken in page order.
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
		}

		currentPage = 0;
		dots[currentPage].setEnabled(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		initPages();
		
		initDots();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position); 
	}
}
