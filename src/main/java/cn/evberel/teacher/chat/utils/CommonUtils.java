/*
 * True only when the platform reports external storage as mounted with read and write access.
 */
package cn.evberel.teacher.chat.utils;

import android.os.Environment;

public class CommonUtils {

	/**
	 * 检测Sdcard是否存在
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
