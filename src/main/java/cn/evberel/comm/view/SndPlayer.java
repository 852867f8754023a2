/*
 * Builds a play/pause row for one audio file and drives a single MediaPlayer from its button.
 * getMdiaPlayerView must run before the first tap, because onClick and the listeners write to the
 * button it creates. The first tap makes the player, prepares it asynchronously and starts it once
 * prepared. Later taps pause or resume it. Any failure releases the player, so the next tap starts
 * over.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.job.SvcConst;

import java.net.URL;

/**
 * Plays an item's audio attachment: a play/pause button with the file's name. The player is made
 * on the first tap; a relative path is taken from the service's site.
 */
public class SndPlayer implements View.OnClickListener {
	private Context context;
	private String filepath;
	private String filename;
	private MediaPlayer player;
	private Button btn_play;

	public SndPlayer(Context context, String filepath, String filename) {
		this.context = context;
		this.filepath = filepath;
		this.filename = filename;
	}

	public View getMdiaPlayerView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		btn_play = new Button(context);
		btn_play.setText("播放");
		btn_play.setOnClickListener(this);
		ll.addView(btn_play);
		TextView tv_name = new TextView(context);
		tv_name.setText(filename);
		ll.addView(tv_name);
		return ll;
	}

	@Override
	public void onClick(View v) {
		try {
			if (player == null) {
				player = new MediaPlayer();
				// A relative path such as "a/b.mp3" is resolved against the site URL's directory;
				// an absolute URL with its own protocol replaces the site URL entirely.
				player.setDataSource(new URL(new URL(SvcConst.URL_SITE), filepath).toString());
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						btn_play.setText("播放");
					}
				});
				player.prepareAsync();
				btn_play.setText("暂停");
			} else if (player.isPlaying()) {
				pause();
			} else {
				player.start();
				btn_play.setText("暂停");
			}
		} catch (Exception e) {
			Log.e(SndPlayer.class.getName(), "play " + filepath + ": " + e.getMessage());
			Toast.makeText(context, "无法播放 " + filename, Toast.LENGTH_SHORT).show();
			// Releasing and nulling the player makes the next tap build and prepare a new one
			// instead of reusing a broken player.
			onDestroy();
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			btn_play.setText("播放");
		}
	}

	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
