/*
 * Shows a contact's avatar in an ImageView. The default image is set at once. If the contact list
 * has an avatar URL for the user, a bitmap is then downloaded on a background thread and posted
 * back to the main thread. The view's tag under the default_avatar key records which URL the view
 * now expects, so a late download for a reused view is dropped.
 */
package cn.evberel.teacher.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.domain.User;
import cn.evberel.teacher.chatlib.DemoHXSDKHelper;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class UserUtils {

	/**
	 * 设置用户头像: the placeholder, replaced by the contact's own avatar when the contact list
	 * holds one for this username.
	 */
	public static void setUserAvatar(Context context, String username, final ImageView imageView) {
		imageView.setImageResource(R.drawable.default_avatar);
		Map<String, User> contacts = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		final User user = contacts == null || username == null ? null : contacts.get(username);
		boolean hasAvatar = user != null && user.getAvatar() != null && user.getAvatar().length() > 0;
		// Set to null when there is no avatar, so an earlier download still running for this view
		// no longer matches.
		imageView.setTag(R.drawable.default_avatar, hasAvatar ? user.getAvatar() : null);
		if (!hasAvatar) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed download is only logged, and the view keeps the default image.
					InputStream in = new URL(user.getAvatar()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled row may show another user by now.
							if (bitmap != null && user.getAvatar().equals(imageView.getTag(R.drawable.default_avatar))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.e("UserUtils", "avatar " + user.getAvatar() + ": " + e.getMessage());
				}
			}
		}).start();
	}
}
