package cn.evberel.comm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import cn.evberel.comm.job.SvcConst;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the pictures of an <img> tag in the background. Each tag first gets an empty drawable;
 * once its picture is loaded the drawable takes it and the TextView is laid out again. A relative
 * source is taken from the service's site.
 */
public class URLImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(new URL(SvcConst.URL_SITE), source).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							Drawable d = new BitmapDrawable(context.getResources(), bitmap);
							d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							urlDrawable.drawable = d;
							urlDrawable.setBounds(d.getBounds());
							// Setting the same text again makes the TextView measure the picture.
							textView.setText(textView.getText());
						}
					});
				} catch (Exception e) {
					Log.e(URLImageGetter.class.getName(), "image " + source + ": " + e.getMessage());
				}
			}
		}).start();
		return urlDrawable;
	}

	/**
	 * Draws the loaded picture, nothing before it arrives.
	 */
	static class URLDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
