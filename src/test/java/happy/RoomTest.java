package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import happy.application.AppStatus;
import happy.db.ChatDatabase;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	@Rule public ServerRule server = new ServerRule();

	/** A second launch, the hall tab, the room at position in the hot category: the ChatRoom once it is in. */
	AppRun enter(int position) {
		RuntimeEnvironment.getApplication().getSharedPreferences("happy88Properties", Context.MODE_PRIVATE)
				.edit().putInt("LocalVersion", 1).commit();
		AppRun app = new AppRun().start(Start.class, null);
		app.run(20000, () -> app.current instanceof MainActivity && ((GridView) app.current.findViewById(R.id.channel_list)).getCount() > 0);
		((TabHost) app.current.findViewById(R.id.Tabs)).getTabWidget().getChildTabViewAt(1).performClick();
		app.run(300);
		GridView grid = (GridView) app.current.findViewById(R.id.channel_list);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		app.run(20000, () -> app.current instanceof ChatRoom && ((ChatRoom) app.current).connection != null);
		return app;
	}

	static String text(AppRun app, int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	/** J54: the room's name, the user list with oneself, the visit recorded, the guide on the first visit. */
	@Test
	public void enterRoom() {
		AppRun app = enter(1);
		app.run(10000, () -> ((ListView) app.current.findViewById(R.id.anchor_list)).getCount() > 0);
		assertEquals("音乐之声", text(app, R.id.channel_name_edit));
		assertEquals(1, ((ListView) app.current.findViewById(R.id.anchor_list)).getCount());
		ChatDatabase db = new ChatDatabase(app.current).open();
		assertEquals("音乐之声", db.queryFavoriteRooms(AppStatus.appIndex, 20, 2).get(0).getRoomName());
		db.close();
		View guide = app.current.findViewById(R.id.player_layout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		app.current.findViewById(R.id.player_img_view).performClick();
		assertEquals(View.GONE, guide.getVisibility());
	}
}
