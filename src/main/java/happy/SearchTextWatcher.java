/*
 * Re-runs the slide menu's user filter with the trimmed search text each time the search field
 * becomes empty. onTextChanged saves the text, and afterTextChanged, called next, checks it.
 */
package happy;

import android.text.Editable;
import android.text.TextWatcher;

import happy.view.SlideMenu;

class SearchTextWatcher implements TextWatcher {
   private CharSequence lastText;
   final ChatRoom room;

   SearchTextWatcher(ChatRoom room) {
      this.room = room;
   }

   @Override
   public void afterTextChanged(Editable editable) {
      // Typing non-empty text does not trigger filtering here. A null slideMenu skips the filter.
      if(this.lastText.length() == 0 && this.room.slideMenu != null) {
         SlideMenu menu = this.room.slideMenu;
         String keyword = this.room.bulletInput2.getText().toString().trim();
         menu.filterUsers(keyword);
      }

   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      this.lastText = text;
   }
}
