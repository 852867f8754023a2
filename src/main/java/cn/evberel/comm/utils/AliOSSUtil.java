package cn.evberel.comm.utils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

/**
 * Uploads to the file storage.
 */
public class AliOSSUtil {
	private static final String BUCKET = "evberel";

	/**
	 * Starts the upload of a local file and returns the stored object's URL at once, before the
	 * upload ends; the callback reports how it went. A null objectKey takes the file's name.
	 */
	public static String asyncOssUpload(String localPath, String objectKey, SaveCallback callback) {
		String key = objectKey != null ? objectKey : new File(localPath).getName();
		OSSFile ossFile = new OSSFile(new OSSBucket(BUCKET), key);
		ossFile.setUploadFilePath(localPath, null);
		ossFile.uploadInBackground(callback);
		return ossFile.getResourceURL();
	}
}
