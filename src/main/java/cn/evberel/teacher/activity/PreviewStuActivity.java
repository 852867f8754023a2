/*
 * Shows one student's items for a lesson in a ViewPager, with a page counter and a running
 * elapsed-time clock. The student and lesson come as a JSON string extra whose lessonId and uId go
 * into PreviewStuDataJob, and the result arrives as an EventBus event. The first non-empty result
 * creates the adapter, starts the clock and jumps to the page given by the "position" extra.
 */
package cn.evberel.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.PreviewStuAdapter;
import cn.evberel.teacher.event.EvtGetPreviewStuData;
import cn.evberel.teacher.job.PreviewStuDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewStuActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	public TextView tv_position;
	public TextView tv_time;
	public TextView tv_title;
	/**
	 * Score from the latest successful result.
	 */
	public Score score;

	private JSONObject mParentParam = null;
	private Handler stepTimeHandler;
	private Runnable mTicker;

	public PreviewStuAdapter mAdapter;
	public ViewPager mPager;
	public List<ItemBase> list = null;

	/**
	 * Wall-clock start of the elapsed-time display, and the currently selected page.
	 */
	long startTime = 0;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_previewstu);
		tv_time = (TextView) findViewById(R.id.time);
		tv_position = (TextView) findViewById(R.id.position);
		tv_title = (TextView) findViewById(R.id.title);
		String previewstu = getIntent().getStringExtra("previewstu");
		try {
			mParentParam = new JSONObject(previewstu);
		} catch (JSONException e) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		tv_title.setText(mParentParam.optString("usertruename") + " "
				+ getResources().getString(R.string.lesson_yx));
		EventBus.getDefault().registerSticky(this);
		list = new ArrayList<ItemBase>();

		// 获取到ViewPager
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		MyApplication
				.getInstance()
				.getJobManager()
				.addJob(
						new PreviewStuDataJob(mParentParam
								.optString("lessonId"), mParentParam
								.optString("uId")));
	}

	/**
	 * Starts the clock; each tick shows wall-clock time since startTime and reschedules itself on
	 * the Handler.
	 */
	private void ticktime() {
		tv_time.setText("00:00:00");
		stepTimeHandler = new Handler();
		startTime = System.currentTimeMillis();
		mTicker = new Runnable() {
			public void run() {
				String content = showTimeCount(System.currentTimeMillis()
						- startTime);
				tv_time.setText(content);
				long now = SystemClock.uptimeMillis();
				// next tick on the next full second
				long next = now + (1000 - now % 1000);

				// Example: uptime 12,345 ms schedules the next tick at 13,000 ms, so ticks stay on
				// whole seconds.
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	private String showTimeCount(long time) {
		String timecount;
		// 360,000,000 ms is 100 hours, which two hour digits cannot show, so the display falls
		// back to zeros.
		if (time >= 360000000) {
			timecount = "00:00:00";
			return timecount;
		}
		long hourc = time / 3600000;
		// Prefixing "0" and keeping the last two characters pads to two digits: 7 gives "07", 12
		// gives "12"; 3,725,000 ms becomes "01:02:05".
		String hour = "0" + hourc;
		hour = hour.substring(hour.length() - 2, hour.length());

		long minuec = (time - hourc * 3600000) / (60000);
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());

		long secc = (time - hourc * 3600000 - minuec * 60000) / 1000;
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());

		timecount = hour + ":" + minue + ":" + sec;

		return timecount;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		StringBuilder s = new StringBuilder();
		// Pages count from one: position 2 of 5 shows "3/5".
		s.append(position + 1).append("/").append(list.size());
		tv_position.setText(s);
	}

	public void onEventMainThread(EvtGetPreviewStuData e) {
		if (e.getResult_code().equals("0")) {
			score = e.getScore();
			if (e.getList().size() != 0) {
				list.clear();
				for (ItemBase o : e.getList()) {
					list.add(o);
				}
				if (mAdapter == null) {
					mAdapter = new PreviewStuAdapter(
							getSupportFragmentManager(), list, this);
					mPager.setAdapter(mAdapter);
					// The clock starts only when the adapter is first created, so only one ticker
					// runs.
					ticktime();
				} else
					mAdapter.notifyDataSetChanged();
				int mposition = getIntent().getIntExtra("position", 0);
				mPager.setCurrentItem(mposition);
				// Calling onPageSelected directly sets the counter even when the pager reports no
				// page change.
				onPageSelected(mposition);
			} else {
				Toast.makeText(this, "没有数据.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Removing the pending tick stops the self-rescheduling clock.
		if (stepTimeHandler != null) {
			stepTimeHandler.removeCallbacks(mTicker);
		}
		super.onDestroy();
	}
}
