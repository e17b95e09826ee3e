/*
 * Collects static helpers for network checks with a settings dialog, connectivity receiver hookup,
 * HTTP file download, date formatting and parsing, MD5 file names, emoticon code rewriting and XML
 * config loading. Several of them share AppStatus tables. loadEmoticonConfig fills userMap,
 * friendMap, cacheMap and roomList, and replaceEmoticons and expandImageTags read them, so it must
 * run first. loadServerConfig rebuilds Start.activities from a private file. networkState is
 * shared with NetworkStateReceiver, which rewrites it on each connectivity broadcast once
 * registerNetworkReceiver has run.
 */
package happy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.tiange.hz.xliao.R;

import happy.Start;
import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.model.GiftItem;
import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * 网络、文件、日期与表情等相关的工具方法. <br>
 */
public class FileNameUtil {
	/**
	 *  服务器连接测试相关
	 */
	private static CallbackProgressTask serverTestTask;
	/**
	 * Callback handed to every CallbackProgressTask that startServerTest creates.
	 */
	public static TaskCallback serverTestListener = new ServerTestTask();
	/**
	 * Written by NetworkStateReceiver on every connectivity broadcast. The receiver compares it
	 * with 0 before overwriting it, to detect a network coming back.
	 */
	public static int networkState = 0;  //0--没网络,11WIFI连接,22--GPRS连接
	
	/**
	 * Set by startServerTest to the last context it was given. Because the field is static, it
	 * keeps that context reachable after the call returns.
	 */
	static Context appContext=null;
	/**
	 * A single shared receiver instance, so registerNetworkReceiver and unregisterNetworkReceiver
	 * must be given the same context for the pair to match.
	 */
	static BroadcastReceiver networkReceiver=new NetworkStateReceiver();
	static happy.model.Account handlerHolder;
	//SimpleDateFormat不是线程安全的，按格式缓存，使用时加同步
	private static Map dateFormats = new HashMap();
	
	/**
	 * Estimates display width in units of one wide character. ASCII digits and letters count 0.5,
	 * and every other char counts 1, including spaces and punctuation. For example, "ab中" gives
	 * 0.5 + 0.5 + 1 = 2.0, and null or empty text gives 0.
	 */
	public static float  textWidth(String text)
	{
		float text_width = 0;
		if( text != null && text.length() > 0 )
		{
			// Scanning from the end does not change the sum.
			for( int i = text.length() - 1; i >= 0; i -- )
			{
				char c = text.charAt(i);
				if((c >= '0' && c <= '9') 
				|| (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) //数字和英文字母
				{
					text_width += 0.5;
				}
				else if (Character.isLetter(c))
				{
					text_width ++;
				}
				else
				{
					text_width += 1;
				}
			}
		}
		return text_width;
	}
	
	/**
	 * Resolves a fixed host name and maps the returned address to a server index: 0 or 1 for the
	 * two known addresses, and 2 for any other address or a failed lookup. getByName blocks the
	 * calling thread until the lookup finishes.
	 */
	public static int pickServerIndex() {
		int serverIndex = 2;
		InetAddress addressTel = null;
		try {
			addressTel = InetAddress.getByName("testroom1.example");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The lookup failed, so the default index 2 is kept.
		if (addressTel == null) {
			return serverIndex;
		}
		String testIP = addressTel.getHostAddress();

		if(testIP.equals("203.0.113.1")){
			serverIndex=0;
		}else if(testIP.equals("203.0.113.2")){
			serverIndex=1;
		} else{
			serverIndex=2;
		}
		return serverIndex;
	}

	/**
	 * Downloads a URL into savePath and encodes the outcome in the return value. It returns result
	 * on success and -1 - result on any failure, so with result 3 a good download returns 3 and a
	 * failed one returns -4. Failures include a blank URL, an empty body and any exception.
	 * Exceptions also show a toast on activity, which is used for nothing else.
	 */
	public static int downloadFile(String savePath, String downloadserver, Activity activity, int result) {
		if (downloadserver.trim().equals(""))
			return -1 - result;
		InputStream is = null;
		FileOutputStream out = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Connection and socket read timeouts are both 10 seconds, so a stalled server fails
			// the call instead of hanging it.
			httpClient.getParams().setParameter("http.connection.timeout",
					Integer.valueOf(10000));
			httpClient.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(10000));
			HttpResponse httpResponse = httpClient
					.execute(new HttpGet(downloadserver.trim()));
			if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
				return -1 - result;
			}
			HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();
			File ff = new File(savePath.trim());
			// createNewFile does nothing when the file already exists, and the FileOutputStream
			// below truncates it, so an older file at savePath is overwritten.
			ff.createNewFile();
			if (is != null) {
				out = new FileOutputStream(ff);

				byte[] b = new byte[1024];

				int count = -1;
				// Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
				while ((count = is.read(b)) != -1) {
					out.write(b, 0, count);
				}
			}
			out.flush();
			if (null != out) {
				out.close();
			}

			// A zero-length file counts as a failed download and is deleted, leaving no file
			// behind.
			if (ff.length() == 0) {
				ff.delete();
				return -1 - result;
			}
			return result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Toast.makeText(activity, "下载失败...", Toast.LENGTH_SHORT).show();
			return -1 - result;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "下载异常...", Toast.LENGTH_SHORT).show();
			return -1 - result;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获得Application对象
	 */
	public static AppStatus getAppStatus(Context context) {
		AppStatus appStatus = null;
		try {
			// If the application object is not an AppStatus, the ClassCastException is caught and
			// null is returned.
			appStatus = (AppStatus) context.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appStatus;
	}
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone and locale. Each
	 * call creates its own formatter, so none is shared between threads.
	 */
	public static String formatDateTime(long msTime)
	{
		SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatt.format(new Date(msTime));
		
	}
	/**
	 * Same as formatDateTime but with a caller-given pattern. An invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String formatTimeWithPattern(long msTime, String pattern)
	{
		SimpleDateFormat formatt = new SimpleDateFormat(pattern);
		return formatt.format(new Date(msTime));
		
	}
	
	/**
	 * 把文本中的表情代码替换为图片标签或表情名称.
	 * 方法思路: 用一个长度为12的窗口，从左边向右挪动，然后替换发现的所有表情。
	 */
	public static String replaceEmoticons(String txt, Context context){
		// Text shorter than 12 chars cannot hold a code and is returned unchanged.
		int inputTxt_Length = txt.length();
		if(inputTxt_Length >= 12){
			int Emetions_Max_Length = 12;
			
			String outputTxt = txt;
			String substring="";
			// Windows start at every index from 0 to length-12, so a 15-char text gives windows at
			// 0..3. Windows are cut from the original txt while replacements go into outputTxt, so
			// replacements never shift the window positions.
			for(int i=0;i<=inputTxt_Length-Emetions_Max_Length;i++){
				substring=txt.substring(i,i+Emetions_Max_Length);	
				// A window that contains a space is skipped, so a code never spans a space.
				if(!substring.contains(" ")){	
					// Codes starting with /[MRF_ in any case are looked up in userMap, which
					// loadEmoticonConfig keys by the HK text. The window as written is tried
					// first, then its lower-case and upper-case forms.
					if(substring.substring(0, 6).equalsIgnoreCase("/[MRF_")){
						try{
							happy.model.EmojiEntry emoji = (happy.model.EmojiEntry) AppStatus.userMap.get(substring);
							if(emoji != null){
								// filePath holds the FP text set by loadEmoticonConfig. It becomes
								// a raw resource field name by adding a face prefix when missing
								// and cutting the last four chars when it contains .png, so 12.png
								// becomes face12.png and then face12.
								String img_Name = emoji.filePath;
								if(!img_Name.substring(0, 4).equals("face")){
									img_Name = "face" + img_Name;
								}
								if(img_Name.contains(".png")){
									img_Name =  img_Name.substring(0, img_Name.length()-4);
								}
								String str_pre = emoji.fileName;
								try {
									// getField never returns null. When R.raw has no field of that
									// name it throws NoSuchFieldException, which lands in the
									// catch below. The img src gets the int resource id read from
									// that static field.
									if( R.raw.class.getField(img_Name) != null )
									{
										// Every occurrence of the code in the output is replaced
										// at once. The pattern is matched literally, so [ and /
										// are not treated as regex syntax.
										outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
										replaceAll("<img src='" + R.raw.class.getField(img_Name).get(context) + "'/>");
									}
								} catch (Exception e) {
									// Without a matching image, the code becomes the entry's c
									// text (the FN value) in square brackets, for example [smile].
									outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
									replaceAll("["+str_pre+"]");
								}
								// Together with the loop's i++, this advances 12 positions, past
								// the whole matched window.
								i+=11; //如果有表情，则跳过。
							}	
							else {//没匹配到，就用小写再查一遍
								// Both fallback lookups replace the window text as it appears in
								// the message, so a mixed-case code is still rewritten once either
								// case form is found.
								String substring_LowerCase = substring.toLowerCase();
								emoji = (happy.model.EmojiEntry) AppStatus.userMap.get(substring_LowerCase);
								if(emoji != null){
									String img_Name = emoji.filePath;
									if(!img_Name.substring(0, 4).equals("face")){
										img_Name = "face" + img_Name;
									}
									if(img_Name.contains(".png")){
										img_Name =  img_Name.substring(0, img_Name.length()-4);
									}
									String str_pre = emoji.fileName;
									try {
										if( R.raw.class.getField(img_Name) != null )
										{
											outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
											replaceAll("<img src='" + R.raw.class.getField(img_Name).get(context) + "'/>");
										}
									} catch (Exception e) {
										outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
										replaceAll("["+str_pre+"]");
									}
									i+=11; //如果有表情，则跳过。
								}
								else {//再用大写查一遍
									substring_LowerCase = substring_LowerCase.toUpperCase();
									emoji = (happy.model.EmojiEntry) AppStatus.userMap.get(substring_LowerCase);
									if(emoji != null){
										String img_Name = emoji.filePath;
										if(!img_Name.substring(0, 4).equals("face")){
											img_Name = "face" + img_Name;
										}
										if(img_Name.contains(".png")){
											img_Name =  img_Name.substring(0, img_Name.length()-4);
										}
										String str_pre = emoji.fileName;
										try {
											if( R.raw.class.getField(img_Name) != null )
											{
												outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
												replaceAll("<img src='" + R.raw.class.getField(img_Name).get(context) + "'/>");
											}
										} catch (Exception e) {
											outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
											replaceAll("["+str_pre+"]");
										}
										i+=11; //如果有表情，则跳过。
									}	
								}
							}
						}
						catch(Exception e){
							// Any failure while handling this window is logged, and the scan moves
							// to the next index without replacing anything.
							e.printStackTrace();
						}
					}
					else if(substring.startsWith("/[") || substring.startsWith("]/") || substring.substring(0, 5).equalsIgnoreCase("HAPPY") || 
							substring.substring(0, 4).equalsIgnoreCase("tsj_") || substring.substring(0, 5).equalsIgnoreCase("houzi") || 
							substring.substring(0, 3).equalsIgnoreCase("xxj") || substring.substring(0, 3).equalsIgnoreCase("ppb") || substring.substring(0, 5).equalsIgnoreCase("quwei")){
						try{
							// Other known prefixes are looked up in AppStatus.imageCache in the
							// same order: as written, lower case, then upper case. A hit always
							// becomes the entry's c text in brackets, never an img tag.
							happy.model.EmojiEntry emoji = (happy.model.EmojiEntry) AppStatus.imageCache.get(substring);
							if(emoji != null){						
								String str_pre = emoji.fileName;
								outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
									replaceAll("["+str_pre+"]");
								i+=11;
							}
							else {
								String substring_LowerCase = substring.toLowerCase();
								emoji = (happy.model.EmojiEntry) AppStatus.imageCache.get(substring_LowerCase);
								if(emoji != null){						
									String str_pre = emoji.fileName;
									outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
										replaceAll("["+str_pre+"]");
									i+=11;
								}
								else {
									substring_LowerCase = substring_LowerCase.toUpperCase();
									emoji = (happy.model.EmojiEntry) AppStatus.imageCache.get(substring_LowerCase);
									if(emoji != null){						
										String str_pre = emoji.fileName;
										outputTxt = Pattern.compile(substring,Pattern.LITERAL).matcher(outputTxt).
											replaceAll("["+str_pre+"]");
										i+=11;
									}
								}
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			txt = outputTxt;
		}
		return txt;
	}
	
	/**
	 * Builds a new formatter on every call, so unlike parseDate it needs no cache or lock.
	 */
	public static String formatDate( Date date, String format ) {

		SimpleDateFormat sdf = new SimpleDateFormat( format );

		return sdf.format( date );

	}

	
	/**
	 * Parses strDate with a cached English-locale formatter for format and returns null for null
	 * or empty input. A string that does not match is reported as a NetworkException carrying the
	 * text.
	 */
	public static Date parseDate( String strDate, String format ) throws NetworkException  {

		Date date = null;

		if( strDate != null && !"".equals(strDate) )
		{

			// A formatter is created on first use of a pattern and then reused by both this method
			// and parseDateQuietly.
			SimpleDateFormat sdf;
			synchronized (dateFormats) {
				sdf = (SimpleDateFormat)dateFormats.get(format);
				if (sdf == null) {
					sdf = new SimpleDateFormat(format, Locale.ENGLISH);
					dateFormats.put(format, sdf);
				}
			}
			try {
				//这里一定要做同步化，
				synchronized (sdf) {
					// Parsing holds the formatter's own lock, the same lock parseDateQuietly
					// takes, so the two methods do not parse with one formatter at the same time.
					date = sdf.parse( strDate );
				}
			} catch (ParseException e) {
				throw new NetworkException("Unexpected format(" + strDate + ") returned from parseDate");
			}

		}

		return date;

	}

	/**
	 * Sorts the list in place by compareTo on each EmojiEntry's hotKey. Any element of another
	 * type throws ClassCastException.
	 */
	public static void sortAscending(List lst)
	{
		java.util.Collections.sort(lst,
				  new java.util.Comparator() {
					public int compare(Object o1, Object o2) {
						happy.model.EmojiEntry obj1 = (happy.model.EmojiEntry)o1;
						happy.model.EmojiEntry obj2 = (happy.model.EmojiEntry)o2;
						return obj1.hotKey.compareTo(obj2.hotKey);
					}
				});
	}
	
	/**
	 * Sorts gift items in place by their sort value, as a number, smallest first. Items whose
	 * sort value is not a number go last, in their present order.
	 */
	public static void sortItems(List lst)
	{
		java.util.Collections.sort(lst,
				  new java.util.Comparator() {
					public int compare(Object o1, Object o2) {
						return Long.compare(sortKey((GiftItem) o1), sortKey((GiftItem) o2));
					}
				});
	}

	private static long sortKey(GiftItem item) {
		try {
			return Long.parseLong(item.sort.trim());
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * An item can be offered when its index is a positive number; items without one cannot be
	 * sent.
	 */
	public static boolean isValidItem(String index) {
		try {
			return Integer.parseInt(index.trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Looks for a cached bitmap in the item folder under the app files dir, with the file named by
	 * the 32-char MD5 hex of fileName. It returns null when the file is missing, when FileUtil.b
	 * yields null, or when anything throws.
	 */
	public static Bitmap loadItemBitmap(String fileName, Context ctx)
	{
		Bitmap bm = null;
		try {
			String baseDir = ctx.getFilesDir().getAbsolutePath();
			baseDir = FileUtil.getDirPath(baseDir + "/item/");
			fileName = FileNameUtil.md5(fileName);
			File f = new File(baseDir + fileName);
			if (f.exists()) {
				bm = FileUtil.loadBitmap(baseDir + fileName);
				if (bm != null) {
					return bm;
				}
			}

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, any bitmap already held is recycled and a garbage collection is
			// requested before returning null.
			if (bm != null) {
				bm.recycle();
			}
			bm = null;
			System.gc();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and renders all 16 digest bytes as
	 * 32 lowercase hex chars. It returns null if anything in the try throws, including a null s.
	 */
	public static String md5(String s) {
		String rstr = null;
		try {
			StringBuffer hexString = new StringBuffer();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(s.getBytes());
			byte[] hash = md5.digest();
			for (int i = 0; i < hash.length; i++) {
				int r = hash[i];
				// Java bytes are signed, so -1 becomes 255. Values below 16 get a leading 0, so 10
				// prints as 0a and every byte takes exactly two chars.
				if (r < 0) {
					r += 256;
				}
				if (r < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(r));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rstr;
	}
	
	 private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Describe:日期转换方法，解析给定的日期字符串，并返回对应的日期对象，解析失败时返回null
	 * 
	 * @return Date
	 */

	public static Date parseDateQuietly( String strDate, String format ) {
		Date date = null;

		// Shares the formatter cache and lock with parseDate. Null or empty input returns null
		// without touching the cache.
		if( strDate != null && !"".equals(strDate) )
		{
			SimpleDateFormat sdf;
			synchronized (dateFormats) {
				sdf = (SimpleDateFormat)dateFormats.get(format);
				if (sdf == null) {
					sdf = new SimpleDateFormat(format, Locale.ENGLISH);
					dateFormats.put(format, sdf);
				}
			}

			try {
				//这里一定要做同步化
				synchronized (sdf) {
					date = sdf.parse( strDate );
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return date;
	}

	/**
	 * Same key as sortAscending but with the operands swapped, giving descending order.
	 * loadEmoticonConfig uses it on AppStatus.roomList.
	 */
	public static void sortDescending(List lst)
	{
		java.util.Collections.sort(lst, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				happy.model.EmojiEntry obj1 = (happy.model.EmojiEntry) o1;
				happy.model.EmojiEntry obj2 = (happy.model.EmojiEntry) o2;
				return obj2.hotKey.compareTo(obj1.hotKey);
			}
		});
	}
	
	/**
	 * 判断网络是否可用，如果不可用，则弹出alert窗口来设置网络
	 * @return boolean
	 */
	public static boolean isNetworkAvailable( final Context current ) {
    	// When the active network is missing or unavailable, a dialog is shown and false is
    	// returned at once, before the user answers. Pressing the positive button opens the
    	// wireless settings through prepareNetwork.
    	ConnectivityManager connectivity = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
    	
		(new AlertDialog.Builder(current))
				.setTitle("设置网络")
				.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								prepareNetwork(current);
								return;
							}
						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).create().show();
		return false;
	}
	
	/**
	 * Turns image tags back into emoticon codes. Each <img src="N"> is replaced by the cacheMap
	 * value for resource id N, which loadEmoticonConfig fills with the HK code. Each pass rewrites
	 * the first remaining tag, until none is left or a tag has no closing quote-bracket.
	 */
	public static String expandImageTags(String imageStrSrc)
	{
		int imageCacheIndex = 0;
		imageStrSrc.indexOf("<img src=");
		while ((imageCacheIndex = imageStrSrc.indexOf("<img src=")) != -1) {
			imageStrSrc.substring(imageCacheIndex);
			int imageCacheWinEnd = imageStrSrc.indexOf("\">", imageCacheIndex);
			if (imageCacheWinEnd != -1) {
				// Adding 10 skips the 9 chars of <img src= plus the opening quote, so for <img
				// src="77"> the id text is 77. It must be a decimal int, or parseInt throws.
				String imgStr = imageStrSrc.substring(imageCacheIndex + 10, imageCacheWinEnd);
				String imgHexStr = (String) AppStatus.cacheMap.get(Integer.parseInt(imgStr));
				// Rebuilds the string with the whole tag, including its two closing chars, swapped
				// for the code, so the next indexOf finds the following tag.
				imageStrSrc = imageStrSrc.substring(0, imageCacheIndex) + imgHexStr +
						imageStrSrc.substring(imageCacheWinEnd + 2);
			} else {
				// 没有结束标记，无法继续替换
				break;
			}
		}
		return imageStrSrc;
	}
	
	/**
	 * 判断网络是否可用，如果不可用，则弹出alert窗口来设置网络
	 * @return boolean
	 */
	public static boolean isNetworkConnected( final Context current ) {

    	// Same check, dialog and immediate false result as isNetworkAvailable. Here the dialog is
    	// built first and shown in a separate step.
    	ConnectivityManager connectivity = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
		{
			return true;
		}
    
		AlertDialog alertDialog = (new AlertDialog.Builder(current)
			.setTitle("设置网络")
			.setMessage("无可用网络连接，请检查手机网络设置或尝试重启手机！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prepareNetwork(current);
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			}).create());
		alertDialog.show();
		return false;
	}
	
	/**
	 * 打开网络设置
	 */
	private static void prepareNetwork(Context mContext) {
        // Opens the system wireless settings screen through the given context.
        boolean sBetter = android.os.Build.VERSION.SDK_INT > 10;
        if (sBetter) {
            mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        } else {
        	mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
	
	/**
	 * 关闭所有Activity并退出应用
	 */
	public static synchronized void exitApp(Context context) {
		// Finishes every Activity in AppStatus.activityStack that is not already finishing and
		// cancels all of the app's notifications. It then ends the process with System.exit(0), so
		// no code after this call runs.
		if (AppStatus.activityStack != null)
		{
			Iterator iterator = AppStatus.activityStack.iterator();
			while (iterator.hasNext()) 
			{
				Activity activity = (Activity) iterator.next();
				if (!activity.isFinishing()) 
					activity.finish();
				activity = null;
			}
		}
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		System.exit(0);
	}
	
	/**
	 * 判断是否是正确的房间号
	 * @return boolean
	 */
	public static boolean isValidRoomId( String roomId ) {

		// 房间号小于等于0的不可用
		if( roomId == null || roomId.equals("") || Integer.valueOf(roomId) <= 0) {

			// Reached for null, empty or non-positive ids. Text that is not a decimal int never
			// gets here, because Integer.valueOf throws NumberFormatException for it.
			return false;

		}
		// 以下房间号为无效的
		if( Integer.valueOf(roomId) == 560 || Integer.valueOf(roomId) == 570 || Integer.valueOf(roomId) == 580
			|| Integer.valueOf(roomId) == 822 || Integer.valueOf(roomId) == 833 || Integer.valueOf(roomId) == 2000
			|| Integer.valueOf(roomId) == 600) {

			// Reached for the fixed list of ids above, which are refused even though they are
			// positive.
			return false;

		}
	
		return true;
		
	}
	
	/**
	 * 判断是否是wifi连接
	 * @return boolean
	 */
	public static boolean isWifiConnected(Context context) {

		// Returns true only when some network is active and available and the Wi-Fi network's
		// state reads CONNECTED. With no active network it returns false without querying Wi-Fi.
		boolean isWifiConnected = false;

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if( info != null && info.isAvailable())
		{	
			NetworkInfo netInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			// Compares the state's string form with CONNECTED, the name of
			// NetworkInfo.State.CONNECTED.
			isWifiConnected = netInfo.getState().toString().equals("CONNECTED");
		}

		return isWifiConnected;
		
	}
	
	/**
	 * 注册网络状态监听
	 */
	public static void registerNetworkReceiver(Context context)
	{
		// Subscribes the shared networkReceiver to connectivity change broadcasts. Each broadcast
		// updates networkState and notifies the open screens.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Logger.debug("registerReceiver mNetworkStateReceiver.");
		context.registerReceiver(networkReceiver, mFilter);	
	}
	
	/**
	 * 注销网络状态监听
	 */
	public static void unregisterNetworkReceiver(Context context)
	{
		Logger.debug("unregisterReceiver mNetworkStateReceiver.");
		// Must follow a matching registerNetworkReceiver on the same context. Android throws
		// IllegalArgumentException when asked to unregister a receiver that is not registered.
		context.unregisterReceiver(networkReceiver);
	}

	/**
	 * 读取本地baseconfig.xml中的服务器列表
	 */
	public static void loadServerConfig(Context context)
	{
        // The server list is emptied first. If the file is missing or unreadable the list stays
        // empty, and after a parse error it keeps only the entries read so far.
        Start.activities.clear();
        new XmlParser();
        happy.model.ServerInfo t_Activities = null;
        FileInputStream fis = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            fis = context.openFileInput("baseconfig.xml");
            parser.setInput(fis, "UTF-8");
            int eventType = parser.getEventType();
            
            // In this pull loop, an Info start tag opens a new ServerInfo, and its ID, Name, IP,
            // IP2 and Port child texts fill it, with ID and Port parsed as ints. The Info end tag
            // then appends the entry. Tag names match in any case, and child tags outside an Info
            // are ignored because no entry is open.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String strName = "";
                switch (eventType) {
                // 标签开头
                case XmlPullParser.START_TAG:
                    strName = parser.getName();
                    if (strName.equalsIgnoreCase("Info")) {
                    	t_Activities = new happy.model.ServerInfo();
                    }
                    if (t_Activities != null && strName.equalsIgnoreCase("ID")) {
                    	// nextText leaves the parser on the child's end tag, so the next() at the
                    	// bottom of the loop moves past it.
                    	t_Activities.id = Integer.parseInt(parser.nextText());
                    }
                    if (t_Activities != null && strName.equalsIgnoreCase("Name")) {
                    	t_Activities.name = parser.nextText();
                    }
                    if (t_Activities != null && strName.equalsIgnoreCase("IP")) {
                    	t_Activities.host = parser.nextText();
                    }
                    if (t_Activities != null && strName.equalsIgnoreCase("IP2")) {
                    	t_Activities.host2 = parser.nextText();
                    }
                    if (t_Activities != null && strName.equalsIgnoreCase("Port")) {
                    	t_Activities.port = Integer.parseInt(parser.nextText());
                    }
                    break;
                // 标签结束
                case XmlPullParser.END_TAG:
                    strName = parser.getName();
                    if ("Info".equalsIgnoreCase(strName)) {
                    	if (t_Activities != null) 
                    	{
							Start.activities.add(t_Activities);
							Logger.info("initServerGroups","Sum:"+Start.activities.size()+",CurrentServer:"+t_Activities.toString());
							// Clearing the entry keeps stray child tags after the end of an Info
							// from writing into a server that was already added.
							t_Activities = null;
                    	}
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
        e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fis = null;
            } 
        }
	}
	
	/**
	 * 加载表情配置，建立表情代码、图片与名称的对照表，并对表情列表排序.
	 */
	public static void loadEmoticonConfig(Context ctx){
		// For each record the parser yields, an EmojiEntry takes the HK, FP and FN values and is
		// registered in several AppStatus tables.
		XmlParser xmlParser = new XmlParser();
		xmlParser.load(ctx.getResources().openRawResource(R.raw.emoticon_ch), "GB2312");
		xmlParser.select("FC");
		// cacheMap is recreated here, while userMap, friendMap and roomList are only added to, so
		// entries from earlier calls remain in them.
		AppStatus.cacheMap  = new HashMap<Integer, String>(); 
		while (xmlParser.next(false) != null) {
			try {
				happy.model.EmojiEntry entry = new happy.model.EmojiEntry();
				entry.hotKey = xmlParser.getValue("HK");
				entry.filePath = xmlParser.getValue("FP");
				entry.fileName = xmlParser.getValue("FN");
				// userMap is keyed by the HK code for replaceEmoticons, and friendMap by the FP
				// file name.
				AppStatus.userMap.put(entry.hotKey, entry);
				AppStatus.friendMap.put(entry.filePath, entry);
				// The resource id is looked up by the FP name minus its last four chars, so
				// face12.png looks up raw/face12. getIdentifier returns 0 when no resource
				// matches.
				int fIdx = ctx.getResources().getIdentifier(entry.filePath.substring(0, entry.filePath.length() - 4), "raw", ctx.getPackageName());
				AppStatus.cacheMap.put(fIdx, entry.hotKey);
				AppStatus.roomList.add(entry);
			} catch (Exception e) 
			{
				e.printStackTrace();
				// A record that throws, such as one whose FP is shorter than four chars, is logged
				// and skipped.
				continue;
			}
		}
		// roomList ends up sorted by HK code, highest first.
		FileNameUtil.sortDescending(AppStatus.roomList);
		return ;
	}

	
	/**
     * 开启服务器连接测试
     */
    public static void startServerTest(Context context) {
    	// Stores the context, cancels a previous test that is still running, and starts a new
    	// task. The context is cast to Activity, so any other context fails the cast. That failure
    	// is only logged, and no test starts.
    	appContext = context;
        try {
            if (serverTestTask != null && serverTestTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            	serverTestTask.cancel(true);
            }
            serverTestTask = new CallbackProgressTask((Activity) appContext, serverTestListener);
            serverTestTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
