/*
 * Shows one user's lesson items as swipeable pages, with an elapsed-time clock and a
 * "current/total" page indicator. The launching intent carries a JSON string with the name,
 * lessonId and uId. onCreate parses it, subscribes to the event bus and queues AfterStuDataJob.
 * The job's result arrives as an event on the main thread. That handler fills the shared list,
 * builds or refreshes the pager adapter, starts the clock on the first load and jumps to the page
 * the intent asked for. onDestroy unsubscribes and stops the clock.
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
import cn.evberel.teacher.adapter.AfterStuAdapter;
import cn.evberel.teacher.event.EvtGetAfterStuData;
import cn.evberel.teacher.job.AfterStuDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterStuActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	public ViewPager mPager;
	public AfterStuAdapter mAdapter;
	public List<ItemBase> list = null;
	public Score score;
	public TextView tv_time;// 时间
	public TextView tv_position;// 位置
	public TextView tv_title;
	private JSONObject mParentParam;
	private Handler stepTimeHandler;
	private Runnable mTicker;
	/**
	 * Wall-clock time when the clock started; each tick shows now minus this value.
	 */
	long startTime = 0l;
	int position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_afterstu);
		tv_time = (TextView) findViewById(R.id.time);
		tv_position = (TextView) findViewById(R.id.position);
		tv_title = (TextView) findViewById(R.id.title);

		String afterstu = getIntent().getStringExtra("afterstu");
		try {
			// Malformed JSON ends the activity here, before the bus subscription and the data job
			// are set up.
			mParentParam = new JSONObject(afterstu);
		} catch (JSONException e) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		tv_title.setText(mParentParam.optString("usertruename") + " "
				+ getResources().getString(R.string.lesson_zy));
		// registerSticky also hands over, right away, any sticky event of the subscribed type that
		// was posted earlier.
		EventBus.getDefault().registerSticky(this);
		list = new ArrayList<ItemBase>();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		// The job is queued only after registration, so its result event has a subscriber waiting
		// for it.
		MyApplication
				.getInstance()
				.getJobManager()
				.addJob(new AfterStuDataJob(mParentParam
						.optString("lessonId"), mParentParam.optString("uId")));
	}

	/**
	 * Starts the clock at zero. The runnable shows the elapsed time and then reposts itself for
	 * the next whole second of uptime, so updates land on second boundaries. For example, a tick
	 * at uptime 12,345 ms schedules the next tick for 13,000 ms.
	 */
	private void ticktime() {
		tv_time.setText("00:00:00");
		stepTimeHandler = new Handler();
		startTime = System.currentTimeMillis();
		mTicker = new Runnable() {

			@Override
			public void run() {
				String content = showTimeCount(System.currentTimeMillis()
						- startTime);
				tv_time.setText(content);
				long now = SystemClock.uptimeMillis();
				long next = now + (1000 - now % 1000);
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	/**
	 * Formats elapsed milliseconds as HH:MM:SS. Each field is padded by prefixing "0" and keeping
	 * the last two characters. For example, 3,725,000 ms gives hour 1, minute 2 and second 5, so
	 * the result is "01:02:05". From 360,000,000 ms (100 hours) on, the hour no longer fits in two
	 * digits, so the method returns 00:00:00.
	 */
	private String showTimeCount(long time) {
		String timecount = null;
		if (time >= 360000000) {
			timecount = "00:00:00";
		} else {
			long hourc = time / 3600000;
			String hour = "0" + hourc;
			hour = hour.substring(hour.length() - 2, hour.length());

			long minuec = (time - 3600000 * hourc) / (60 * 1000);
			String minue = "0" + minuec;
			minue = minue.substring(minue.length() - 2, minue.length());
			long secc = (time - 3600000 * hourc - 60000 * minuec) / 1000;
			String sec = "0" + secc;
			sec = sec.substring(sec.length() - 2, sec.length());
			timecount = hour + ":" + minue + ":" + sec;
		}
		return timecount;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Remembers the page and shows a 1-based index over the list size; page 0 of 5 items reads
	 * "1/5".
	 */
	@Override
	public void onPageSelected(int position1) {
		position=position1;
		StringBuilder s = new StringBuilder();
		s.append(position1 + 1).append("/").append(list.size());
		tv_position.setText(s);

	}

	/**
	 * Only result code "0" counts as success; any other code shows the event's error text. An
	 * empty result keeps the current pages and shows a toast.
	 */
	public void onEventMainThread(EvtGetAfterStuData e) {
		if (e.getResult_code().equals("0")) {
			score = e.getScore();
			if (e.getList().size() != 0) {
				// The list is refilled in place because the adapter was given this same list, so
				// notifyDataSetChanged picks up the new items.
				list.clear();
				for (ItemBase o : e.getList()) {
					list.add(o);
				}
				if (mAdapter == null) {
					mAdapter = new AfterStuAdapter(getSupportFragmentManager(),
							list, this);
					mPager.setAdapter(mAdapter);
					// The clock starts only when the adapter is first created, so later refreshes
					// don't reset it.
					ticktime();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			   int mposition=getIntent().getIntExtra("position", 0);
				mPager.setCurrentItem(mposition);
				// Called directly so the indicator is set even when setCurrentItem leaves the page
				// unchanged and no selection callback fires.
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
		// Removing the callbacks stops the self-reposting ticker from updating views after
		// destruction.
		EventBus.getDefault().unregister(this);
		if (stepTimeHandler != null) {
			stepTimeHandler.removeCallbacks(mTicker);
		}
		super.onDestroy();
	}
}
