/*
 * Builds a vertical view of one saved answer or audit: a text line, a picture loaded in the
 * background, and a play button for a recording, each hidden when empty. When editable, typed text
 * goes straight to the owning fragment. Picture picking is delegated to the fragment, which
 * returns the path through picHandler. Pictures and recordings are uploaded, and their URL is
 * reported before the upload ends, while this view shows them only on success.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.AliOSSUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * The text, picture and voice of an Item00 answer (type 0) or audit (type 1). It shows what is
 * saved; when editable it also takes a new text, a picture (camera or gallery, through the owning
 * ItemFragment) or a recording. Pictures and recordings go to the file storage, and the stored URL
 * is handed to the fragment's setInput*Result(index, type, ...).
 */
public class ItemInputView extends LinearLayout {
	/**
	 * Only the two ItemFragment types pick pictures or receive results; with any other fragment
	 * these actions do nothing.
	 */
	private Fragment fragment;
	/**
	 * index and type are passed back unchanged with every result so the fragment can tell which
	 * input sent it; type 0 gets the answer hint, any other type the audit hint.
	 */
	private int index;
	private int type;

	private TextView tv_text;
	private ImageView iv_img;
	private Button btn_audio;
	private String audio;

	private MediaPlayer player;
	private MediaRecorder recorder;
	/**
	 * Holds the current or last recording, named from the user name and the time in milliseconds,
	 * so each recording gets a new file.
	 */
	private File voiceFile;
	/**
	 * Posts loaded bitmaps back to the main thread, because loadImage reads them on its own
	 * thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Receives what=0 with the cropped picture's path under "picpath" from the fragment.
	 */
	private Handler picHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Other what values are ignored. The URL reaches the fragment before the upload ends;
			// the picture shows here only after onSuccess.
			if (msg.what == 0) {
				String url = upload(msg.getData().getString("picpath"), true);
				if (fragment instanceof cn.evberel.comm.fragment.ItemFragment)
					((cn.evberel.comm.fragment.ItemFragment) fragment).setInputPictureResult(index, type, url);
				else if (fragment instanceof cn.evberel.comm.fragment2.ItemFragment)
					((cn.evberel.comm.fragment2.ItemFragment) fragment).setInputPictureResult(index, type, url);
			}
		}
	};

	public ItemInputView(Fragment fragment, int index, int type, String text, String img, String audio,
			boolean editable) {
		// The fragment must be attached, since its activity is the context of every child view.
		super(fragment.getActivity());
		this.fragment = fragment;
		this.index = index;
		this.type = type;
		setOrientation(VERTICAL);
		Context context = getContext();

		tv_text = new TextView(context);
		addView(tv_text);
		iv_img = new ImageView(context);
		iv_img.setAdjustViewBounds(true);
		// With adjusted bounds the picture keeps its aspect ratio while its height stays at most
		// 600 pixels.
		iv_img.setMaxHeight(600);
		addView(iv_img);
		btn_audio = new Button(context);
		btn_audio.setText("播放录音");
		btn_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playAudio();
			}
		});
		addView(btn_audio);
		show(text, img, audio);

		if (editable) {
			final EditText et_input = new EditText(context);
			et_input.setHint(type == 0 ? "输入答案" : "输入批复意见");
			addView(et_input);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(HORIZONTAL);
			addView(buttons);
			addButton(buttons, "提交", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submitting replaces what is shown with the typed text alone, hiding any
					// picture or recording; an empty input is still reported and hides the text
					// line.
					String input = et_input.getText().toString();
					et_input.setText("");
					show(input, null, null);
					if (ItemInputView.this.fragment instanceof cn.evberel.comm.fragment.ItemFragment)
						((cn.evberel.comm.fragment.ItemFragment) ItemInputView.this.fragment).setInputTextResult(ItemInputView.this.index, ItemInputView.this.type, input);
					else if (ItemInputView.this.fragment instanceof cn.evberel.comm.fragment2.ItemFragment)
						((cn.evberel.comm.fragment2.ItemFragment) ItemInputView.this.fragment).setInputTextResult(ItemInputView.this.index, ItemInputView.this.type, input);
				}
			});
			addButton(buttons, "拍照", new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPicture(true);
				}
			});
			addButton(buttons, "图片", new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPicture(false);
				}
			});
			addButton(buttons, "录音", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped button is passed so record can switch its label between start and
					// stop.
					record((Button) v);
				}
			});
		}
	}

	private void addButton(LinearLayout buttons, String text, OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}

	/**
	 * Shows the non-empty forms and hides the others.
	 */
	private void show(String text, String img, String audio) {
		tv_text.setText(text);
		tv_text.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
		// The old picture is cleared and hidden first; a new one shows only once loadImage posts
		// it.
		iv_img.setImageDrawable(null);
		iv_img.setVisibility(GONE);
		if (img != null && img.length() > 0) {
			loadImage(img);
		}
		this.audio = audio;
		btn_audio.setVisibility(audio != null && audio.length() > 0 ? VISIBLE : GONE);
	}

	private void loadImage(final String img) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A relative source is resolved against the site; an absolute URL replaces the
					// site address entirely.
					InputStream in = new URL(new URL(SvcConst.URL_SITE), img).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							iv_img.setImageBitmap(bitmap);
							iv_img.setVisibility(VISIBLE);
						}
					});
				} catch (Exception e) {
					Log.e(ItemInputView.class.getName(), "image " + img + ": " + e.getMessage());
				}
			}
		}).start();
	}

	private void selectPicture(boolean camera) {
		if (fragment instanceof cn.evberel.comm.fragment.ItemFragment) {
			cn.evberel.comm.fragment.ItemFragment f = (cn.evberel.comm.fragment.ItemFragment) fragment;
			if (camera)
				f.selectPicFromCamera(index, type, picHandler);
			else
				f.selectPicFromLocal(index, type, picHandler);
		} else if (fragment instanceof cn.evberel.comm.fragment2.ItemFragment) {
			cn.evberel.comm.fragment2.ItemFragment f = (cn.evberel.comm.fragment2.ItemFragment) fragment;
			if (camera)
				f.selectPicFromCamera(index, type, picHandler);
			else
				f.selectPicFromLocal(index, type, picHandler);
		}
	}

	/**
	 * Starts the upload and returns the stored URL at once; the picture or recording shows once
	 * it is stored.
	 */
	private String upload(String path, final boolean picture) {
		// A one-element array lets the callback read the URL, which is only assigned after
		// asyncOssUpload returns.
		final String[] url = new String[1];
		url[0] = AliOSSUtil.asyncOssUpload(path, null, new SaveCallback() {
			@Override
			public void onProgress(String objectKey, int currentSize, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException exception) {
				// A failed upload only shows a toast; the URL already handed to the fragment is
				// not taken back.
				Toast.makeText(getContext(), R.string.connect_failuer_toast, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String objectKey) {
				if (picture)
					show(null, url[0], null);
				else
					show(null, null, url[0]);
			}
		});
		return url[0];
	}

	/**
	 * The first tap starts recording, the second stops it and hands the recording on.
	 */
	private void record(Button button) {
		try {
			// recorder is null while idle, so repeated taps alternate between starting and
			// stopping.
			if (recorder == null) {
				voiceFile = new File(new File(getContext().getFilesDir(), "voice"), MyApplication.getInstance().getUserName()
						+ System.currentTimeMillis() + ".amr");
				voiceFile.getParentFile().mkdirs();
				recorder = new MediaRecorder();
				// MediaRecorder needs this order: source, output format, encoder, output file,
				// prepare, start; any other order throws IllegalStateException.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(voiceFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				button.setText("停止");
			} else {
				// stop throws a RuntimeException when nothing valid was recorded, as after a very
				// short tap; the catch then releases the recorder and resets the label.
				recorder.stop();
				recorder.release();
				recorder = null;
				button.setText("录音");
				String url = upload(voiceFile.getAbsolutePath(), false);
				if (fragment instanceof cn.evberel.comm.fragment.ItemFragment)
					((cn.evberel.comm.fragment.ItemFragment) fragment).setInputVoiceResult(index, type, url);
				else if (fragment instanceof cn.evberel.comm.fragment2.ItemFragment)
					((cn.evberel.comm.fragment2.ItemFragment) fragment).setInputVoiceResult(index, type, url);
			}
		} catch (Exception e) {
			Log.e(ItemInputView.class.getName(), "record: " + e.getMessage());
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
			// Releasing and clearing the recorder lets the next tap start a fresh recording
			// instead of trying to stop a broken one.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			button.setText("录音");
		}
	}

	private void playAudio() {
		try {
			// Any earlier player is released so only one recording plays at a time.
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(new URL(new URL(SvcConst.URL_SITE), audio).toString());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Preparing asynchronously keeps the network fetch off the main thread; playback
			// starts in onPrepared.
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(ItemInputView.class.getName(), "play " + audio + ": " + e.getMessage());
			Toast.makeText(getContext(), "无法播放录音", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The owner has to call this to free the player and recorder; a recording still running is
	 * released without stop, so it is neither finished nor uploaded.
	 */
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
