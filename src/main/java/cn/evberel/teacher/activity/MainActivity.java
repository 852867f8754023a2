/*
 * Start screen that signs in and then builds the three main tabs. The login button stores the name
 * and password on the application and calls its login. The outcome arrives as an EvtLogin on the
 * event bus; the screen registers for it in onCreate and unregisters in onDestroy, together with
 * the chat listener. A successful login hides the form and shows the tab area, and adds the tab
 * fragments only the first time.
 */
package cn.evberel.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.event.EvtLogin;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.fragment.CoursesFragment;
import cn.evberel.teacher.fragment.LessonsFragment;
import cn.evberel.teacher.fragment.WorksFragment;
import cn.evberel.teacher.listener.MainEmEventListener;

import com.easemob.chat.EMChatManager;
import com.ypy.eventbus.EventBus;

/**
 * 启动页: signs in, then shows the courses, lessons and works tabs.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Static, so the listener registered with the chat manager is the same object that onDestroy
	 * unregisters.
	 */
	private static final MainEmEventListener emEventListener = new MainEmEventListener();
	private static final int[] TAB_BUTTONS = { R.id.tab_courses, R.id.tab_lessons, R.id.tab_works };
	/**
	 * Filled on the first successful login; showTab expects all three entries to be set.
	 */
	private final Fragment[] tabs = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		EventBus.getDefault().register(this);
		// New chat messages reach the listener while the app's screens are open.
		EMChatManager.getInstance().registerEventListener(emEventListener);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().setUserName(username.getText().toString().trim());
				MyApplication.getInstance().setPassword(password.getText().toString());
				// The name is trimmed and the password is passed as typed, the same way they were
				// stored just above.
				MyApplication.getInstance().login(username.getText().toString().trim(), password.getText().toString());
			}
		});
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			final int index = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
	}

	public void onEventMainThread(EvtLogin e) {
		if (!e.isOk()) {
			Toast.makeText(this, e.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		findViewById(R.id.login_form).setVisibility(View.GONE);
		findViewById(R.id.main_tabs).setVisibility(View.VISIBLE);
		// A later success after the tabs exist only switches the views back and keeps the existing
		// fragments.
		if (tabs[0] != null) {
			return;
		}
		tabs[0] = new CoursesFragment();
		tabs[1] = new LessonsFragment();
		tabs[2] = new WorksFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			ft.add(R.id.main_container, tab);
		}
		ft.commit();
		// Runs the add at once, so the fragments exist before showTab hides two of them.
		getSupportFragmentManager().executePendingTransactions();
		showTab(0);
	}

	private void showTab(int index) {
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

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(emEventListener);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
