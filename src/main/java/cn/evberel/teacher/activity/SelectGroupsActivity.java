/*
 * Lets the teacher pick student groups for a lesson and class, then hands the choice back to the
 * caller as an activity result. onCreate reads lessonId and claszId from the intent and queues a
 * SelectGroupsDataJob. The EvtGetGroupsData reply fills mListItems, which the GroupsAdapter shows.
 * The defgroup and temgroup buttons switch index between "1" and "2" and reload the list. Submit
 * returns the checked groups as a JSON string together with index.
 */
package cn.evberel.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.GroupsAdapter;
import cn.evberel.teacher.event.EvtGetGroupsData;
import cn.evberel.teacher.job.SelectGroupsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupsActivity extends BaseActivity {
	
	private List<JSONObject> mListItems;
	private GroupsAdapter mAdapter;
	private Button btn_submit;
	private String lessonId;
	/**
	 * Group type sent to the job and returned as "objectusers": "1" for defgroup, which is the
	 * start value, and "2" for temgroup.
	 */
	private String index = "1";
	private Button defgroup,temgroup;
	private ListView listView;
	private String claszId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		
		EventBus.getDefault().registerSticky(this);
		mListItems = new ArrayList<JSONObject>();
		
		defgroup = (Button) findViewById(R.id.defgroup);
		temgroup = (Button) findViewById(R.id.temgroup);
		listView = (ListView) findViewById(R.id.groupstu);
		
		lessonId = getIntent().getStringExtra("lessonId");
		claszId = getIntent().getStringExtra("claszId");
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Builds one {groupId, uIds} object per checked group, where uIds holds the uId of
				// each student object in its stus array; e.g. a checked group with two students
				// gives {"groupId":g,"uIds":[u1,u2]}, and with no group checked the result is
				// "[]".
				JSONArray groups=new JSONArray();
				for(int i=0;i<mListItems.size();i++){
					JSONObject o = mListItems.get(i);
					boolean checked=o.optBoolean("checked");
					if(checked){
						JSONObject b=new JSONObject();
						String groupId=o.optString("groupId");
						JSONArray stus=o.optJSONArray("stus");
						JSONArray uIds=new JSONArray();
						for(int j=0;j<stus.length();j++){
							JSONObject u=stus.optJSONObject(j);
							if(u!=null){
								String n=u.optString("uId");
								if(n!=null){
									uIds.put(n);
								}
							}
						}
						try {
							b.put("groupId", groupId);
							b.put("uIds", uIds);
						} catch (JSONException e) {
						}
						
						groups.put(b);
					}
				}
				Intent intent = new Intent(SelectGroupsActivity.this,SendItemsActivity.class);
				// SendItemsActivity parses "groups" back into a JSONArray and keeps "objectusers"
				// as the chosen group type.
				intent.putExtra("groups", groups.toString());
				intent.putExtra("objectusers", index);
				setResult(RESULT_OK, intent);
				finish();
			}
		
		});
		defgroup.setSelected(true);
		temgroup.setSelected(false);
		
		defgroup.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				index = "1";
				if (index.equals("1")) {
					defgroup.setSelected(true);
					temgroup.setSelected(false);
				} 
				// Each switch queues a fresh load for the same lesson and class, and the reply
				// replaces the shown list.
				MyApplication.getInstance().getJobManager().addJobInBackground(new SelectGroupsDataJob(lessonId,claszId,index));
			}
		});
		
		temgroup.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				
				index = "2";
				if(index.equals("2")){
					defgroup.setSelected(false);
					temgroup.setSelected(true);
				}
				MyApplication.getInstance().getJobManager().addJobInBackground(new SelectGroupsDataJob(lessonId,claszId,index));
			}
		});
		
		MyApplication.getInstance().getJobManager().addJobInBackground(new SelectGroupsDataJob(lessonId,claszId,index));
	}

	
	/**
	 * Runs on the main thread for each EvtGetGroupsData; code "0" replaces the list contents in
	 * place, and any other code only shows the error text and keeps the old rows. The adapter is
	 * created on the first success and afterwards only notified, since it holds this same list.
	 */
	public void onEventMainThread(EvtGetGroupsData e) {
		if (e.getResult_code().equals("0")) {
			JSONArray a = e.getList();
                mListItems.clear();
				for (int i=0;i<a.length();i++) {
					JSONObject j = a.optJSONObject(i);
					if (j != null) {
						mListItems.add(j);
					}
				}
				if (mAdapter == null) {
					mAdapter = new GroupsAdapter(this,mListItems);
					listView.setAdapter(mAdapter);
				}
				
				else {
					mAdapter.notifyDataSetChanged();
				}
			
		} else {
			Toast.makeText(this,e.getResult_error(), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroy() {
		// Stops event delivery to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
