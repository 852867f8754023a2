/* Stand-in for the chat service's SDK (not rebuilt): a callback that receives a value. */
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
