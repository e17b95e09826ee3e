package happy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;

import happy.exception.NetworkException;
import happy.exception.SimpleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and bitmap helpers: cache folders, bitmap decode/scale/rotate/save, file copy and bitmap
 * download.
 *
 * A cache folder is asked for with two candidates: a path under the external storage (used
 * while it is mounted and writable) and a path under the app's own files folder. The folder is
 * created when missing and returned with a trailing "/", so callers append file names to it.
 */
public class FileUtil {

	private static final int TIMEOUT = 10000;

	/** The folder for sdPath (under external storage) or else localPath, created if missing. */
	public static String resolveDir(String sdPath, String localPath) throws SimpleException {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sd = new File(Environment.getExternalStorageDirectory(), sdPath);
			if ((sd.isDirectory() || sd.mkdirs()) && sd.canWrite()) {
				return withSlash(sd.getAbsolutePath());
			}
		}
		return createDir(localPath);
	}

	public static String getDirPath(String sdPath, String localPath) throws SimpleException {
		return resolveDir(sdPath, localPath);
	}

	public static String getDirectory(String sdPath, String localPath) throws SimpleException {
		return resolveDir(sdPath, localPath);
	}

	public static String ensureDir(String sdPath, String localPath) throws SimpleException {
		return resolveDir(sdPath, localPath);
	}

	public static String resolveIconDir(String sdPath, String localPath) throws SimpleException {
		return resolveDir(sdPath, localPath);
	}

	/** Creates the folder (and its parents) when missing and returns it with a trailing "/". */
	public static String createDir(String path) throws SimpleException {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new SimpleException("cannot create folder " + path);
		}
		return withSlash(dir.getAbsolutePath());
	}

	public static String getDirPath(String path) throws SimpleException {
		return createDir(path);
	}

	private static String withSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	public static Bitmap loadBitmap(String path) {
		return decodeBitmap(path);
	}

	/** Decodes an image file; null when it is missing or not an image. */
	public static Bitmap decodeBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes an image file scaled down by a power of two until it fits in maxWidth x maxHeight
	 * (either orientation), so large photos do not exhaust memory.
	 */
	public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = Math.max(opts.outWidth, opts.outHeight);
		int h = Math.min(opts.outWidth, opts.outHeight);
		int boxW = Math.max(maxWidth, maxHeight);
		int boxH = Math.min(maxWidth, maxHeight);
		int sample = 1;
		while (w / (sample * 2) >= boxW || h / (sample * 2) >= boxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** A drawable as an RGB 565 bitmap (2 bytes a pixel), the frame format of the room's video module. */
	public static Bitmap loadBitmap(int resId, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}

	/** Downloads and decodes an image; null when the download or the decode fails. */
	public static Bitmap downloadBitmap(URL url) {
		try {
			return fetch(url);
		} catch (NetworkException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadBitmap(URL url) {
		return downloadBitmap(url);
	}

	public static BitmapDrawable loadBitmapDrawable(URL url) {
		Bitmap bm = downloadBitmap(url);
		return bm == null ? null : new BitmapDrawable(bm);
	}

	/** Downloads an image as a drawable; a failed download or an undecodable body throws. */
	public static BitmapDrawable loadDrawable(URL url) throws NetworkException {
		Bitmap bm = fetch(url);
		if (bm == null) {
			throw new NetworkException("not an image: " + url);
		}
		return new BitmapDrawable(bm);
	}

	private static Bitmap fetch(URL url) throws NetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new NetworkException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (NetworkException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkException(String.valueOf(url), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the bitmap to path as a JPEG (PNG when the path ends in .png). */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			boolean png = path.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The bitmap scaled to width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The clockwise rotation, in degrees, that the photo's EXIF orientation asks for. */
	public static int getRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** A copy of the bitmap turned clockwise by angle degrees; null when there is no bitmap. */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix m = new Matrix();
		m.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Copies the file src to dst, replacing dst. */
	public static void copyFile(String src, String dst) throws SimpleException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			throw new SimpleException("copy " + src + " to " + dst + " failed: " + e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
