/*
 * Backs the voice history list. It holds its own copy of the VoiceInfo items and picks one of six
 * row layouts per item, based on whether the sender is the app user and on the message type.
 * getView gets the type, inflates a layout and caches its ViewHolder on first use, then calls
 * bindItem. getItemViewType writes ownerName and ownerAvatar into the activity, and bindItem
 * writes ownerNote, so these fields always describe the row bound last and later steps read them.
 * Image rows use a cached file named by an MD5 of the URL, or start an ImageDownloadTask held in
 * the activity.
 */
package happy;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.model.IconInfo;
import happy.model.VoiceInfo;
import happy.task.CallbackProgressTask;
import happy.task.ImageDownloadTask;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoiceHistoryAdapter extends BaseAdapter {
	/**
	 * Activity whose selectedIndex, owner fields, widths, image folder and download task are read
	 * and written while rows are bound.
	 */
	final HistoryVoice_1 activity;
	Context context;
	/**
	 * The adapter's own list; getItems returns this same object, so edits through it change what
	 * the list shows.
	 */
	List items;
	AlertDialog dialog;
	CallbackProgressTask loader;
	ImageView imageView;
	ProgressBar progressBar;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	/**
	 * Last computed view type. It is shared across calls, so bindItem recomputes it for each
	 * position rather than reusing an older value.
	 */
	private int viewType;
	/**
	 * Holder whose image download is held in the activity's imageTask.
	 */
	private ViewHolder downloadHolder;

	/**
	 * Copies list into a new ArrayList, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	public VoiceHistoryAdapter(HistoryVoice_1 activity, Context context2, List list) {
		this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		this.viewType = 0;
		this.items = new ArrayList();
		this.activity = activity;
		this.context = context2;
		this.items.addAll(list);
		this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading((int) R.drawable.voice_loading).showImageOnFail((int) R.drawable.voice_loading).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Fills holder for the item at position. Any exception in the body is caught and ignored at
	 * the end, so a bad item leaves the row partly bound and the list keeps running.
	 */
	private void bindItem(int position, ViewHolder holder) {
		try {
			Logger.log("HistoryVoice_1", "size.pos,currentPlayPosition = " + this.items.size() + ", " + position + ", " + this.activity.selectedIndex);
			VoiceInfo item = (VoiceInfo) this.items.get(position);
			// Recomputed here because getItemViewType also sets ownerName and ownerAvatar, which
			// the branches below compare against.
			this.viewType = getItemViewType(position);
			// ownerNote takes this item's role. Below, a role of "36" gets the same balloon and
			// tag branch as a sender equal to mainUid.
			this.activity.ownerNote = ((VoiceInfo) this.items.get(position)).role;
			// Drops the first ten characters of time, so a 19-character time shows its last nine.
			// A time shorter than ten characters throws and ends binding.
			holder.timeText.setText(item.time.substring(10, item.time.length()));
			String url = item.faceUrl.trim();
			this.imageLoader.displayImage(url, holder.faceImage, this.displayOptions, null, null);
			// Looks up the badge through getIconKey in AppStatus.roomMap. A missing key yields
			// null, and reading iconRes then ends binding through the outer catch.
			holder.badgeIcon.setBackgroundResource(((IconInfo) AppStatus.roomMap.get(String.valueOf(((VoiceInfo) this.items.get(position)).getIconKey()))).resId);
			holder.faceImage.setOnClickListener(new VoiceItemClickListener(this, position, item));
			// Shows the time label on row 0, and wherever time, up to the minute, differs from
			// the previous item's. When they match it is hidden (8 is View.GONE, 0 is
			// View.VISIBLE).
			if (position != 0 && (position <= 0 || ((VoiceInfo) this.items.get(position - 1)).time.substring(0, 16).equals(item.time.substring(0, 16)))) {
				holder.timeText.setVisibility(8);
			} else {
				holder.timeText.setVisibility(0);
			}
			// Floors "1" to "4" get fixed labels and backgrounds. Any other floor is parsed and
			// shown as its number minus one, so "7" shows 6. A floor that is not a number throws
			// into the outer catch.
			if (item.floor.equals("1")) {
				holder.floorText.setBackgroundResource(R.drawable.voice_bicker_top);
				holder.floorText.setText("置顶");
				holder.floorText.setTextColor(this.context.getResources().getColor(R.color.generalty_white));
			} else if (item.floor.equals("2")) {
				holder.floorText.setBackgroundResource(R.drawable.voice_bicker_num);
				holder.floorText.setText("沙发");
				holder.floorText.setTextColor(this.context.getResources().getColor(R.color.generalty_gray_special_color));
			} else if (item.floor.equals("3")) {
				holder.floorText.setBackgroundResource(R.drawable.voice_bicker_num);
				holder.floorText.setText("板凳");
				holder.floorText.setTextColor(this.context.getResources().getColor(R.color.generalty_gray_special_color));
			} else if (item.floor.equals("4")) {
				holder.floorText.setBackgroundResource(R.drawable.voice_bicker_num);
				holder.floorText.setText("地板");
				holder.floorText.setTextColor(this.context.getResources().getColor(R.color.generalty_gray_special_color));
			} else {
				holder.floorText.setBackgroundResource(R.drawable.voice_bicker_num);
				holder.floorText.setText("[" + (Integer.parseInt(item.floor) - 1) + "杠]");
				holder.floorText.setTextColor(this.context.getResources().getColor(R.color.generalty_gray_special_color));
			}
			// Other senders' types 0, 4 and 2 put the asterisk before the count, as "*3". The app
			// user's types put it after, as "3*". A count of zero or less hides the point views.
			if (this.viewType == 0 || this.viewType == 4 || this.viewType == 2) {
				if (item.points > 0) {
					holder.pointIcon.setVisibility(0);
					holder.pointText.setVisibility(0);
					if (item.points >= 1) {
						holder.pointText.setVisibility(0);
						holder.pointText.setText("*" + item.points);
					}
				} else {
					holder.pointIcon.setVisibility(8);
					holder.pointText.setVisibility(8);
				}
			} else if (item.points > 0) {
				holder.pointIcon.setVisibility(0);
				holder.pointText.setVisibility(0);
				if (item.points >= 1) {
					holder.pointText.setVisibility(0);
					holder.pointText.setText(new StringBuilder(String.valueOf(item.points)).append("*").toString());
				}
			} else {
				holder.pointIcon.setVisibility(8);
				holder.pointText.setVisibility(8);
			}
			Bitmap bmp = null;
			HashMap hashMap;
			// Type 1 is the app user's text message: self balloon, tag and play icon cleared.
			if (this.viewType == 1) {
				holder.nameText.setText(item.nickName);
				holder.contentLayout.setBackgroundResource(R.drawable.right_baloon_selfie);
				holder.contentText.setText(item.content);
				holder.contentText.setGravity(3);
				holder.playIcon.setImageDrawable(null);
				holder.tagText.setText(null);
				holder.tagText.setBackgroundDrawable(null);
				stopAnimation(holder.playIcon);
			} else if (this.viewType == 0) {
				if (!this.activity.ownerName.equals(this.activity.mainUid) && !this.activity.ownerNote.equals("36")) {
					holder.nameText.setText(item.nickName);
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon2);
					holder.tagText.setText(null);
					holder.tagText.setBackgroundDrawable(null);
				} else {
					holder.nameText.setText(item.nickName);
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon_selfie);
					if (this.activity.ownerName.equals(this.activity.mainUid)) {
						holder.tagText.setText("杠主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					} else {
						holder.tagText.setText("室主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					}
				}
				holder.contentText.setText(item.content);
				holder.contentText.setGravity(3);
				holder.playIcon.setImageDrawable(null);
				stopAnimation(holder.playIcon);
			} else if (this.viewType == 3) {
				holder.nameText.setText(item.nickName);
				holder.contentText.setText(new StringBuilder(String.valueOf(item.duration)).append("''").toString());
				holder.tagText.setText(null);
				holder.tagText.setBackgroundDrawable(null);
				// Balloon width is fifthWidth plus three pixels per second of duration, capped at
				// threeFifthsWidth. For example fifthWidth 100 and duration 20 give 160, unless
				// the cap is lower.
				if (this.activity.fifthWidth + (Integer.valueOf(item.duration).intValue() * 3) >= this.activity.threeFifthsWidth) {
					holder.contentLayout.getLayoutParams().width = this.activity.threeFifthsWidth;
				} else {
					holder.contentLayout.getLayoutParams().width = this.activity.fifthWidth + (Integer.valueOf(item.duration).intValue() * 3);
				}
				// Setting the layout params again is what makes the changed width take effect.
				holder.contentLayout.setLayoutParams(holder.contentLayout.getLayoutParams());
				holder.contentLayout.setBackgroundResource(R.drawable.right_baloon_selfie);
				holder.playIcon.setImageResource(R.drawable.play_r_3);
				// playState 1 swaps the icon for the progress bar. -1 stops the animation. Any
				// other state animates only the row at selectedIndex.
				if (((VoiceInfo) this.items.get(position)).playState == 1) {
					stopAnimation(holder.playIcon);
					holder.playIcon.setVisibility(8);
					holder.progressBar.setVisibility(0);
				} else {
					holder.playIcon.setVisibility(0);
					holder.progressBar.setVisibility(8);
					if (((VoiceInfo) this.items.get(position)).playState == -1) {
						stopAnimation(holder.playIcon);
					} else if (position == this.activity.selectedIndex) {
						startPlayAnimation(holder.playIcon, holder);
					} else {
						stopAnimation(holder.playIcon);
					}
				}
			} else if (this.viewType == 2) {
				holder.contentText.setText(new StringBuilder(String.valueOf(item.duration)).append("''").toString());
				if (this.activity.fifthWidth + (Integer.valueOf(item.duration).intValue() * 3) >= this.activity.threeFifthsWidth) {
					holder.contentLayout.getLayoutParams().width = this.activity.threeFifthsWidth;
				} else {
					holder.contentLayout.getLayoutParams().width = this.activity.fifthWidth + (Integer.valueOf(item.duration).intValue() * 3);
				}
				holder.contentLayout.setLayoutParams(holder.contentLayout.getLayoutParams());
				if (this.activity.ownerName.equals(this.activity.mainUid) || this.activity.ownerNote.equals("36")) {
					holder.nameText.setText(item.nickName);
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon_selfie);
					holder.playIcon.setImageResource(R.drawable.play_l_3);
					holder.contentText.setTextColor(this.activity.getResources().getColor(R.color.generalty_gray));
					if (this.activity.ownerName.equals(this.activity.mainUid)) {
						holder.tagText.setText("杠主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					} else {
						holder.tagText.setText("室主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					}
				} else {
					// The tag is cleared explicitly because a recycled view may still show a tag
					// from an earlier item.
					holder.tagText.setText(null);
					holder.tagText.setBackgroundDrawable(null);
					holder.contentText.setTextColor(this.activity.getResources().getColor(R.color.generalty_gray2));
					holder.nameText.setText(item.nickName);
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon2);
					holder.playIcon.setImageResource(R.drawable.play_l_3_2);
				}
				if (((VoiceInfo) this.items.get(position)).playState == 1) {
					stopAnimation(holder.playIcon);
					holder.playIcon.setVisibility(8);
					holder.progressBar.setVisibility(0);
				} else {
					holder.playIcon.setVisibility(0);
					holder.progressBar.setVisibility(8);
					if (((VoiceInfo) this.items.get(position)).playState == -1) {
						stopAnimation(holder.playIcon);
					} else if (position == this.activity.selectedIndex) {
						startPlayAnimation(holder.playIcon, holder);
					} else {
						stopAnimation(holder.playIcon);
					}
				}
			} else if (this.viewType == 5) {
				holder.nameText.setText(item.nickName);
				holder.contentLayout.setBackgroundResource(R.drawable.right_baloon_selfie);
				holder.playIcon.setImageDrawable(null);
				holder.tagText.setText(null);
				holder.tagText.setBackgroundDrawable(null);
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inSampleSize = 2;
					// The cache path is imageFileDir followed by the MD5 of the content URL, so
					// one URL always maps to one file.
					File file2 = new File(this.activity.imageFileDir + FileNameUtil.md5(item.content));
					if (!item.content.equals(holder.contentImage.getTag())) {
						holder.contentImage.setTag(item.content);
						holder.contentImage.setImageResource(R.drawable.voice_loading);
						holder.imageRequested = false;
					}
					if (file2.exists()) {
						bitmap = BitmapFactory.decodeFile(this.activity.imageFileDir + FileNameUtil.md5(item.content), options2);
						if (bitmap != null) {
							holder.contentImage.setImageBitmap(bitmap);
						}
					} else if (!holder.imageRequested) {
						holder.imageRequested = true;
						HashMap hashMap2 = new HashMap();
						hashMap2.put("image_url", item.content);
						hashMap2.put("path_icon", this.activity.imageFileDir + FileNameUtil.md5(item.content));
						// A download still RUNNING is cancelled first, so imageTask only ever
						// tracks the newest request from any row.
						if (!(this.activity.imageTask == null || this.activity.imageTask.getStatus() != AsyncTask.Status.RUNNING)) {
							this.activity.imageTask.cancel(true);
							if (this.downloadHolder != null && this.downloadHolder != holder) {
								this.downloadHolder.imageRequested = false;
							}
						}
						this.activity.imageTask = new ImageDownloadTask(this.activity, "history_bicker_image");
						this.downloadHolder = holder;
						this.activity.imageTask.execute(new HashMap[]{hashMap2});
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				} catch (OutOfMemoryError e) {
					if (bitmap != null) {
						bitmap.recycle();
						System.gc();
					}
					e.printStackTrace();
				}
				stopAnimation(holder.playIcon);
			} else if (this.viewType == 4) {
				if (this.activity.ownerName.equals(this.activity.mainUid) || this.activity.ownerNote.equals("36")) {
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon_selfie);
					holder.nameText.setText(item.nickName);
					if (this.activity.ownerName.equals(this.activity.mainUid)) {
						holder.tagText.setText("杠主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					} else {
						holder.tagText.setText("室主");
						holder.tagText.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.tagText.setBackgroundResource(2131099704);
					}
				} else {
					holder.nameText.setText(item.nickName);
					holder.contentLayout.setBackgroundResource(R.drawable.left_baloon2);
					holder.tagText.setText(null);
					holder.tagText.setBackgroundDrawable(null);
				}
				holder.playIcon.setImageDrawable(null);
				try {
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inSampleSize = 2;
					File file3 = new File(this.activity.imageFileDir + FileNameUtil.md5(item.content));
					if (!item.content.equals(holder.contentImage.getTag())) {
						holder.contentImage.setTag(item.content);
						holder.contentImage.setImageResource(R.drawable.voice_loading);
						holder.imageRequested = false;
					}
					if (file3.exists()) {
						bmp = BitmapFactory.decodeFile(this.activity.imageFileDir + FileNameUtil.md5(item.content), options2);
						if (bmp != null) {
							holder.contentImage.setImageBitmap(bmp);
						}
					} else if (!holder.imageRequested) {
						holder.imageRequested = true;
						hashMap = new HashMap();
						hashMap.put("image_url", item.content);
						hashMap.put("path_icon", this.activity.imageFileDir + FileNameUtil.md5(item.content));
						if (!(this.activity.imageTask == null || this.activity.imageTask.getStatus() != AsyncTask.Status.RUNNING)) {
							this.activity.imageTask.cancel(true);
							if (this.downloadHolder != null && this.downloadHolder != holder) {
								this.downloadHolder.imageRequested = false;
							}
						}
						this.activity.imageTask = new ImageDownloadTask(this.activity, "history_bicker_image");
						this.downloadHolder = holder;
						this.activity.imageTask.execute(new HashMap[]{hashMap});
					}
				} catch (Exception e3) {
					e3.printStackTrace();
				} catch (OutOfMemoryError e4) {
					if (bmp != null) {
						bmp.recycle();
						System.gc();
					}
					e4.printStackTrace();
				}
				stopAnimation(holder.playIcon);
			}
			// displayMode 2 shows only the loudspeaker text and hides balloon, play icon, progress
			// and points. Other modes restore the balloon, and the play icon too unless the item
			// is loading (playState 1).
			if (item.displayMode == 2) {
				holder.loudspeakerText.setVisibility(0);
				holder.contentLayout.setVisibility(8);
				holder.playIcon.setVisibility(8);
				holder.progressBar.setVisibility(8);
				holder.pointIcon.setVisibility(8);
				holder.pointText.setVisibility(8);
			} else {
				holder.loudspeakerText.setVisibility(8);
				holder.contentLayout.setVisibility(0);
				if (item.playState != 1) {
					holder.playIcon.setVisibility(0);
				}
			}
			// Voice rows get a click listener on the balloon and image rows on the picture.
			// Listeners are rebuilt on every bind, so they always carry the current position.
			if (this.viewType == 2 || this.viewType == 3) {
				holder.contentLayout.setOnClickListener(new VoiceItemClickListener2(this, position, holder));
			} else if (this.viewType == 4 || this.viewType == 5) {
				holder.contentImage.setOnClickListener(new ThumbnailClickListener(this, item.content));
			}
		} catch (Exception e5) {
		}
	}

	/**
	 * Clears only an Animation attached to the view; a running AnimationDrawable's frames are not
	 * affected by this call.
	 */
	private void stopAnimation(View view) {
		view.clearAnimation();
	}

	/**
	 * Chooses the animation by sender: the app user's rows use play_aimation3, mainUid or role
	 * "36" rows use play_aimation2, and others use play_aimation. It relies on the owner fields
	 * set during the current bind.
	 */
	private void startPlayAnimation(View view, ViewHolder holder) {
		holder.playIcon.setImageDrawable(null);
		if (this.activity.ownerName.equals(this.activity.ownerAvatar)) {
			holder.playIcon.setImageResource(R.anim.play_aimation3);
		} else if (this.activity.ownerName.equals(this.activity.mainUid) || this.activity.ownerNote.equals("36")) {
			holder.playIcon.setImageResource(R.anim.play_aimation2);
		} else {
			holder.playIcon.setImageResource(R.anim.play_aimation);
		}
		// The drawable is cast to AnimationDrawable and stored in the activity, so only the most
		// recently started animation is reachable from there.
		this.activity.animation = (AnimationDrawable) holder.playIcon.getDrawable();
		this.activity.animation.start();
	}

	public List getItems() {
		return this.items;
	}

	/**
	 * Appends without notifying, so callers must call notifyDataSetChanged before the new rows
	 * appear.
	 */
	public void addItems(List list) {
		this.items.addAll(list);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Besides returning the type, this writes the sender's userId to ownerName and the app index
	 * to ownerAvatar. For the app user, msgType 1 gives 3, 2 gives 1 and anything else 5. For
	 * other senders, 1 gives 2, 2 gives 0 and anything else 4.
	 */
	@Override
	public int getItemViewType(int position) {
		this.activity.ownerName = ((VoiceInfo) this.items.get(position)).userId;
		this.activity.ownerAvatar = String.valueOf(AppStatus.appIndex);
		VoiceInfo item = (VoiceInfo) this.items.get(position);
		if (this.activity.ownerName.equals(this.activity.ownerAvatar)) {
			if (item.msgType == 1) {
				this.viewType = 3;
			} else if (item.msgType == 2) {
				this.viewType = 1;
			} else {
				this.viewType = 5;
			}
		} else if (item.msgType == 1) {
			this.viewType = 2;
		} else if (item.msgType == 2) {
			this.viewType = 0;
		} else {
			this.viewType = 4;
		}
		return this.viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		this.viewType = getItemViewType(position);
		// For a new row, the layout is chosen by type, then each child is looked up once and
		// cached in a ViewHolder stored as the view's tag. Children that a layout lacks stay null.
		if (convertView == null) {
			if (this.viewType == 1) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.voice_bicker_history, null);
			} else if (this.viewType == 0) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.voice_bicker_historyright, null);
			} else if (this.viewType == 3) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.voice_bicker_voicehistory, null);
			} else if (this.viewType == 2) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.voice_bicker_voiceright2, null);
			} else if (this.viewType == 5) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.bicker_image_list_item3, null);
			} else if (this.viewType == 4) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.bicker_image_list_item2, null);
			}
			holder = new ViewHolder(this);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_other_content_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.voice_bicker_chat);
			holder.nameText.setFocusable(true);
			holder.contentText = (TextView) convertView.findViewById(R.id.chat_other_content_length);
			holder.timeText = (TextView) convertView.findViewById(R.id.chat_time);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.chat_other_content_right);
			holder.pointIcon = (ImageView) convertView.findViewById(R.id.point);
			holder.pointText = (TextView) convertView.findViewById(R.id.pointtxt);
			holder.statusText = (TextView) convertView.findViewById(R.id.message_delivery_status);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_voi);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.chat_content_img);
			holder.loudspeakerText = (TextView) convertView.findViewById(R.id.chat_loudspeaker_content);
			holder.floorText = (TextView) convertView.findViewById(R.id.cai);
			holder.badgeIcon = (ImageView) convertView.findViewById(R.id.icondot);
			holder.faceImage = (ImageView) convertView.findViewById(R.id.faceimg);
			holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
}
