package cn.evberel.comm.ifly;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.PathUtil;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * The row buttons of a dialog item's page: 示范 reads a sentence through the speech synthesizer,
 * 回放 replays the student's recording of it (16 kHz mono 16-bit PCM).
 */
public class DialogReader {
	private Context context;
	private SpeechSynthesizer synthesizer;
	private AudioPlayer audioPlayer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DialogReader(Context context) {
		this.context = context;
		synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
	}

	public void speak(Sound sound, SynthesizerListener listener) {
		synthesizer.startSpeaking(sound.getScontent(), listener);
	}

	/**
	 * Plays the sentence's recording: a file: Uri's own file, or else a copy fetched into the cache
	 * folder from its URL (a path is one on the service's site).
	 */
	public void replay(Sound sound) {
		if (sound.getAudio() == null || sound.getAudio().length() == 0) {
			Toast.makeText(context, "没有录音", Toast.LENGTH_SHORT).show();
			return;
		}
		final Uri audio = Uri.parse(sound.getAudio());
		if ("file".equals(audio.getScheme())) {
			play(audio.getPath());
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String path = PathUtil.save(new URL(new URL(SvcConst.URL_SITE), audio.toString()).openStream(),
							new File(context.getCacheDir(), "replay.pcm"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							play(path);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "无法播放录音", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private void play(String path) {
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		final AudioPlayer player = new AudioPlayer(null,
				new AudioParam(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		player.setCompleteListener(new AudioPlayer.OnCompleteListener() {
			@Override
			public void onPlayCompletel(AudioTrack track) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						player.release();
					}
				});
			}
		});
		player.setDataSource(player.getPCMData(path));
		audioPlayer = player;
		if (!player.prepare() || !player.play()) {
			Toast.makeText(context, "无法播放录音", Toast.LENGTH_SHORT).show();
		}
	}

	public void pause() {
		synthesizer.stopSpeaking();
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}

	public void destroy() {
		synthesizer.destroy();
		if (audioPlayer != null) {
			audioPlayer.release();
		}
	}
}
