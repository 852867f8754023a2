/* Stand-in for the file storage SDK (not rebuilt): how an upload reports back. */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
    void onProgress(String objectKey, int currentSize, int totalSize);

    void onFailure(String objectKey, OSSException exception);

    void onSuccess(String objectKey);
}
