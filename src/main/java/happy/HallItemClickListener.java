/*
 * Selects an area in the hall's area list. It stores the position in areaNum, marks that row
 * selected and redraws the adapter. It then loads channels for the adapter's item id at that
 * position.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class HallItemClickListener implements AdapterView.OnItemClickListener {
   final HallFragment fragment;

   HallItemClickListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      this.fragment.areaNum = position;
      HallFragment.areaAdapter.setSelected(position);
      HallFragment.areaAdapter.notifyDataSetChanged();
      long areaId = HallFragment.areaAdapter.getItemId(position);
      this.fragment.loadChannel(false, areaId);
   }
}
