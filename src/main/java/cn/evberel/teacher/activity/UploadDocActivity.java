/*
 * Declares a lessonId field and an onCreate method whose body is empty.
 */
package cn.evberel.teacher.activity;

import android.os.Bundle;

public class UploadDocActivity {
    private String lessonId;

    protected void onCreate(Bundle savedInstanceState) {
    }
}
