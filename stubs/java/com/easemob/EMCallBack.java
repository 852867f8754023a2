/* Stand-in for the chat service's SDK (not rebuilt): the callback of an asynchronous call. */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
