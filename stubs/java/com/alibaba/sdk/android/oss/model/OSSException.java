/* Stand-in for the file storage SDK (not rebuilt): a failed upload. */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
