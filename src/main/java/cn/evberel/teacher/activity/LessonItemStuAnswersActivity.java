/*
 * Shows the lesson item list that LessonItemsFragment holds in a swipeable pager, under a title
 * built from the current user's true name, with a "current/total" page counter and a running
 * elapsed-time clock. onCreate wires the pager to the adapter and to this activity as page
 * listener, starts the clock, then jumps to the "position" extra (default 0). The clock is a
 * Runnable on a Handler that reposts itself about once a second until onDestroy removes it.
 */
package cn.evberel.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.LessonItemStuAnswersAdapter;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.fragment.LessonItemsFragment;

import java.util.List;

public class LessonItemStuAnswersActivity extends BaseActivity  implements ViewPager.OnPageChangeListener
{
	private List<ItemBase> mListItems;
	private LessonItemStuAnswersAdapter mAdapter;
	public ViewPager mPager;
	public TextView tv_time;
	public TextView tv_position;
	public TextView tv_title;
	long startTime = 0;
	
	private Handler stepTimeHandler;
	private Runnable mTicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessonitemstuanswers);

		tv_time = (TextView) findViewById(R.id.time);
		tv_position = (TextView) findViewById(R.id.position);
		tv_title = (TextView) findViewById(R.id.title);

		// The list is read from the fragment's static field, so that fragment must already exist;
		// the activity shares the same list object rather than a copy.
		mListItems = LessonItemsFragment.fragment.mListItems;
		
		tv_title.setText(HXSDKHelper.getInstance().getUser().getTruename() + " " + getResources().getString(R.string.lesson_kt));
		
		mPager = (ViewPager) findViewById(R.id.pager);
		
		mPager.setOnPageChangeListener(LessonItemStuAnswersActivity.this);
		
		if (mAdapter == null) {
		        mAdapter = new LessonItemStuAnswersAdapter(getSupportFragmentManager(),mListItems,LessonItemStuAnswersActivity.this);
		        mPager.setAdapter(mAdapter);
		        
		        ticktime();
		} else {
			mAdapter.notifyDataSetChanged();
		}

		int mposition = getIntent().getIntExtra("position", 0);
		mPager.setCurrentItem(mposition);
		// Called directly because setCurrentItem(0) on a pager already at page 0 reports no
		// selection, which would leave the counter empty.
		onPageSelected(mposition);
	}
	
	
	
	/**
	 * Resets the label, records the wall-clock start time and runs the ticker once at once; each
	 * run then schedules the next one.
	 */
	private void ticktime() {
		tv_time.setText("00:00:00");
		//启动一个计时在页面上
		stepTimeHandler = new Handler();
		startTime = System.currentTimeMillis();

		mTicker = new Runnable() {
			public void run() {
				String content = showTimeCount(System.currentTimeMillis() - startTime);
				tv_time.setText(content);
				
				// 对齐到下一个整秒再刷新
				long now = SystemClock.uptimeMillis(); 
				// Rounds up to the next whole second of uptime, the time base postAtTime uses: for
				// now = 12345, now % 1000 = 345, so next = 12345 + 655 = 13000.
				long next = now + (1000 - now % 1000); 
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}
	
	/**
	 * Formats milliseconds as hh:mm:ss, keeping the last two characters of each zero-padded part:
	 * 3723000 ms gives hour 1, fen 2, miao 3, so "01:02:03". At 360000000 ms (100 hours) and
	 * above, hours would need three digits, so "00:00:00" is returned instead.
	 */
	private String showTimeCount(long time) {  
		String retu = "00:00:00";
		if (time >= 360000000) {  
			return retu;  
		}  
		long hour = time / (60 * 60 * 1000);  
		retu = "0" + hour;  
		retu = retu.substring(retu.length() - 2, retu.length());  
		  
		long fen = (time - hour * 60 * 60 * 1000) / (60 * 1000);  
		String minu = "0" + fen;  
		minu = minu.substring(minu.length() - 2, minu.length());  
		  
		long miao = (time - hour * 60 * 60 * 1000 - fen * 60 * 1000) / 1000;  
		String sec = "0" + miao;  
		sec = sec.substring(sec.length() - 2, sec.length());  
		  
		retu = retu + ":" + minu + ":" + sec;   
		return retu;  
	}



	int position = 0;
	@Override
	public void onPageSelected(int position)
	{
		this.position = position;
		
		StringBuilder s = new StringBuilder();
		// Shown 1-based, so page 0 of 5 reads "1/5".
		s.append(position+1).append("/").append(mListItems.size());
		tv_position.setText(s);
	}
	@Override
	public void onPageScrollStateChanged(int arg0){}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2){}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removing the ticker stops the self-reposting loop, which would otherwise keep updating
		// tv_time after the activity is gone.
		if (stepTimeHandler != null) {
			stepTimeHandler.removeCallbacks(mTicker);
		}
	}
}
