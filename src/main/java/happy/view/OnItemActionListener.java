/*
 * Callback for two item actions, each given the view and position.
 */
package happy.view;

import android.view.View;

public interface OnItemActionListener 
{
	void onFirstAction(View view, int position);
	
	void onSecondAction(View view, int position);
	
}
