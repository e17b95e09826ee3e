package happy.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;

import happy.model.VoiceInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the voices of a voice list one after another with MediaPlayer, and reports to the
 * list's handler:
 * <ul>
 * <li>what 4, arg1 = item index, arg2 = play state (1 playing, 0 not) when an item starts or stops;</li>
 * <li>what 5, arg1 = percent played, arg2 = 1, obj = "m:ss/m:ss" once a second while playing;</li>
 * <li>what 3, arg1 = index of the last item played, when playing has run past the end of the list.</li>
 * </ul>
 * A voice whose file is already in the cache folder (named by the md5 of its URL) is played from
 * there, any other is streamed from its URL. Without a list (items null) only clicked voices play.
 */
public class AdapterCallback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private ArrayList items;
	private final Handler handler;
	private final String cacheDir;
	private MediaPlayer player;
	private int current = -1;
	private boolean playing;

	private final Runnable progress = new Runnable() {
		public void run() {
			MediaPlayer p = player;
			if (p != null && playing) {
				int pos = p.getCurrentPosition();
				int total = Math.max(p.getDuration(), 1);
				handler.sendMessage(handler.obtainMessage(5, pos * 100 / total, 1,
						time(pos) + "/" + time(total)));
				handler.postDelayed(this, 1000);
			}
		}
	};

	private AdapterCallback(ArrayList items, Handler handler, Activity activity, String cacheDir) {
		this.items = items;
		this.handler = handler;
		this.cacheDir = cacheDir;
	}

	public static AdapterCallback create(ArrayList items, Handler handler, Activity activity, String cacheDir) {
		return new AdapterCallback(items, handler, activity, cacheDir);
	}

	private static String time(int ms) {
		int s = ms / 1000;
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}

	private int count() {
		return items == null ? 0 : items.size();
	}

	/** Starts the list from the item last played, or from the first. */
	public void load() {
		loadFrom(current < 0 ? 0 : current);
	}

	/** Starts the list from index (nothing happens past its end). */
	public void loadFrom(int index) {
		if (index >= 0 && index < count()) {
			playItem(index);
		}
	}

	public void playItem(int index) {
		play(((VoiceInfo) items.get(index)).fileUrl, index);
	}

	/** A click on an item: stops it when it is the one playing, else plays it. */
	public void onItemClicked(String url, int index) {
		if (playing && index == current) {
			stop();
		} else {
			play(url, index);
		}
	}

	private void play(String url, int index) {
		stop();
		if (url == null || url.trim().length() == 0) {
			current = index;
			next();
			return;
		}
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		player.reset();
		current = index;
		File cached = cacheDir == null ? null : new File(cacheDir, FileNameUtil.md5(url.trim()));
		try {
			player.setDataSource(cached != null && cached.isFile() ? cached.getAbsolutePath() : url.trim());
			player.prepareAsync();
		} catch (Exception e) {
			Logger.error("AdapterCallback", "cannot play " + url + ": " + e);
			next();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		playing = true;
		handler.sendMessage(handler.obtainMessage(4, current, 1));
		handler.post(progress);
	}

	/** An item has played to its end: the next one starts, or the end of the list is told. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		handler.sendMessage(handler.obtainMessage(4, current, 0));
		next();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("AdapterCallback", "player error " + what + "/" + extra + " at item " + current);
		playing = false;
		handler.sendMessage(handler.obtainMessage(4, current, 0));
		next();
		return true;
	}

	/** Moves on after the current item: plays the next one, or reports the end of the list (3). */
	private void next() {
		if (current >= 0 && current + 1 < count()) {
			playItem(current + 1);
		} else {
			handler.sendMessage(handler.obtainMessage(3, current, 0));
		}
	}

	/** The owner has taken the end of the list (3): the player lets go of the last stream. */
	public void onPlayEnd() {
		stop();
		if (player != null) {
			player.reset();
		}
	}

	/** Tells the list again which item plays, so that it can redraw it. */
	public void refreshVisible() {
		if (current >= 0) {
			handler.sendMessage(handler.obtainMessage(4, current, playing ? 1 : 0));
		}
	}

	public void pause() {
		if (playing && player != null) {
			player.pause();
			playing = false;
			handler.sendMessage(handler.obtainMessage(4, current, 0));
		}
	}

	public void stop() {
		handler.removeCallbacks(progress);
		if (player != null) {
			boolean was = playing;
			playing = false;
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			if (was) {
				handler.sendMessage(handler.obtainMessage(4, current, 0));
			}
		}
	}

	/** Forgets the item played, so that load starts from the first again. */
	public void reset() {
		stop();
		if (player != null) {
			player.reset();
		}
		current = -1;
	}

	public void release() {
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Lets go of the list; only clicked voices play until updateItems gives a new one. */
	public void clear() {
		items = null;
		current = -1;
	}

	/** A further page of the list: its voices follow the ones held. */
	public void updateItems(ArrayList items) {
		if (this.items == null) {
			this.items = items;
		} else {
			this.items.addAll(items);
		}
	}
}
