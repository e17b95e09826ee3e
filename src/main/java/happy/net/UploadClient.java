package happy.net;

import java.io.File;
import java.io.IOException;

/** The upload client of ApiClient: the same multipart POST as FileUploader. */
public class UploadClient
{
	public static String upload(String url, String fieldName, String fileName, File file) throws IOException
	{
		return FileUploader.upload(url, fieldName, fileName, file);
	}
}
