package cn.evberel.comm.ifly;

/**
 * The PCM format AudioPlayer hands to AudioTrack: sample rate, AudioFormat.CHANNEL_OUT_* and
 * AudioFormat.ENCODING_PCM_*.
 */
public class AudioParam {
    int mFrequency;
    int mChannel;
    int mSampBit;

    public AudioParam(int frequency, int channel, int sampBit) {
        this.mFrequency = frequency;
        this.mChannel = channel;
        this.mSampBit = sampBit;
    }
}
