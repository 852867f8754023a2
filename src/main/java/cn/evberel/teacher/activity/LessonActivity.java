/*
 * Shows one lesson, read from the "lesson" extra as a JSON string, across four tab fragments. All
 * four are added once in onCreate and then switched by hiding every tab but one, so each keeps its
 * state while the screen lives. The starting tab comes from the "tabIndex" extra. A result for
 * request code 0 may move to the tab named by its "index" extra. The menu and the tabs share the
 * lesson object through getmParentParam.
 */
package cn.evberel.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.teacher.R;
import cn.evberel.teacher.fragment.AfterStusFragment;
import cn.evberel.teacher.fragment.DocsFragment;
import cn.evberel.teacher.fragment.LessonItemsFragment;
import cn.evberel.teacher.fragment.PreviewStusFragment;

import org.json.JSONObject;

/**
 * 课时: the lesson's tabs, preview (0), class (1), homework (2) and courseware (3), all alive while
 * the screen shows, and the lesson menu.
 */
public class LessonActivity extends BaseActivity {
	/**
	 * Kept in step with tabs: button i shows tabs[i].
	 */
	private static final int[] TAB_BUTTONS = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3 };

	private JSONObject mParentParam;
	private final Fragment[] tabs = { new PreviewStusFragment(), new LessonItemsFragment(),
			new AfterStusFragment(), new DocsFragment() };
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		try {
			// If the extra cannot be parsed, the screen ends before any view is wired or any tab
			// is added.
			mParentParam = new JSONObject(getIntent().getStringExtra("lesson"));
		} catch (Exception e) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(mParentParam.optString("lessonname"));
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LessonPopWindow(LessonActivity.this).showAsDropDown(v);
			}
		});
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			ft.add(R.id.tab_container, tabs[i]);
			final int index = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		// Committed before showTab, so the show/hide transaction that follows applies to fragments
		// that are already queued for adding.
		ft.commit();
		showTab(getIntent().getIntExtra("tabIndex", 0));
	}

	private void showTab(int index) {
		// Remembered so that a result without an "index" extra stays on the current tab.
		currentTabIndex = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			findViewById(TAB_BUTTONS[i]).setSelected(i == index);
			if (i == index) {
				ft.show(tabs[i]);
			} else {
				ft.hide(tabs[i]);
			}
		}
		ft.commit();
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	/** The lesson; the menu writes the status flags into it. */
	public JSONObject getmParentParam() {
		return mParentParam;
	}

	/** Picks a file for the courseware tab, which receives the result. */
	public void selecFileFromLocal() {
		((DocsFragment) tabs[3]).selecFileFromLocal();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SendItemsActivity names the tab of what it sent; GroupSettingActivity returns nothing.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			showTab(data.getIntExtra("index", currentTabIndex));
		}
	}
}
