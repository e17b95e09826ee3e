package happy.util;

import happy.exception.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP GET and form POST over java.net. Both return the response body as text, decoded with the
 * charset the server names in Content-Type (UTF-8 when it names none). A failed connection, a
 * timeout (10 s to connect, 10 s to read) or a status other than 2xx is a NetworkException.
 */
public class HttpUtil {

	private static final int TIMEOUT = 10000;

	public static String get(String url) throws NetworkException {
		return request(url, null);
	}

	/** Posts params as an application/x-www-form-urlencoded UTF-8 body. */
	public static String post(String url, Map<String, String> params) throws NetworkException {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
					if (e.getValue() != null) {
						body.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
			}
		} catch (Exception e) {
			throw new NetworkException("bad form data", e);
		}
		return request(url, body.toString());
	}

	private static String request(String url, String form) throws NetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			return readResponse(conn, url);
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

	/** The text of conn's answer, in the charset it names (else UTF-8); a status other than 2xx throws. */
	static String readResponse(HttpURLConnection conn, String url) throws Exception {
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new NetworkException("HTTP " + status + " " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), charsetOf(conn.getContentType()));
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
