/*
 * Builds the multipart body by hand and streams the file into the connection's output. It then
 * passes the connection to HttpUtil.readResponse, which checks the status and decodes the answer
 * in its charset.
 */
package happy.util;

import happy.exception.NetworkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as a multipart/form-data POST (RFC 7578): a single part named field whose
 * filename is fileName. Returns the response body; a failure or a non-2xx status throws.
 */
public class MultipartUploader {

	public static String upload(String url, String field, String fileName, File file)
			throws NetworkException {
		// The boundary is made from the current time in milliseconds, and the same string must
		// appear in the Content-Type header, in the part's opening line and in the closing line.
		String boundary = "----happy" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
					+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The CRLF ends the file data, and the two trailing dashes after the boundary mark the
			// last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return HttpUtil.readResponse(conn, url);
		} catch (NetworkException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkException(url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
