package cn.evberel.comm.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The app's activities host support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
