/*
 * Backs a chat list view whose rows are VoiceInfo messages, choosing one of six row layouts from
 * the sender and the message type, and filling in text, voice and image rows. Three lists share
 * the data: items holds every message, myItems holds those sent to or by the current user, and
 * visibleItems points at one of the two depending on filterMine. getCount, getItem and getView
 * read only visibleItems, so each mutator reassigns it and calls notifyDataSetChanged.
 * getItemViewType also stores the sender id in the userRole field, which bindView reads
 * afterwards, so the two must run for the same position in that order. Row taps become Handler
 * messages, and when displayMode is not 1 the expand state in currentPosition, expandedView,
 * expandedPositions and measuredHeights controls whether each row's content view is shown.
 */
package happy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.SharePopupWindow;

import happy.R;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.IconInfo;
import happy.model.VoiceInfo;
import happy.net.ChatEvent;
import happy.task.CallbackProgressTask;
import happy.util.AdapterCallback;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * userId is fixed at construction from AppStatus.appIndex, while ownerId can be replaced through
 * setOwnerId; row labels compare each sender id against both of them and against ownerRole.
 */
@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter {
	/**
	 * Receives taps on a row that is already expanded, with that row's content view and its
	 * position; every dispatchClick call in this class passes action 0, so only onFirstAction is
	 * reached from here.
	 */
	public interface OnItemActionListener {
		public void onFirstAction(View view, int positon);
		public void onSecondAction(View view, int positon);
	}

	/**
	 * Null until addItem, addItems, setItems or setFilterMine assigns it, and getCount treats null
	 * as an empty list; it points at items or myItems themselves rather than at a copy.
	 */
	List visibleItems;
	/**
	 * Public and replaceable: setItems with style 1 makes this field the caller's own list object.
	 */
	public List items = new ArrayList();
	/**
	 * Holds the messages whose toUserId or fromUserId equals userId, kept in arrival order;
	 * addItems re-sorts items but not this list.
	 */
	List myItems = new ArrayList();

	private boolean filterMine = false;
	/**
	 * Content-view height per list position, stored the first time bindItem sees that position.
	 * The key is the position, not the message, so after items are inserted or removed an entry
	 * belongs to whatever message now sits there.
	 */
	private final SparseIntArray measuredHeights = new SparseIntArray(10);
	protected com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions, imageOptions;
	/**
	 * Holds the row code 0 to 5 that getItemViewType last computed; getView and bindView both
	 * overwrite it.
	 */
	private int viewType = 0;
	String userId;
	private String ownerId;
	String mediaUrl;
	/**
	 * Holds the fromUserId of the last position passed to getItemViewType, not a role value.
	 */
	private String userRole;

	String roomId;
	private String roomName;
	SharePopupWindow sharePopup = null;
	/**
	 * -1 means no row is selected; bindView runs the loading animation only on the voice row whose
	 * position equals this value.
	 */
	int selectedPosition = -1;
	public String tip1, tip2;
	Activity activity;
	Bitmap placeholder = null;
	ChatDatabase database = null;
	Dialog dialog;
	/**
	 * With value 1, getView skips bindItem and its expand handling; with value 0, unheard voice
	 * rows from others show timeText.
	 */
	int displayMode;
	/**
	 * Compared as a string with sender ids, so a sender whose id equals String.valueOf(ownerRole)
	 * is labelled like the owner.
	 */
	public int ownerRole;
	private OnItemActionListener clickListener;
	/**
	 * A set bit means setExpandVisibility shows the content view at that position; a clear bit
	 * hides it.
	 */
	BitSet expandedPositions = new BitSet();
	/**
	 * Position of the row that was last expanded, or -1 when none has been.
	 */
	int currentPosition = -1;
	/**
	 * Content view of the expanded row; bindItem drops it when a recycled view is rebound to
	 * another position.
	 */
	View expandedView = null;
	/**
	 * While false, ItemClickListener2 starts the slide animation on any tap on a row that is not
	 * the expanded one.
	 */
	private boolean animateItems;
	/**
	 * Duration in milliseconds given to each SlideAnimation through getAnimDuration.
	 */
	private int animDuration = 230;
	String bicerUrl;
	String bicerTheme;
	ViewGroup parentView;
	private int voteCount;
	int voteState;
	public String vote1;
	public String vote2;
	public String voteTime;
	public String enableTxt;
	CallbackProgressTask progressTask;
	Handler handler;
	FixImageView imageView;
	private AnimationDrawable frameAnimation;
	ProgressBar progressBar;
	/**
	 * Read once in the constructor; the bubble limits below and the one-third widths in getView
	 * come from it.
	 */
	private int screenWidth;
	private int minBubbleWidth;
	private int maxBubbleWidth;
	private WindowManager windowManager;
	AdapterCallback callback;
	/**
	 * setVoteState and setVoteCount write to this holder, so it must be set before either of them
	 * runs.
	 */
	ItemViewHolder holder;
	/**
	 * Shared instance of Universal Image Loader; it loads avatars and image thumbnails into the
	 * row views.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * Handles a tap on a voice bubble. At tap time it reads the item at its position in
	 * visibleItems, so if the list changed after the row was bound, it acts on whatever item sits
	 * there now.
	 */
	class ItemClickListener implements View.OnClickListener {
		private int position;
		private ItemViewHolder holder;

		public ItemClickListener(int position, ItemViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			VoiceInfo info = (VoiceInfo) visibleItems.get(position);
			// Only idle items (playState -1) are sent on, and only when the current user sent them
			// or they were already heard; the Handler gets message 1238 with the item as obj.
			if (info.playState == -1) {
				if (info.fromUserId.equals(userId)
						|| info.listened) {
					Message msg = handler.obtainMessage(1238);
					msg.obj = info;
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Sorts by msgId in ascending order, read as an int, so "9" comes before "10"; a msgId that is
	 * not a plain number throws NumberFormatException.
	 */
	class IndexComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			String t1 = ((VoiceInfo) o1).getMsgId();
			String t2 = ((VoiceInfo) o2).getMsgId();
			Integer i1 = Integer.parseInt(t1);
			Integer i2 = Integer.parseInt(t2);
			return i1.compareTo(i2);
		}

	}

	/**
	 * Click handler for the whole row when expand handling is on, keeping the holder, position and
	 * row view it was bound with.
	 */
	class ItemClickListener2 implements View.OnClickListener {
		private View view;
		private ItemViewHolder holder;
		private int position;

		public ItemClickListener2(ItemViewHolder holder, int position,
				View view) {
			this.holder = holder;
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			int holderPos = position;
			// A tap on the row that is already expanded is passed to the listener as action 0
			// instead of being animated again.
			if (holder.contentView == expandedView) {
				dispatchClick(0, holder.contentView, holderPos);
				return;
			}
			if (holder.contentView == null) {
				return;
			}
			// An animation starts when animations are off, when this position's bit is set, or
			// when no bit is set and nothing was expanded yet; with animateItems false the first
			// test alone is true, so every tap animates.
			if (!animateItems
					|| expandedPositions.get(holderPos)
					|| (animateItems && expandedPositions.isEmpty() && currentPosition == -1)) {

				currentPosition = holderPos;
				startItemAnimation(view, holder.contentView, holderPos);
				expandedView = holder.contentView;

			}

		}

	}

	/**
	 * Does nothing without a listener, and action codes other than 0 and 1 are ignored.
	 */
	void dispatchClick(int action, View item, int position) {
		if (clickListener != null) {
			if (action == 0) {
				clickListener.onFirstAction(item, position);
			} else if (action == 1) {
				clickListener.onSecondAction(item, position);
			}
		}
	}

	/**
	 * Brings the expand state in line with a view that may be recycled, records the content height
	 * once per position, applies visibility, and attaches a new click handler on every bind.
	 */
	private void bindItem(int position, View view, ItemViewHolder itemHolder) {
		// A recycled view that was expanded for another position must not stay marked, or a tap on
		// its new row would count as a tap on the expanded row.
		if (itemHolder.contentView == expandedView && position != currentPosition) {
			expandedView = null;
		}

		if (position == currentPosition) {
			expandedView = itemHolder.contentView;
		}

		// Both branches apply visibility; only the first stores a height, so the value kept is
		// whatever the content view reported the first time this position was bound.
		if (measuredHeights.get(position, -1) == -1) {
			measuredHeights.put(position, itemHolder.contentView.getMeasuredHeight());
			setExpandVisibility(view, itemHolder.contentView, position);
		} else {
			setExpandVisibility(view, itemHolder.contentView, position);
		}

		view.setOnClickListener(new happy.view.ItemClickListener2(this, itemHolder, position, view));

	}

	/**
	 * clearAnimation acts on View animations; a frame animation set as the image drawable by
	 * startLoadingAnimation stops showing only when the image is replaced or the view is hidden.
	 */
	private void stopAnimation(View selectedView) {
		selectedView.clearAnimation();
	}

	/**
	 * Picks the frame animation from the sender stored in userRole: one for the current user, one
	 * for the owner, one for everyone else. The cast to AnimationDrawable requires each of those
	 * resources to be an animation list, and the started drawable is kept in frameAnimation.
	 */
	private void startLoadingAnimation(final View selectedView, ItemViewHolder holder) {
		holder.avatarImage.setImageDrawable(null);

		if (userRole.equals(userId)) {
			holder.avatarImage.setImageResource(R.anim.loading_self);
		} else if (userRole.equals(ownerId)) {
			holder.avatarImage.setImageResource(R.anim.loading_owner);
		} else {
			holder.avatarImage.setImageResource(R.anim.loading_other);
		}

		frameAnimation = (AnimationDrawable) holder.avatarImage.getDrawable();
		frameAnimation.start();

	}

	/**
	 * Expanded positions get a bottom margin of 0; the others are hidden with a negative margin
	 * equal to their stored height, for example a stored height of 120 gives a margin of -120. A
	 * position with no stored height gets 0, since SparseIntArray.get returns 0 for a missing key.
	 * The content view's layout params must be RelativeLayout.LayoutParams, or the cast throws.
	 */
	private void setExpandVisibility(View view, View contentView, int position) {
		final RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		if (expandedPositions.get(position)) {
			contentView.setVisibility(View.VISIBLE);
			contentLayoutParams.bottomMargin = 0;
		} else {
			contentView.setVisibility(View.GONE);
			contentLayoutParams.bottomMargin = 0 - measuredHeights.get(position);
		}
	}

	/**
	 * Runs a SlideAnimation on the content view for animDuration milliseconds, and attaches the
	 * listener only when animateItems is on.
	 */
	final void startItemAnimation(View selectedView, View view, final int position) {
		Animation animation = new SlideAnimation(selectedView, view, position);
		animation.setDuration(getAnimDuration());
		if (animateItems) {
			animation.setAnimationListener(new ScrollAfterAnimationListener(position, view));
		}

		view.startAnimation(animation);
	}

	private class ScrollAfterAnimationListener implements Animation.AnimationListener {
		private final int position;
		private View view;

		private ScrollAfterAnimationListener(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Counts all of items whatever the filter, unlike getCount, which counts only visibleItems.
	 */
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Bubble bounds come from the screen width: on a 1080-pixel screen, minBubbleWidth is 216 and
	 * maxBubbleWidth is 648. avatarOptions clears the target view before loading, while
	 * imageOptions keeps the old picture until the new one arrives; both cache in memory and on
	 * disk and decode to RGB_565.
	 */
	public ChatAdapter(Activity activity, String ownerId, String roomId,
			String roomName, Handler handler, AdapterCallback callback,
			int displayMode, int ownerRole) {
		this.activity = activity;
		this.ownerId = ownerId;

		this.userId = String.valueOf(AppStatus.appIndex);
		this.roomId = roomId;
		this.roomName = roomName;
		this.handler = handler;
		this.displayMode = displayMode;
		this.ownerRole = ownerRole;
		database = new ChatDatabase(this.activity);
		windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		minBubbleWidth = screenWidth * 1 / 5;
		maxBubbleWidth = screenWidth * 3 / 5;
		this.callback = callback;

		avatarOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	/**
	 * Indexes into items, not visibleItems, so with the filter on the position must still be one
	 * from the full list. For example, a stored score of 10 plus 5 becomes 15. When the list is
	 * not empty, a position out of range throws IndexOutOfBoundsException.
	 */
	public void addScore(int position, int score) {
		if (items.size() > 0 && items.get(position) != null) {
			int back = ((VoiceInfo) items.get(position)).getScore();
			back = back + score;
			((VoiceInfo) items.get(position)).setScore(back);
			notifyDataSetChanged();

		}

	}

	/**
	 * Appends without checking for duplicates or re-sorting, then points visibleItems at the list
	 * that matches the current filter; a null toUserId or fromUserId throws NullPointerException.
	 */
	public void addItem(VoiceInfo item) {
		items.add(item);
		if (item.toUserId.equals(userId) || item.fromUserId.equals(userId)) {
			myItems.add(item);
		}
		if (filterMine) {
			visibleItems = myItems;
		} else {
			visibleItems = items;
		}

		notifyDataSetChanged();
	}

	/**
	 * Only the first item whose floor equals event.floor as a string is changed: event.score is
	 * added to its score, type 1 marks it liked, and type 2 sets state 2, which bindView draws as
	 * a notice instead of a bubble. The list is refreshed even when no floor matches.
	 */
	public void updateScore(ChatEvent event) {

		for (int i = 0; i < items.size(); i++) {
			if (((VoiceInfo) items.get(i)).getFloor().equals(event.floor + "")) {
				int back = ((VoiceInfo) items.get(i)).getScore();
				back = back + event.score;
				((VoiceInfo) items.get(i)).setScore(back);
				if (event.type == 1) {
					((VoiceInfo) items.get(i)).setLiked(true);

				} else if (event.type == 2) {					
					((VoiceInfo) items.get(i)).setState(2);
				}
				break;
			}
		}
		notifyDataSetChanged();

	}

	public void setOwnerId(String id) {
		this.ownerId = id;
	}

	/**
	 * A new item is skipped only when both floor and msgId match an existing one. New items go in
	 * through addItem (so into myItems too), and the whole list is re-sorted with the highest msgId
	 * first.
	 */
	public void addItems(List itemList) {
		// Each new item is checked against items as it is at that moment, so a repeat inside
		// itemList itself is also skipped once its first copy has been added.
		Boolean isExsist = false;
		for (VoiceInfo newItem : (List<VoiceInfo>) itemList) {
			isExsist = false;
			for (int i = 0; i < items.size(); i++) {
				if (((VoiceInfo) items.get(i)).getFloor().equals(newItem.floor + "")
						&& ((VoiceInfo) items.get(i)).getMsgId().equals(
								newItem.msgId + "")) {
					isExsist = true;
					break;
				}
			}
			if (!isExsist) {
				addItem(newItem);
			}
		}
		// Sorts with the highest msgId first, which is the reverse of the order setItems uses.
		Comparator comp1 = new IndexComparatorAlt();
		Collections.sort(items, comp1);
		if (filterMine) {
			visibleItems = myItems;
		} else {
			visibleItems = items;
		}
		notifyDataSetChanged();

	}

	/**
	 * Sorts by msgId in descending order; appending "" turns a null msgId into "null", which fails
	 * to parse.
	 */
	class IndexComparatorAlt implements Comparator {
		public int compare(Object o1, Object o2) {
			String t1 = ((VoiceInfo) o1).getMsgId() + "";
			String t2 = ((VoiceInfo) o2).getMsgId() + "";
			Integer i1 = Integer.parseInt(t1);
			Integer i2 = Integer.parseInt(t2);
			return i2.compareTo(i1);
		}

	}

	/**
	 * Sorts the caller's list in place in ascending msgId order. Style 1 makes that list the
	 * adapter's items and empties myItems; any other style puts it in front of the existing items.
	 * The matching messages are put in front of myItems in both cases, and visibleItems is set to
	 * items whatever filterMine is.
	 */
	public void setItems(List itemList, int style) {
		Comparator comp = timeComparator;
		Collections.sort(itemList, comp);
		List mine = new ArrayList();
		for (Object o : itemList) {
			VoiceInfo v = (VoiceInfo) o;
			if (v.toUserId.equals(userId) || v.fromUserId.equals(userId)) {
				mine.add(v);
			}
		}
		if (style == 1) {
			this.items = itemList;
			myItems.clear();
		} else {
			items.addAll(0, itemList);
		}
		myItems.addAll(0, mine);
		visibleItems = items;
		notifyDataSetChanged();
	}

	/**
	 * Despite its name, it compares msgId values in ascending order through IndexComparator.
	 */
	Comparator timeComparator = new IndexComparator();

	/**
	 * Copies the listed keys from the map; a missing key sets its field to null, and a value that
	 * is not a String throws ClassCastException.
	 */
	public void setTips(Map middleInfo) {		
		Object obj = middleInfo.get("bicerurl");
		bicerUrl = (String) obj;
		obj = middleInfo.get("bicker_theme");
		bicerTheme = (String) obj;
		obj = middleInfo.get("tip1");
		tip1 = (String) obj;
		obj = middleInfo.get("tip2");
		tip2 = (String) obj;
		obj = middleInfo.get("vote1");
		vote1 = (String) obj;
		obj = middleInfo.get("vote2");
		vote2 = (String) obj;
		obj = middleInfo.get("Votetime");
		voteTime = (String) obj;
		obj = middleInfo.get("Enabletxt");
		enableTxt = (String) obj;
	}

	/**
	 * Turning the filter off with isMap false empties myItems first, so the playState reset below
	 * finds an empty list and runs only when isMap is true. The reset sets the selected item in
	 * myItems back to idle (-1) before visibleItems goes back to items.
	 */
	public void setFilterMine(boolean filterMine, boolean isMap) {
		this.filterMine = filterMine;

		if (filterMine) {
			visibleItems = myItems;
		} else {
			if (!isMap) {
				myItems.clear();
			}
			// selectedPosition is -1 while nothing is selected
			if (myItems != null && selectedPosition >= 0 && selectedPosition < myItems.size()) {
				((VoiceInfo) myItems.get(selectedPosition)).playState = -1;
			}

			visibleItems = items;

		}

		notifyDataSetChanged();
	}

	public int getAnimDuration() {
		return animDuration;
	}

	/**
	 * States 0, 1 and 2 each set their own vote image; any other value is stored without changing
	 * the image.
	 */
	public void setVoteState(int voteState) {
		this.voteState = voteState;
		switch (this.voteState) {
		case 0:
			holder.voteImage.setImageResource(R.drawable.house_vote_normal);
			break;
		case 1:
			holder.voteImage.setImageResource(R.drawable.house_vote_first);
			break;
		case 2:
			holder.voteImage.setImageResource(R.drawable.house_vote_second);
			break;
		default:
			break;
		}
	}

	/**
	 * A count of 0 hides the text; any other value, negatives included, is shown as a number.
	 */
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
		if (this.voteCount != 0) {
			holder.voteText.setVisibility(View.VISIBLE);
			holder.voteText.setText(String.valueOf(this.voteCount));
		} else {
			holder.voteText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the list the view shows right now, not a copy, so changing it changes the adapter's
	 * data.
	 */
	public List getItems() {
		return visibleItems;
	}

	/**
	 * Each of these three methods does nothing once destroy has set callback to null.
	 */
	public void pause() {
		if (callback != null)
			callback.pause();
	}

	/**
	 * Stops, resets and releases the callback, then drops it, so later pause, stop and destroy
	 * calls have no effect.
	 */
	public void destroy() {
		if (callback != null) {
			callback.stop();
			callback.reset();
			callback.release();
			callback = null;
		}
	}
	/**
	 * Stops and resets but keeps the callback, unlike destroy.
	 */
	public void stop() {
		if (callback != null) {
			callback.stop();
			callback.reset();
		}
	}

	/**
	 * Empties the lists in place; visibleItems points at one of the two others, so its clear
	 * repeats one already done. It does not call notifyDataSetChanged and leaves visibleItems
	 * pointing at whichever list it held before.
	 */
	public void clearAll() {
		if (items != null) {
			items.clear();
		}
		if (myItems != null) {
			myItems.clear();
		}
		if (visibleItems != null) {
			visibleItems.clear();
		}

		filterMine = false;
	}

	@Override
	public int getCount() {
		return visibleItems == null ? 0 : visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The codes are 3, 1 and 5 for the current user's voice (msgType 1), text (msgType 2) and
	 * other messages, and 2, 0 and 4 for the same types from anyone else. getViewTypeCount returns
	 * 6, so the codes must stay within 0 to 5. This call also overwrites the userRole and viewType
	 * fields.
	 */
	@Override
	public int getItemViewType(int position) {
		userRole = ((VoiceInfo) visibleItems.get(position)).fromUserId;
		VoiceInfo item = ((VoiceInfo) visibleItems.get(position));

		if (userRole.equals(userId)) {
			if (item.msgType == 1) {
				viewType = 3;
			} else if (item.msgType == 2) {
				viewType = 1;
			} else {
				viewType = 5;
			}

		} else {
			if (item.msgType == 1) {
				viewType = 2;
			} else if (item.msgType == 2) {
				viewType = 0;
			} else {
				viewType = 4;
			}
		}
		return viewType;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		viewType = getItemViewType(position);
		ItemViewHolder itemHolder;
		// A new row is inflated only when no view is passed in; the list view passes a view back
		// only for a matching type code, so the cached holder fits the layout.
		if (view == null) {
			if (viewType == 1) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_text_mine, null);
			} else if (viewType == 0) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_text_other, null);
			} else if (viewType == 3) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_voice_mine, null);
			} else if (viewType == 2) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_voice_other, null);
			} else if (viewType == 5) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_image_mine, null);
			} else if (viewType == 4) {
				view = LayoutInflater.from(activity).inflate(R.layout.chat_item_image_other, null);
			}
			itemHolder = new ItemViewHolder(this);
			itemHolder.layoutRoot = (RelativeLayout) view.findViewById(R.id.layout_root);
			itemHolder.subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
			itemHolder.subtitleText.setFocusable(true);
			itemHolder.voiceLengthText = (TextView) view.findViewById(R.id.voice_length_text);
			itemHolder.titleText = (TextView) view.findViewById(R.id.title_text);
			itemHolder.avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
			itemHolder.badgeImage = (ImageView) view.findViewById(R.id.badge_image);
			itemHolder.ageText = (TextView) view.findViewById(R.id.age_text);
			itemHolder.timeText = (TextView) view.findViewById(R.id.time_text);
			itemHolder.voiceProgress = (ProgressBar) view.findViewById(R.id.voice_progress);
			itemHolder.genderImage = (ImageView) view.findViewById(R.id.gender_image);
			itemHolder.noticeText = (TextView) view.findViewById(R.id.notice_text);
			itemHolder.countText = (TextView) view.findViewById(R.id.count_text);
			itemHolder.shareImage = (ImageView) view.findViewById(R.id.share_image);
			itemHolder.moreImage = (ImageView) view.findViewById(R.id.more_image);
			itemHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			itemHolder.contentView = view.findViewById(R.id.content_view);
			itemHolder.leftLayout = (LinearLayout) itemHolder.contentView.findViewById(R.id.left_layout);
			itemHolder.rightLayout = (LinearLayout) itemHolder.contentView.findViewById(R.id.right_layout);
			itemHolder.bottomLayout = (LinearLayout) itemHolder.contentView.findViewById(R.id.bottom_layout);
			itemHolder.voteImage = (ImageView) itemHolder.contentView.findViewById(R.id.vote_image);
			// Each of the three action areas gets a third of the screen width, for example 360
			// pixels on a 1080-pixel screen.
			itemHolder.leftLayout.getLayoutParams().width = screenWidth * 1 / 3;
			itemHolder.rightLayout.getLayoutParams().width = screenWidth * 1 / 3;
			itemHolder.bottomLayout.getLayoutParams().width = screenWidth * 1 / 3;
			itemHolder.voteText = (TextView) itemHolder.contentView.findViewById(R.id.vote_text);
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemViewHolder) view.getTag();
		}
		// bindView fills in the content first; bindItem then applies the expand state, and
		// requestLayout makes the new margin take effect.
		bindView(view, position, itemHolder);
		if (displayMode != 1) {
			bindItem(position, view, itemHolder);
			itemHolder.contentView.requestLayout();
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Any exception thrown while binding ends the binding of that row at that point and is not
	 * passed on, so the row keeps whatever had been set until then.
	 */
	private void bindView(View view, int id, final ItemViewHolder holder) {
		try {
			// Every time row 0 is bound, the Handler gets message 1247 with arg1 1 and the first
			// visible item.
			if (id == 0 && visibleItems.get(0) != null) {
				Message msg = handler.obtainMessage(1247, 1, 0,
						visibleItems.get(0));
				handler.sendMessage(msg);
			}
			// With the filter on, visibleItems is myItems, so this test checks the same rule
			// again; with it off, the test is always true.
			if (!filterMine
					|| (((VoiceInfo) visibleItems.get(id)).toUserId.equals(userId) || ((VoiceInfo) visibleItems
							.get(id)).fromUserId.equals(userId))) {
				viewType = getItemViewType(id);
				mediaUrl = ((VoiceInfo) visibleItems.get(id)).url;
				final VoiceInfo item = ((VoiceInfo) visibleItems.get(id));
				// Shows the time from its eleventh character on; a time shorter than 10 characters
				// throws.
				holder.titleText.setText(item.time.substring(10, item.time.length()));

				imageLoader.displayImage(item.avatarUrl.trim(), holder.shareImage,
						imageOptions, null, null);
				holder.shareImage.setOnClickListener(new happy.view.UserInfoClickListener(
						this, id, item));

				holder.leftLayout.setOnClickListener(new happy.view.ToggleMessageListener(
						this, holder, id, view, item));

				holder.bottomLayout.setOnClickListener(new happy.view.SendMessageClickListener(
						this, item));

				holder.rightLayout.setOnClickListener(new happy.view.SharePopupClickListener(
						this, id, item));

				// Looks up the icon for the sender's level in AppStatus.roomMap and falls back to
				// the entry for level 1 when that level has none.
				if (AppStatus.roomMap.get(String.valueOf(item.getLevel())) != null) {
					holder.moreImage
							.setBackgroundResource(((IconInfo) AppStatus.roomMap
									.get(String.valueOf(((VoiceInfo) visibleItems
											.get(id)).getLevel()))).resId);
				} else {
					holder.moreImage
							.setBackgroundResource(((IconInfo) AppStatus.roomMap
									.get(String.valueOf(1))).resId);
				}

				// the time header is hidden when the previous message has the same minute
				if (id != 0
						&& (id <= 0 || ((VoiceInfo) visibleItems.get(id - 1)).time
								.substring(0, 16).equals(
										item.time.substring(0, 16)))) {
					// The check above needs both times to be at least 16 characters. It compares
					// this row's time, up to the minute, with that of the row shown just above it.
					holder.titleText.setVisibility(View.GONE);
				} else {
					// Row 0 always takes this branch, because the condition above needs an id
					// other than 0.
					holder.titleText.setVisibility(View.VISIBLE);
				}
				// Floors "0" to "3" each get a fixed label; any other floor is parsed as an int
				// and shown in brackets, so a floor that is not a number throws at the parse.
				if (item.floor.equals("0")) {
					holder.countText.setBackgroundResource(R.drawable.house_zhiding);
					holder.countText.setText("置顶");
					holder.countText.setTextColor(activity.getResources()
							.getColor(R.color.sns_black));
				} else if (item.floor.equals("1")) {
					holder.countText.setBackgroundResource(R.drawable.house_shafa);
					holder.countText.setText("沙发");
					holder.countText.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (item.floor.equals("2")) {
					holder.countText.setBackgroundResource(R.drawable.house_shafa);
					holder.countText.setText("板凳");
					holder.countText.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else if (item.floor.equals("3")) {
					holder.countText.setBackgroundResource(R.drawable.house_shafa);
					holder.countText.setText("地板");
					holder.countText.setTextColor(activity.getResources()
							.getColor(R.color.white));
				} else {
					holder.countText.setBackgroundResource(R.drawable.house_shafa);
					int tempCount = Integer.parseInt(item.floor);
					holder.countText.setText("[" + tempCount + "杠" + "]");
					holder.countText.setTextColor(activity.getResources()
							.getColor(R.color.white));
				}
				// Gravity value 3 is Gravity.LEFT, so message text is left-aligned.
				if (viewType == 1) {// my text
					holder.subtitleText.setText(item.nickName);
					holder.layoutRoot.setBackgroundResource(R.drawable.house_talk_pic4);
					holder.voiceLengthText.setText(item.content);
					holder.voiceLengthText.setGravity(3);
					holder.avatarImage.setImageDrawable(null);
					stopAnimation(holder.avatarImage);

					holder.statusText.setText(null);
					holder.statusText.setBackgroundDrawable(null);

				} else if (viewType == 0) {// others' text
					// A sender counts as privileged when its id equals ownerId or the string of
					// ownerRole; such rows get the second left background and a status label, with
					// one label for the owner and another for the ownerRole id.
					if (userRole.equals(ownerId)
							|| userRole.equals(String.valueOf(ownerRole))) {
						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left2);

						// A message addressed to the current user gets that suffix; one addressed
						// to no one ("") or to the owner shows only the nickname; any other
						// recipient is added after "@" unless toUserName is empty.
						if (item.toUserId.equals(userId)) {
							holder.subtitleText.setText(item.nickName + "@我");
						} else {
							if (item.toUserId.equals(ownerId)
									|| item.toUserId.equals(userId)
									|| item.toUserId.equals("")) {
								holder.subtitleText.setText(item.nickName);
							} else {
								if (item.toUserName.equals("")) {
									holder.subtitleText.setText(item.nickName);
								} else {
									holder.subtitleText.setText(item.nickName + "@"
											+ item.toUserName);
								}
							}
						}

						if (userRole.equals(ownerId)) {
							holder.statusText.setText("杠主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						} else {
							holder.statusText.setText("室主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						}

					} else {
						if (item.toUserId.equals(userId)) {
							holder.subtitleText.setText(item.nickName + "@我");
						} else {
							if (item.toUserId.equals("") || item.toUserId.equals(userId)) {
								holder.subtitleText.setText(item.nickName);
							} else {
								if (item.toUserName.equals("")) {
									holder.subtitleText.setText(item.nickName);
								} else {
									holder.subtitleText.setText(item.nickName + "@"
											+ item.toUserName);
								}
							}
						}

						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left1);
					}

					holder.voiceLengthText.setText(item.content);
					holder.voiceLengthText.setGravity(3);
					holder.avatarImage.setImageDrawable(null);
					stopAnimation(holder.avatarImage);

				} else if (viewType == 3) {// my voice
					// A null or empty toUserName shows only the nickname; otherwise the fixed
					// prefix is joined to the recipient name with "@".
					if (item.toUserName == null || item.toUserName.equals("")) {
						holder.subtitleText.setText(item.nickName);
					} else {
						StringBuffer buffer = new StringBuffer();
						buffer.append("我").append("@").append(item.toUserName);
						holder.subtitleText.setText(buffer.toString());
					}
					holder.voiceLengthText.setText(item.duration + "''");
					// The bubble grows 3 pixels per unit of duration and is capped at
					// maxBubbleWidth. With bounds 216 and 648, a duration of 30 gives 306, while
					// 150 would give 666 and is capped at 648. A duration that is not a number
					// throws.
					if (minBubbleWidth
							+ Integer.valueOf(item.duration)
							* 3 >= maxBubbleWidth) {
						holder.layoutRoot.getLayoutParams().width = maxBubbleWidth;
					} else {
						holder.layoutRoot.getLayoutParams().width = minBubbleWidth
								+ Integer.valueOf(item.duration) * 3;
					}
					holder.layoutRoot.setLayoutParams(holder.layoutRoot
							.getLayoutParams());

					holder.layoutRoot
							.setBackgroundResource(R.drawable.house_talk_pic4);
					holder.avatarImage.setImageResource(R.drawable.chat_record_mine);
					holder.statusText.setText(null);
					holder.statusText.setBackgroundDrawable(null);

					// playState 1 swaps the icon for the progress bar; -1 shows a still icon; any
					// other state animates only on the selected row.
					if (item.playState == 1) {
						stopAnimation(holder.avatarImage);
						holder.avatarImage.setVisibility(View.GONE);
						holder.voiceProgress.setVisibility(View.VISIBLE);
					} else {
						holder.avatarImage.setVisibility(View.VISIBLE);
						holder.voiceProgress.setVisibility(View.GONE);

						if (item.playState == -1) {
							stopAnimation(holder.avatarImage);
						} else {
							if (selectedPosition == id) {
								startLoadingAnimation(holder.avatarImage,
										holder);
							} else {
								stopAnimation(holder.avatarImage);
							}
						}
					}

					// Rows of this type always have the current user as sender, so timeText is
					// always hidden here.
					if (userRole.equals(userId)) {
						holder.timeText.setVisibility(View.GONE);
					} else {
						if (item.listened) {
							holder.timeText.setVisibility(View.GONE);
						} else {
							// In a display mode other than 0, an unheard message leaves timeText
							// as the recycled view had it.
							if (displayMode == 0) {
								holder.timeText.setVisibility(View.VISIBLE);
								holder.timeText
										.setBackgroundResource(R.drawable.chatfrom_time_bg);
							}
						}
					}

				} else if (viewType == 2) {// others' voice
					holder.voiceLengthText.setText(item.duration + "''");
					if (minBubbleWidth
							+ Integer.valueOf(item.duration)
							* 3 >= maxBubbleWidth) {
						holder.layoutRoot.getLayoutParams().width = maxBubbleWidth;
					} else {
						holder.layoutRoot.getLayoutParams().width = minBubbleWidth
								+ Integer.valueOf(item.duration) * 3;
					}
					holder.layoutRoot.setLayoutParams(holder.layoutRoot
							.getLayoutParams());

					// Privileged senders get the second background, the right-facing record icon
					// and their own text colour; other senders get the first background and the
					// left-facing icon.
					if (userRole.equals(ownerId)
							|| userRole.equals(String.valueOf(ownerRole))) {

						if (item.toUserId.equals(userId)) {
							holder.subtitleText.setText(item.nickName + "@我");
						} else {
							if (item.toUserId.equals(ownerId)
									|| item.toUserId.equals(userId)
									|| item.toUserId.equals("")) {
								holder.subtitleText.setText(item.nickName);
							} else {
								if (item.toUserName.equals("")) {
									holder.subtitleText.setText(item.nickName);
								} else {
									holder.subtitleText.setText(item.nickName + "@"
											+ item.toUserName);
								}
							}
						}

						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left2);
						holder.avatarImage
								.setImageResource(R.drawable.chat_record_right);
						holder.voiceLengthText.setTextColor(activity
								.getResources().getColor(R.color.voice_text_owner));

						if (userRole.equals(ownerId)) {
							holder.statusText.setText("杠主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						} else {
							holder.statusText.setText("室主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						}

					} else {
						holder.statusText.setText(null);
						holder.statusText.setBackgroundDrawable(null);

						holder.voiceLengthText.setTextColor(activity
								.getResources().getColor(R.color.voice_text_other));

						if (item.toUserId.equals(userId)) {
							holder.subtitleText.setText(item.nickName + "@我");
						} else {
							if (item.toUserId.equals("") || item.toUserId.equals(userId)) {
								holder.subtitleText.setText(item.nickName);
							} else {
								if (item.toUserName.equals("")) {
									holder.subtitleText.setText(item.nickName);
								} else {
									holder.subtitleText.setText(item.nickName + "@"
											+ item.toUserName);
								}
							}
						}
						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left1);
						holder.avatarImage.setImageResource(R.drawable.chat_record_left);
					}

					if (item.playState == 1) {
						stopAnimation(holder.avatarImage);
						holder.avatarImage.setVisibility(View.GONE);
						holder.voiceProgress.setVisibility(View.VISIBLE);
					} else {
						holder.avatarImage.setVisibility(View.VISIBLE);
						holder.voiceProgress.setVisibility(View.GONE);

						if (item.playState == -1) {
							stopAnimation(holder.avatarImage);
						} else {
							if (selectedPosition == id) {
								startLoadingAnimation(holder.avatarImage,
										holder);
							} else {
								stopAnimation(holder.avatarImage);
							}
						}
					}

					// Rows of this type never have the current user as sender, so the first branch
					// is never taken and visibility depends on listened and displayMode.
					if (userRole.equals(userId)) {
						holder.timeText.setVisibility(View.GONE);
					} else {
						if (item.listened) {
							holder.timeText.setVisibility(View.GONE);
						} else {
							if (displayMode == 0) {
								holder.timeText.setVisibility(View.VISIBLE);
								holder.timeText
										.setBackgroundResource(R.drawable.chatfrom_time_bg);
							}
						}
					}

				} else if (viewType == 5) { // my image

					// The picture loads into genderImage with avatarOptions, which clears the view
					// first, so a recycled row does not briefly show the previous picture.
					holder.subtitleText.setText(item.nickName);
					holder.layoutRoot
							.setBackgroundResource(R.drawable.house_talk_pic4);
					holder.avatarImage.setImageDrawable(null);
					holder.statusText.setText(null);
					holder.statusText.setBackgroundDrawable(null);

					holder.genderImage.setImageDrawable(null);

					imageLoader.displayImage(item.imageUrl, holder.genderImage,
							avatarOptions, null, null);
					stopAnimation(holder.avatarImage);

				} else if (viewType == 4) {// others' image

					// Privileged senders get the second background and a status label; the others
					// get the first background and no label.
					if (userRole.equals(ownerId)
							|| userRole.equals(String.valueOf(ownerRole))) {
						holder.subtitleText.setText(item.nickName);
						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left2);
						holder.statusText.setText(null);
						holder.statusText.setBackgroundDrawable(null);
						if (userRole.equals(ownerId)) {
							holder.statusText.setText("杠主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						} else {
							holder.statusText.setText("室主");
							holder.statusText
									.setTextColor(activity.getResources()
											.getColor(R.color.sns_white));
							holder.statusText
									.setBackgroundResource(R.color.status_owner);
						}

					} else {
						holder.statusText.setText(null);
						holder.statusText.setBackgroundDrawable(null);
						holder.subtitleText.setText(item.nickName);
						holder.layoutRoot
								.setBackgroundResource(R.drawable.house_talk_left1);
					}

					holder.avatarImage.setImageDrawable(null);

					holder.genderImage.setImageDrawable(null);
					imageLoader.displayImage(item.imageUrl, holder.genderImage,
							avatarOptions, null, null);
					stopAnimation(holder.avatarImage);

				}

				// State 2, set by updateScore for event type 2, shows only the notice and hides
				// the bubble, icon, time, progress bar and reward badge.
				if (item.state == 2) {
					holder.noticeText.setVisibility(View.VISIBLE);
					holder.layoutRoot.setVisibility(View.GONE);
					holder.avatarImage.setVisibility(View.GONE);
					holder.timeText.setVisibility(View.GONE);
					holder.voiceProgress.setVisibility(View.GONE);
					holder.badgeImage.setVisibility(View.GONE);
					holder.ageText.setVisibility(View.GONE);

				} else {
					holder.noticeText.setVisibility(View.GONE);
					holder.layoutRoot.setVisibility(View.VISIBLE);
					// The icon stays hidden while playing (playState 1) so it does not cover the
					// progress bar.
					if (item.playState != 1) {
						holder.avatarImage.setVisibility(View.VISIBLE);
					}
					// The reward count is shown next to the badge, after the count for the current
					// user's messages and before it for others, for example "3*" or "*3" for a
					// count of 3.
					if (item.rewardCount > 0) {
						holder.badgeImage.setVisibility(View.VISIBLE);
						holder.ageText.setVisibility(View.VISIBLE);
						if (item.rewardCount >= 1) {
							holder.ageText.setVisibility(View.VISIBLE);
							if (userRole.equals(userId)) {
								holder.ageText.setText(item.rewardCount+"*");
							}else{
								holder.ageText.setText("*" + item.rewardCount);
							}					
						}
					} else {
						holder.badgeImage.setVisibility(View.GONE);
						holder.ageText.setVisibility(View.GONE);
					}
				}

				// Voice rows start playback on a bubble tap (marking it read); image rows open the
				// picture on a thumbnail tap.
				if (viewType == 2 || viewType == 3) {
					holder.layoutRoot.setOnClickListener(new happy.view.ItemClickListener(
							this, id, holder));
				} else if (viewType == 4 || viewType == 5) {
					holder.genderImage.setOnClickListener(new happy.view.ThumbnailClickListener(this, item.imageUrl));
				}

			}

		} catch (Exception ext) {
		}
	}

	/**
	 * Passes the URL it was built with to showThumbnail on each tap.
	 */
	private class ThumbnailClickListener implements View.OnClickListener {

		private String url;

		public ThumbnailClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			showThumbnail(url);
		}

	}

	/**
	 * Posts message 1224 with the row position as arg1 and the message as obj.
	 */
	public class UserInfoClickListener implements View.OnClickListener {
		private int position;
		private VoiceInfo item;

		public UserInfoClickListener(int position, VoiceInfo item) {
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Message msg = handler.obtainMessage(1224, position, 0, item);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Posts message 1269 with the row position as arg1 and the message as obj.
	 */
	class SharePopupClickListener implements View.OnClickListener {
		private int position;
		private VoiceInfo item;

		public SharePopupClickListener(int position, VoiceInfo item) {
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {

			Message msg = handler.obtainMessage(1269, position, 0, item);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Posts message 1268 with the message as obj and no arg values.
	 */
	class SendMessageClickListener implements View.OnClickListener {
		private VoiceInfo item;

		public SendMessageClickListener(VoiceInfo item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Message msg = handler.obtainMessage(1268, item);
			handler.sendMessage(msg);
		}

	}

	/**
	 * A tap on the current position is passed to the listener as action 0. Any other tap makes
	 * this position current and animates its content, with no animateItems check, unlike
	 * ItemClickListener2.
	 */
	class ToggleMessageListener implements View.OnClickListener {

		private ItemViewHolder holderPos;
		private VoiceInfo item;
		private int position;
		private View views;
		public ToggleMessageListener(ItemViewHolder holderPos, int position,
				View views, VoiceInfo item) {
			this.holderPos = holderPos;
			this.item = item;
			this.position = position;
			this.views = views;
		}

		@Override
		public void onClick(View v) {
			if (this.position == currentPosition) {
				dispatchClick(0, holderPos.contentView, this.position);
				return;
			}
			if (holderPos.contentView == null) {
				return;
			}
			currentPosition = this.position;
			startItemAnimation(views, holderPos.contentView, this.position);
			expandedView = holderPos.contentView;

		}
	}

	protected void showThumbnail(String url) {
		// Shares what code 1269 with SharePopupClickListener; no handler takes 1269. The rows use
		// happy.view.ThumbnailClickListener and happy.view.SharePopupClickListener instead.
		Message msg = handler.obtainMessage(1269, url);
		// The URL string is the message obj, and arg1 and arg2 are left at 0.
		handler.sendMessage(msg);

	}

}
