/*
 * Lets the teacher choose questions from a course catalog and send them to a chatroom, together
 * with the audience, audit type and end time. onCreate maps the intent's index to unitdirId and
 * queues a CourseQuestionsDataJob. Each EvtGetCourseQuestionsData reply appends rows to
 * mListItems, and pulling up asks for the next page. The select button opens SelectGroupsActivity,
 * and onActivityResult stores the groups and objectusers it returns. btn_ok packs the checked
 * question ids and these settings into one JSON string, queues SendOutClassItemsDataJob, returns
 * index and unitdirId to the caller and queues a reload of student data.
 */
package cn.evberel.teacher.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.CourseQuestionsAdapter;
import cn.evberel.teacher.event.EvtGetCourseQuestionsData;
import cn.evberel.teacher.job.AfterStusDataJob;
import cn.evberel.teacher.job.CourseQuestionsDataJob;
import cn.evberel.teacher.job.PreviewStusDataJob;
import cn.evberel.teacher.job.SendOutClassItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendItemsActivity extends BaseActivity {

	private String catalogId,lessonId;
	private List<JSONObject> mListItems;
	private CourseQuestionsAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private RadioButton select;
	/**
	 * "0" with audit1 checked, "1" with audit2.
	 */
	private String audittype = "0";
	/**
	 * "0" until SelectGroupsActivity returns, then the group type it sent back, "1" or "2".
	 */
	private String objectusers = "0";
	private Button btn_ok;
	private CheckBox all_select;
	private String claszId;
	/**
	 * Groups returned by SelectGroupsActivity, each {groupId, uIds}; null until a selection comes
	 * back.
	 */
	private JSONArray groups;
	private JSONObject info;
	private int index;
	private String unitdirId;
	private String chatroomId;
	/**
	 * End time text built by the date and time pickers; null until a time has been set.
	 */
	private String currenttime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senditems);
		EventBus.getDefault().registerSticky(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		all_select = (CheckBox) findViewById(R.id.all_select);
		mListItems = new ArrayList<JSONObject>();
		catalogId = getIntent().getStringExtra("catalogId");
		lessonId = getIntent().getStringExtra("lessonId");
		claszId = getIntent().getStringExtra("claszId");
		chatroomId = getIntent().getStringExtra("chatroomId");
		index = getIntent().getIntExtra("index", 0);
		
		// Maps the intent's index to the unit directory id sent with the jobs: 0 to "20", 1 to
		// "21", 2 to "22".
		if(index == 0) {
			unitdirId = "20";
		} else if(index == 1) {
			unitdirId = "21";
		} else if(index == 2) {
			unitdirId = "22";
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pages by the last loaded question: lastId is the qId of the final row, or null
				// when the list is empty or that row has no qId, and the reply is appended after
				// the existing rows.
				String lastId = null;
				if (mListItems.size() > 0) {
					try {
						lastId = mListItems.get(mListItems.size() - 1).getString("qId");
					} catch (JSONException e) {

					}
				}
				MyApplication.getInstance().getJobManager().addJobInBackground(new CourseQuestionsDataJob(catalogId,unitdirId,lastId,null));
			}
		});
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		select=(RadioButton)findViewById(R.id.select);
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SendItemsActivity.this,SelectGroupsActivity.class);
				intent.putExtra("lessonId", lessonId);
				intent.putExtra("claszId", claszId);
				// Request code 0 is the one onActivityResult checks for the group selection.
				startActivityForResult(intent, 0);
			}
		});
		
		final RadioButton audit1=(RadioButton)findViewById(R.id.audit1);
		audit1.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				audittype = "0";
			}
		});
		
		final RadioButton audit2=(RadioButton)findViewById(R.id.audit2);
		audit2.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				audittype = "1";
			}
		});
		
		final TextView sview=(TextView)findViewById(R.id.endtime);
		sview.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				
				// Opens a date picker set to today, then from its callback a 24-hour time picker
				// set to the current time.
				Calendar c = Calendar.getInstance();      
			    Dialog dateDialog = new myDatePickerDialog(SendItemsActivity.this,      
			            new DatePickerDialog.OnDateSetListener() {      
			                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {      
			                    final StringBuilder str = new StringBuilder();      
			                    str.append(String.valueOf(year)+"-");      
			                    // DatePicker months are zero-based, so month+1 gives the calendar
			                    // month. No part is zero-padded, so a pick of hour 9 and minute 5
			                    // ends the text with "9:5".
			                    str.append(String.valueOf(month+1)+"-");      
			                    str.append(String.valueOf(dayOfMonth)+" ");      
			                                                                  
			                    Calendar time = Calendar.getInstance();      
			                    Dialog timeDialog = new myTimePickerDialog(SendItemsActivity.this,      
			                           new TimePickerDialog.OnTimeSetListener() {      
			                               public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {      
			                                   // times is the same builder as str, so currenttime
			                                   // has to be copied before setLength(0) empties it.
			                                   StringBuilder times=str.append(String.valueOf(hourOfDay)+":"+minute);  
			                                   sview.setText(times);
			                                   currenttime=times.toString();
			                                   str.setLength(0);
			                               }      
			                             }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);      
			                       timeDialog.setTitle("请选择时间");      
			                       timeDialog.show();      
			            }    
			           }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));      
			           dateDialog.setTitle("请选择日期");      
			           dateDialog.show(); 
			}
		});
		
		all_select.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    CheckBox c=(CheckBox)v;
				for(int i=0;i<mListItems.size();i++){
					 JSONObject o = mListItems.get(i);
					 try {
						// Sets every row's checked flag to the box's own state and refreshes the
						// adapter so the rows redraw.
						o.put("checked", c.isChecked());
					} catch (JSONException e) {
					}
					 mAdapter.notifyDataSetChanged();
				}
				
				}
			 
		
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Collects the qId of each checked row, in list order.
				JSONArray qIds=new JSONArray();
				for(int i=0;i<mListItems.size();i++){
					JSONObject o = mListItems.get(i);
					boolean checked=o.optBoolean("checked");
					if(checked){
						String qId=o.optString("qId");
						qIds.put(qId);
					}
				}
				info=new JSONObject();
				try {
					info.put("lessonId", lessonId);
					info.put("qIds", qIds);
					// org.json's put removes the key when the value is null, so groups and endtime
					// are left out of info when no group selection or time has been made.
					info.put("groups", groups);
					info.put("unitdirId", unitdirId);
					info.put("endtime", currenttime);
					info.put("objectusers", objectusers);
					info.put("audittype", audittype);
				
				} catch (JSONException e) {
				}
				// The send job gets the whole info object as a string plus the chatroom id.
				MyApplication.getInstance().getJobManager().addJob(new SendOutClassItemsDataJob(info.toString(),chatroomId));
				
				Intent intent=new Intent(SendItemsActivity.this,LessonActivity.class);
				intent.putExtra("index", index);
				intent.putExtra("unitdirId", unitdirId);
			    setResult(RESULT_OK, intent);
				// finish() does not end this method, so the reload below is still queued after the
				// result is set.
				finish();
				
				// "20" reloads preview students; any other unitdirId, "21" included, reloads
				// after-class students with "22".
				if(unitdirId.equals("20")) {
					MyApplication.getInstance().getJobManager().addJobInBackground(new PreviewStusDataJob(lessonId,"20",null,null));
				} else {
					MyApplication.getInstance().getJobManager().addJobInBackground(new AfterStusDataJob(lessonId,"22",null,null));
				}
			}
		
		});
		
		MyApplication.getInstance().getJobManager().addJobInBackground(new CourseQuestionsDataJob(catalogId,unitdirId,null,null));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the group picker is used. If the groups string fails to
		// parse, groups keeps its earlier value while objectusers is still replaced.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String s=data.getStringExtra("groups");
			try {
				groups=new JSONArray(s);
			} catch (JSONException e) {
			}
			objectusers=data.getStringExtra("objectusers");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs on the main thread for each reply. Success appends rows without clearing, so pages add
	 * up, and elements that are not objects are skipped. Both branches end the pull-to-refresh so
	 * its indicator stops.
	 */
	public void onEventMainThread(EvtGetCourseQuestionsData e) {
		if (e.getResult_code().equals("0")) {
			JSONArray a = e.getList();
			for (int i=0;i<a.length();i++) {
				try {
					mListItems.add(a.getJSONObject(i));
				} catch (JSONException e1) {
				}
			}
			if (mAdapter == null) {
				mAdapter = new CourseQuestionsAdapter(this,mListItems);
				mPullRefreshListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
		} else {
			Toast.makeText(this,e.getResult_error(), Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}

	}
	/**
	 * Overrides onStop with an empty body, so the superclass stop handling does not run when the
	 * date dialog stops.
	 */
	class myDatePickerDialog extends DatePickerDialog{

	    public myDatePickerDialog(Context context,OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {}
	}      
	/**
	 * Overrides onStop with an empty body, so the superclass stop handling does not run when the
	 * time dialog stops.
	 */
	class myTimePickerDialog extends TimePickerDialog{

	    public myTimePickerDialog(Context context,
                OnTimeSetListener callBack, int hourOfDay, int minute,
                boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

	    @Override
	    protected void onStop() {}
	}
	
	@Override
	public void onDestroy() {
		// Stops event delivery to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
