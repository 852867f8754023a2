/* Stand-in for the file storage SDK (not rebuilt): an object of a bucket, stored by copying the
 * local file into the bucket's folder; its URL is a file: URL. Callbacks come on the main thread. */
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSFile {
    private final File target;
    private final String objectKey;
    private String uploadFilePath;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.objectKey = objectKey;
        this.target = new File(bucket.dir, objectKey);
    }

    public void setUploadFilePath(String path, String contentType) {
        this.uploadFilePath = path;
    }

    public String getResourceURL() {
        return target.toURI().toString();
    }

    public void uploadInBackground(final SaveCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getParentFile().mkdirs();
                    final long size = new File(uploadFilePath).length();
                    Files.copy(new File(uploadFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(objectKey, (int) size, (int) size);
                            callback.onSuccess(objectKey);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(objectKey, new OSSException(e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }
}
