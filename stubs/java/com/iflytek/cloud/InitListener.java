/* Stand-in for the speech service's SDK (not rebuilt): told when an engine is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
