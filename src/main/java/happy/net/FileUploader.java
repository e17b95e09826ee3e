/*
 * Sends one file over HttpURLConnection as a single multipart part: the part header, then the raw
 * file bytes, then the closing boundary. upload throws IOException on any status other than 200.
 * Otherwise it reads the whole response into memory and decodes it as UTF-8. uploadFile only
 * forwards to upload.
 */
package happy.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Uploads one file as a multipart/form-data POST and returns the response body. */
public class FileUploader
{
	private static final String BOUNDARY = "----happyUploadBoundary7MA4YWxk";

	/** Posts file under the form field fieldName with the given file name to url. */
	public static String upload(String url, String fieldName, String fileName, File file) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try
		{
			OutputStream out = connection.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// copy closes the file stream, whether it finishes or fails.
			copy(new FileInputStream(file), out);
			// The leading CRLF ends the file bytes, and the "--" after the boundary marks this as
			// the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("upload failed: HTTP " + connection.getResponseCode());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(connection.getInputStream(), body);
			return body.toString("UTF-8");
		}
		finally
		{
			// Runs on success and on every exception, including the non-200 throw.
			connection.disconnect();
		}
	}

	public static String uploadFile(String url, String fieldName, String fileName, File file) throws IOException
	{
		return upload(url, fieldName, fileName, file);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] chunk = new byte[8192];
			// Reads in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(chunk)) > 0;)
				out.write(chunk, 0, n);
		}
		finally
		{
			in.close();
		}
	}
}
