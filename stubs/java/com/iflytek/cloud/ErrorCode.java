/* Stand-in for the speech service's SDK (not rebuilt): result codes. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
