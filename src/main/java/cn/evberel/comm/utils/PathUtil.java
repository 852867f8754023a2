package cn.evberel.comm.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtil {

	/**
	 * The file path of a picked file: a file Uri's own path, or a content Uri's data column; where
	 * the provider has none, a copy of the content in the cache folder under its display name.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			if (data >= 0 && cursor.getString(data) != null) {
				return cursor.getString(data);
			}
			String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			return save(context.getContentResolver().openInputStream(uri), new File(context.getCacheDir(), name));
		} catch (IOException e) {
			return null;
		} finally {
			cursor.close();
		}
	}

	/** Writes the stream into the file, closes it and returns the file's path. */
	public static String save(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getPath();
	}
}
