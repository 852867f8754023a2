/*
 * Lists a class's groups for a lesson and lets the user switch between two group types. The user
 * can add a group through a dialog, delete one from a long-press menu and open a group's member
 * settings. grouptypeId is the state shared by every handler: "1" for the default tab and "2" for
 * the temporary tab. It is sent with every load, add and delete. Each change queues a job, and a
 * reload for the current type is queued as well. Results come back as events on the main thread
 * and replace the list that backs the adapter.
 */
package cn.evberel.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.GroupSettingAdapter;
import cn.evberel.teacher.event.EvtGetGroupSettingData;
import cn.evberel.teacher.job.AddGroupDataJob;
import cn.evberel.teacher.job.GroupDeleteDataJob;
import cn.evberel.teacher.job.GroupSettingDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSettingActivity extends BaseActivity {

	private ListView listView;
	private List<JSONObject> mListItems;
	private GroupSettingAdapter mAdapter;
	private String lessonId;
	private String claszId;
	private String groupId;
	/**
	 * Starts at "1" to match the default button, which onCreate marks as selected.
	 */
	private String grouptypeId = "1";
	private JSONObject info;
	private Button temgroup;
	private Button defgroup;
	/**
	 * Assigned each time the add dialog is built, and read by that dialog's confirm handler.
	 */
	EditText tv_groupname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsetting);
		// Registered before the first load is queued at the end of onCreate, so the result has a
		// subscriber.
		EventBus.getDefault().registerSticky(this);
		mListItems = new ArrayList<JSONObject>();
		defgroup = (Button) findViewById(R.id.defgroup);
		temgroup = (Button) findViewById(R.id.temgroup);
		lessonId = getIntent().getStringExtra("lessonId");
		claszId = getIntent().getStringExtra("claszId");
		defgroup.setSelected(true);
		temgroup.setSelected(false);// 初始状态下默认分组状态为选中
		// Each tab click sets the type, marks the matching button as selected and reloads the
		// groups for that type.
		defgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grouptypeId = "1";
				if (grouptypeId.equals("1")) {// 当grouptypeId为1时，默认状态下为选中
					defgroup.setSelected(true);
					temgroup.setSelected(false);
				}
				MyApplication
						.getInstance()
						.getJobManager()
						.addJobInBackground(
								new GroupSettingDataJob(lessonId, claszId,
										grouptypeId));
			}
		});
		temgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grouptypeId = "2";// 当grouptypeId为2时，临时状态下为选中
				if (grouptypeId.equals("2")) {
					defgroup.setSelected(false);
					temgroup.setSelected(true);
				}
				MyApplication
						.getInstance()
						.getJobManager()
						.addJobInBackground(
								new GroupSettingDataJob(lessonId, claszId,
										grouptypeId));
			}
		});
		listView = (ListView) findViewById(R.id.groupstu);
		registerForContextMenu(listView);
		// Opens StusSettingActivity with the clicked row and the list's last row as JSON strings,
		// plus the lesson, class and type ids.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int Position, long id) {
				JSONObject o = (JSONObject) mAdapter.getItem(Position);
				JSONObject unselected = (JSONObject) mAdapter
						.getItem(mListItems.size() - 1);
				Intent it = new Intent(GroupSettingActivity.this,
						StusSettingActivity.class);
				it.putExtra("group", o.toString());
				it.putExtra("noselectgroup", unselected.toString());
				it.putExtra("lessonId", lessonId);
				it.putExtra("claszId", claszId);
				it.putExtra("grouptypeId", grouptypeId);
				try {
					// A row without a groupId counts as "0" and is not opened.
					groupId = o.getString("groupId");
				} catch (JSONException e) {
					e.printStackTrace();
					groupId = "0";
				}
			  if(!groupId.equals("0")){//如果groupId不等于0，则为实际的分组，点击进入的列表肯定是分组下的列表，则不能为未加入分组的的列表数据
				  
				startActivity(it);
			  }
			}
		});
		ImageView addgroup=(ImageView) findViewById(R.id.addgroup);
		// The confirm button builds the add request from the current ids and the typed name. It
		// then queues the add job and, after it, a reload for the current type.
		addgroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(GroupSettingActivity.this);
				builder.setTitle("新增分组");
				View view =LayoutInflater.from(GroupSettingActivity.this).inflate(R.layout.dialog_addgroup, null);
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						info=new JSONObject();
						try {
							info.put("lessonId", lessonId);
							info.put("claszId", claszId);
							info.put("grouptypeId", grouptypeId);
							info.put("groupname", tv_groupname.getText());
						} catch (JSONException e) {
						}
						// addJob enqueues the add before the reload on the next line is queued.
						MyApplication.getInstance().getJobManager().addJob(new AddGroupDataJob(info.toString()));
						MyApplication
						.getInstance()
						.getJobManager()
						.addJobInBackground(
								new GroupSettingDataJob(lessonId,
										claszId, grouptypeId));
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				// Looked up in the same view handed to setView, so the confirm handler reads the
				// text the user types in the dialog.
				tv_groupname=(EditText) view.findViewById(R.id.groupname);
				builder.create().show();
			}
		});
		// Initial load for the default type.
		MyApplication
				.getInstance()
				.getJobManager()
				.addJobInBackground(
						new GroupSettingDataJob(lessonId, claszId,
								grouptypeId));
	}

	/**
	 * On code "0", rebuilds mListItems in place from the array and skips entries that are not JSON
	 * objects. The adapter is created once and is only notified after that, because it holds this
	 * same list. Any other code shows the error text.
	 */
	public void onEventMainThread(EvtGetGroupSettingData e) {
		if (e.getResult_code().equals("0")) {
			JSONArray array = e.getList();
			mListItems.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.optJSONObject(i);
				if (j != null) {
					mListItems.add(j);
				}
			}
			if (mAdapter == null) {
				mAdapter = new GroupSettingAdapter(this, mListItems);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.groupdelete, menu);
	}

	/**
	 * Only the delete item queues a GroupDeleteDataJob, for the long-pressed row's groupId; a row
	 * without one sends "" through optString. The reload below is queued for every context item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete) {
			handled = true;
			JSONObject o = (JSONObject) mAdapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item
							.getMenuInfo()).position);
			MyApplication
					.getInstance()
					.getJobManager()
					.addJob(
							new GroupDeleteDataJob(lessonId, claszId, o
									.optString("groupId"), grouptypeId));
		}
		MyApplication
		.getInstance()
		.getJobManager()
		.addJobInBackground(
				new GroupSettingDataJob(lessonId,
						claszId, grouptypeId));
		// Reports the delete as handled; any other item falls back to the default handling.
		return handled ? true : super.onContextItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the bus from delivering events to the destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
