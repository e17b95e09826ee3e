/*
 * Makes the adapter view visible whenever an item in it is selected (visibility 0 is VISIBLE).
 * When nothing is selected, it changes nothing.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class ShowOnSelectListener implements AdapterView.OnItemSelectedListener {
   final ChatRoom room;

   ShowOnSelectListener(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void onItemSelected(AdapterView parent, View view, int position, long id) {
      parent.setVisibility(0);
   }

   @Override
   public void onNothingSelected(AdapterView parent) {
   }
}
