/*
 * A single-method callback for reporting, with no data, that playback has finished.
 */
package cn.evberel.comm.ifly;

public interface IPlayComplete {
    void onPlayComplete();
}
