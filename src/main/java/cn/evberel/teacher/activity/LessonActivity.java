package cn.evberel.teacher.activity;

import cn.evberel.comm.activity.BaseActivity;

/**
 * 课时: a lesson's tabs.
 */
public class LessonActivity extends BaseActivity {
}
