package happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.Account;
import happy.util.ApiClient;
import happy.util.Des2Code;
import happy.util.FileNameUtil;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The launches of the running test: after it their screens' timers stop, as when the app is closed. */
	static final List<AppRun> RUNS = new ArrayList<>();

	static AppRun launch() {
		AppRun app = new AppRun().start(Start.class, null);
		RUNS.add(app);
		return app;
	}

	@After
	public void stopTimers() throws Exception {
		for (AppRun app : RUNS)
			for (Activity x : app.started)
				for (Class<?> c = x.getClass(); c != Activity.class; c = c.getSuperclass())
					for (Field f : c.getDeclaredFields())
						if (f.getType() == Timer.class && f.trySetAccessible() && f.get(x) != null) ((Timer) f.get(x)).cancel();
		RUNS.clear();
	}

	/** Runs the launched app to the guide, then logs in on the Login screen with the guest's id as a member; returns the account. */
	static Account member(AppRun app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card the app asks for
		app.until(() -> app.current instanceof Guide);
		AppStatus.isFirstRun = false; // the guide is seen: no promoted room opens over the screens under test
		Account a = app.loginAsMember();
		app.until(() -> app.current instanceof MainActivity);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	/** As member(), then the user menu's profile entry opens the own profile. */
	static Account ownProfile(AppRun app) {
		Account a = member(app);
		app.current.findViewById(R.id.mCommBtnLoginReg).performClick();
		app.until(() -> app.current instanceof UserInfoActivity);
		return a;
	}

	private String text(AppRun app, int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	/** Own profile from the user menu: the server's nickname, id and the level name show. */
	@Test
	public void viewOwnProfile() {
		AppRun app = launch();
		Account a = ownProfile(app);
		app.until(() -> text(app, R.id.msg_nickname_id).length() > 0);
		assertEquals("游客" + a.account, text(app, R.id.msg_nickname_id));
		assertEquals(String.valueOf(a.userId), text(app, R.id.msg_userid_id));
		assertEquals("普通用户", text(app, R.id.msg_level_id));
		assertEquals(android.view.View.GONE, app.current.findViewById(R.id.switch_button).getVisibility());
	}

	/** Change password from the profile: wrong old password and a mismatched confirm give their messages; a good change is made and stored. */
	@Test
	public void changePassword() {
		AppRun app = launch();
		Account a = ownProfile(app);
		app.current.findViewById(R.id.level_relative_id).performClick();
		app.until(() -> app.current instanceof ChangePwd);
		ChangePwd pwd = (ChangePwd) app.current;
		pwd.oldPwdInput.setText(a.password + "x");
		pwd.submitButton.performClick();
		assertEquals("原密码错误，请核对后再输入...", ShadowToast.getTextOfLatestToast());
		pwd.oldPwdInput.setText(a.password);
		pwd.newPwdInput.setText("abcdef1");
		pwd.confirmPwdInput.setText("abcdef2");
		pwd.submitButton.performClick();
		assertEquals("两者密码不相同，请核对后再输入...", ShadowToast.getTextOfLatestToast());
		pwd.confirmPwdInput.setText("abcdef1");
		pwd.submitButton.performClick();
		app.until(() -> pwd.isFinishing());
		assertEquals("更新密码成功...", ShadowToast.getTextOfLatestToast());
		ChatDatabase db = new ChatDatabase(app.current);
		db.open();
		assertEquals("abcdef1", db.queryAccount().password);
		db.close();
	}

	/** Edit the nickname and birthday and save: a name too long for a normal user is refused; a good one and the picked date are saved on the server and shown on reopening, the gender kept; the server's refusal shows its reason. */
	@Test
	public void editAndSaveProfile() throws Exception {
		AppRun app = launch();
		Account a = ownProfile(app);
		UserInfoActivity info = (UserInfoActivity) app.current;
		app.until(() -> info.account != null);
		info.nicknameEdit.setText("一二三四五六七八九十一");
		info.findViewById(R.id.confirm_button).performClick();
		assertEquals("昵称不能超过8个字", ShadowToast.getTextOfLatestToast());
		info.nicknameEdit.setText("小明同学");
		info.findViewById(R.id.nickname_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1995, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idleUntil(() -> "1995-05-06".equals(text(app, R.id.birthday_id)));
		info.findViewById(R.id.confirm_button).performClick();
		app.until(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));
		app.start(UserInfoActivity.class, null);
		app.until(() -> "小明同学".equals(text(app, R.id.msg_nickname_id)));
		assertEquals("1995-05-06", text(app, R.id.birthday_id));
		assertEquals("男", text(app, R.id.sex_id));
		// the password changed on another device: the server refuses the save and the screen gives its reason
		ApiClient.getInstance().changePassword(FileNameUtil.md5("KEY_PREFIX_PLACEHOLDER" + a.account + "KEY_SUFFIX_PLACEHOLDER"),
				Des2Code.encrypt(a.password), Des2Code.encrypt("other12"), a.account);
		app.current.findViewById(R.id.confirm_button).performClick();
		app.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The device's media store, as far as the camera intent asks it: a scanned file keeps its uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Change avatar: camera, then crop; the picture shows and saving uploads it to the server; an album pick is cropped too. */
	@Test
	public void changeAvatarWithCamera() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		AppRun app = launch();
		Account a = ownProfile(app);
		UserInfoActivity info = (UserInfoActivity) app.current;
		app.until(() -> info.account != null);
		info.headImage.performClick();
		info.radioCamera.performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		assertEquals(140, ((BitmapDrawable) info.headImage.getDrawable()).getBitmap().getWidth());
		info.findViewById(R.id.confirm_button).performClick();
		app.until(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));
		URL photo = new URL("http://media.example/files/avatar/headurl_" + a.userId + ".jpg");
		try (InputStream in = photo.openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// the album: the picked picture goes to the same crop
		info.headImage.performClick();
		info.radioAlbum.performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(info).getNextStartedActivityForResult().intent.getData());
	}

	/** Another user's profile (as a voice item's avatar opens it): their data shows; follow is sent and their fan count grows. */
	@Test
	public void otherUsersProfileAndFollow() throws Exception {
		AppRun app = launch();
		member(app);
		HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.baseUrl + "register/reg.aspx?act=create").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("name=other&pwd=secret1".getBytes());
		String id = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("idx");
		app.start(UserInfoActivity.class, new Intent().putExtra("intype", 2).putExtra("otherid", id).putExtra("faceurl", ""));
		app.until(() -> "other".equals(text(app, R.id.msg_nickname_id)));
		app.current.findViewById(R.id.switch_button).performClick();
		app.until(() -> "1".equals(text(app, R.id.msg_fans_id)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(app, R.id.msg_fans_id));
	}
}
