/*
 * Shows one course's lessons in a pull-to-refresh list and lets the user open, add, edit or delete
 * a lesson. The course arrives as a JSON string extra; its courseId goes into every lesson-list
 * job, and every job result comes back as an EventBus event handled on the main thread. The add
 * and edit dialogs share the same inflated layout and the fields currentcatalogId, currenttime and
 * the three dialog view fields, which the date, time and catalog pickers fill before the OK button
 * reads them. A successful delete or edit queues a fresh reload of the list.
 */
package cn.evberel.teacher.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.CourseLessonsAdapter;
import cn.evberel.teacher.event.EvtGetCourseCatalogsData;
import cn.evberel.teacher.event.EvtGetCourseLessonsData;
import cn.evberel.teacher.event.EvtGetDeleteLessonData;
import cn.evberel.teacher.event.EvtGetEditLessonData;
import cn.evberel.teacher.fragment.CoursesFragment;
import cn.evberel.teacher.job.CourseCatalogsDataJob;
import cn.evberel.teacher.job.CourseLessonsDataJob;
import cn.evberel.teacher.job.DeleteLessonDataJob;
import cn.evberel.teacher.job.EditLessonDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsActivity extends BaseActivity {

	private TextView tvTitle;
	/**
	 * Parsed course JSON from the "course" extra; its courseId feeds every lesson job and its
	 * coursename and claszname form the title.
	 */
	private JSONObject mParentParam = null;
	private PullToRefreshListView mPullRefreshListView;
	private CourseLessonsAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; handlers clear and append to it in place and then notify
	 * the adapter.
	 */
	private List<JSONObject> mListItems;

	/**
	 * Picker results read by whichever dialog's OK button is pressed; the edit dialog seeds them
	 * from the chosen lesson.
	 */
	private String currentcatalogId;
	private String currenttime;
	/**
	 * Rebuilt on each OK press as the request body for EditLessonDataJob.
	 */
	private JSONObject info;

	/**
	 * These point at the views of the most recently opened add or edit dialog, so the catalog-list
	 * handler writes into that dialog.
	 */
	TextView tv_starttime;
	TextView tv_catalogname;
	EditText tv_lessonname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 得到要显示的参数，是一个课程的参数
		setContentView(R.layout.activity_lessons);

		// Registration is what lets the onEventMainThread handlers below receive job results,
		// including any sticky event already posted; onDestroy unregisters.
		EventBus.getDefault().registerSticky(this);
		String course = getIntent().getStringExtra("course");
		try {
			// A missing or malformed extra ends the activity before any view listener or job is
			// set up.
			mParentParam = new JSONObject(course);
			tvTitle = (TextView) findViewById(R.id.message_title);
			tvTitle.setText(mParentParam.optString("coursename")
					+ mParentParam.optString("claszname"));
		} catch (JSONException e) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		mListItems = new ArrayList<JSONObject>();
		// 获取到ListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// 设置 Pull 动作模式
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置回调
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						// flushing list
						MyApplication
								.getInstance()
								.getJobManager()
								.addJobInBackground(
										new CourseLessonsDataJob(mParentParam
												.optString("courseId"), null,
												null));

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						// loading more list
						String firstId = null;
						// The cursor is the lessonId of the last loaded item; with an empty list,
						// or a missing lessonId, it stays null and the request is the same as a
						// pull down.
						if (mListItems.size() > 0) {
							try {
								firstId = mListItems.get(mListItems.size() - 1)
										.getString("lessonId");
							} catch (JSONException e) {
							}
						}
						MyApplication
								.getInstance()
								.getJobManager()
								.addJobInBackground(
										new CourseLessonsDataJob(mParentParam
												.optString("courseId"), null,
												firstId));
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// Subtracting one maps the list position to the adapter index, so a tap at
						// position 1 opens item 0.
						JSONObject o = (JSONObject) mAdapter
								.getItem(index - 1);
						Intent it = new Intent(LessonsActivity.this,
								LessonActivity.class);
						// The whole lesson JSON goes to LessonActivity as a string extra.
						it.putExtra("lesson", o.toString());
						startActivity(it);
					}
				});
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		ImageView addLessonView = (ImageView) findViewById(R.id.iv_new_lesson);
		addLessonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dialog for a new lesson. catalogId and starttime come from the
				// activity fields currentcatalogId and currenttime, cleared here so that only a
				// value picked in this dialog is sent.
				currentcatalogId = null;
				currenttime = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LessonsActivity.this);
				builder.setTitle("新增课程");
				final View view = LayoutInflater.from(LessonsActivity.this)
						.inflate(R.layout.dialog_editlesson, null);
				builder.setView(view);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// lessonId is sent empty here, while the edit dialog sends the
								// lesson's own id.
								info = new JSONObject();
								try {
									info.put("lessonId", "");
									info.put("courseId", mParentParam.optString("courseId"));
									info.put("catalogId", currentcatalogId);
									info.put("starttime", currenttime);
									info.put("lessonname", tv_lessonname
											.getText());
								} catch (JSONException e) {
								}
								MyApplication
										.getInstance()
										.getJobManager()
										.addJob(
												new EditLessonDataJob(info
														.toString()));
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				final TextView sview = (TextView) view
						.findViewById(R.id.starttime);
				// Tapping the start time opens a date picker and, once a date is set, a time
				// picker; both start at the current date and time.
				sview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						Dialog dateDialog = new myDatePickerDialog(
								LessonsActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker dp,
											int year, int month, int dayOfMonth) {
										final StringBuilder str = new StringBuilder();
										// DatePicker months count from zero, so month 0 is written
										// as 1.
										str.append(year + "-" + (month + 1) + "-" + dayOfMonth + " ");
										Calendar time = Calendar.getInstance();
										Dialog timeDialog = new myTimePickerDialog(
												LessonsActivity.this,
												new TimePickerDialog.OnTimeSetListener() {
													@Override
													public void onTimeSet(
															TimePicker tp,
															int hourOfDay,
															int minute) {
														// Neither part is zero-padded: hour 9, minute 5
														// appends "9:5".
														str.append(hourOfDay + ":" + minute);
														sview.setText(str);
														currenttime = str
																.toString();
														// currenttime has already taken a String copy, so
														// emptying the builder leaves it intact.
														str.setLength(0);
													}
												}, time.get(Calendar.HOUR_OF_DAY),
												time.get(Calendar.MINUTE), true);
										timeDialog.setTitle("请选择时间");
										timeDialog.show();
									}
								}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
								c.get(Calendar.DAY_OF_MONTH));
						dateDialog.setTitle("请选择日期");
						dateDialog.show();
					}
				});
				tv_catalogname = (TextView) view.findViewById(R.id.catalogname);
				tv_catalogname.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The catalog list comes back in
						// onEventMainThread(EvtGetCourseCatalogsData), which shows the choice list
						// for this dialog.
						MyApplication
								.getInstance()
								.getJobManager()
								.addJob(
										new CourseCatalogsDataJob(mParentParam
												.optString("catalogId")));
					}
				});
				tv_lessonname = (EditText) view.findViewById(R.id.lessonname);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// Initial load with no cursor; the result arrives in
		// onEventMainThread(EvtGetCourseLessonsData).
		MyApplication
				.getInstance()
				.getJobManager()
				.addJob(
						new CourseLessonsDataJob(mParentParam
								.optString("courseId"), null, null));
	}

	/**
	 * A result code of "0" means success; every branch ends the pull-to-refresh spinner so the
	 * list is never left loading.
	 */
	public void onEventMainThread(EvtGetCourseLessonsData e) {
		if (e.getResult_code().equals("0")) {
			JSONArray jsonArray = e.getList();
			if (jsonArray.length() != 0) {
				// A refresh result replaces the list; otherwise the new items are appended after
				// the existing ones.
				if (e.isRefresh())
					mListItems.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						mListItems.add(jsonArray.getJSONObject(i));
					} catch (JSONException ex) {
						// An element that is not an object is logged and skipped, and the rest are
						// still added.
						Log.e(CoursesFragment.class.getName(), ex.getMessage());
					}
				}
				// The adapter is created on the first non-empty result and only notified after
				// that.
				if (mAdapter == null) {
					mAdapter = new CourseLessonsAdapter(LessonsActivity.this,
							mListItems);
					mPullRefreshListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			} else {
				// An empty array leaves the current items untouched and just reports that there is
				// no more data.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(this, "没有更多数据.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Turns the catalog list into a single-choice dialog whose pick fills the open lesson dialog's
	 * catalog field and currentcatalogId.
	 */
	public void onEventMainThread(EvtGetCourseCatalogsData e) {
		if (e.getResult_code().equals("0")) {
			JSONArray jsonArray = e.getList();
			if (jsonArray.length() != 0) {
				final String ids[] = new String[jsonArray.length()];
				final String names[] = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// ids and names are parallel arrays; an element that fails to parse leaves
						// null at the same index in both.
						ids[i] = jsonArray.getJSONObject(i)
								.getString("catalogId");
						names[i] = jsonArray.getJSONObject(i).getString(
								"catalogname");
					} catch (JSONException ex) {
					}
				}
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String catalogname = names[which];
						// tv_catalogname is the catalog view of whichever dialog was opened last.
						tv_catalogname.setText(catalogname);
						currentcatalogId = ids[which];
					}
				});
				builder1.show();
			} else {
				Toast.makeText(this, "没有更多数据.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * After a delete succeeds, the list empties and reloads from the start so it matches the
	 * server, also when no lesson is left.
	 */
	public void onEventMainThread(EvtGetDeleteLessonData e) {
		if (e.getResult_code().equals("0")) {
			// 如果删除成功
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
			MyApplication
					.getInstance()
					.getJobManager()
					.addJob(
							new CourseLessonsDataJob(mParentParam
									.optString("courseId"), null, null));
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * A successful add or edit reloads the list from the start; a failure only shows the server's
	 * error text.
	 */
	public void onEventMainThread(EvtGetEditLessonData e) {
		if (e.getResult_code().equals("0")) {
			// 如果修改成功
			MyApplication
					.getInstance()
					.getJobManager()
					.addJob(
							new CourseLessonsDataJob(mParentParam
									.optString("courseId"), null, null));
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.lessondelete_edit, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bScuessful = false;
		// The menu position is shifted by one like a tap; the delete result is handled in
		// onEventMainThread(EvtGetDeleteLessonData), which reloads the list.
		if (item.getItemId() == R.id.delete) {
			bScuessful = true;
			JSONObject o = (JSONObject) mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position - 1);
			MyApplication.getInstance().getJobManager()
					.addJob(new DeleteLessonDataJob(o.optString("lessonId")));
		} else {
			if (item.getItemId() == R.id.edit) {
				bScuessful = true;
				final JSONObject o = (JSONObject) mAdapter
						.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1);
				// The dialog starts from the edited lesson's own catalog and time.
				currentcatalogId = o.optString("catalogId");
				currenttime = o.optString("starttime");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("课程修改");
				final View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_editlesson, null);
				builder.setView(view);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								info = new JSONObject();
								try {
									info.put("lessonId", o.optString("lessonId"));
									info.put("courseId",
											mParentParam.optString("courseId"));
									info.put("catalogId", currentcatalogId);
									// The start time sent is the text in tv_starttime, which
									// starts as the lesson's own starttime and is overwritten
									// together with currenttime when a new time is picked.
									info.put("starttime",
											tv_starttime.getText());
									info.put("lessonname", tv_lessonname.getText());
								} catch (JSONException e) {
								}
								MyApplication
										.getInstance()
										.getJobManager()
										.addJob(new EditLessonDataJob(info.toString()));
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				tv_starttime = (TextView) view.findViewById(R.id.starttime);
				tv_starttime.setText(o.optString("starttime"));

				tv_starttime.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						Dialog dateDialog = new myDatePickerDialog(
								LessonsActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker dp,
											int year, int month, int dayOfMonth) {
										final StringBuilder str = new StringBuilder();
										str.append(year + "-" + (month + 1) + "-" + dayOfMonth + " ");
										Calendar time = Calendar.getInstance();
										Dialog timeDialog = new myTimePickerDialog(
												LessonsActivity.this,
												new TimePickerDialog.OnTimeSetListener() {
													@Override
													public void onTimeSet(
															TimePicker tp,
															int hourOfDay,
															int minute) {
														str.append(hourOfDay + ":" + minute);
														tv_starttime.setText(str);
														currenttime = str.toString();
														str.setLength(0);
													}
												}, time.get(Calendar.HOUR_OF_DAY),
												time.get(Calendar.MINUTE), true);
										timeDialog.setTitle("请选择时间");
										timeDialog.show();
									}
								}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
								c.get(Calendar.DAY_OF_MONTH));
						dateDialog.setTitle("请选择日期");
						dateDialog.show();
					}
				});

				tv_catalogname = (TextView) view.findViewById(R.id.catalogname);
				tv_catalogname.setText(o.optString("catalogname"));
				tv_catalogname.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MyApplication
								.getInstance()
								.getJobManager()
								.addJob(
										new CourseCatalogsDataJob(mParentParam
												.optString("catalogId")
												.substring(0, 6))); // 只要前6位
					}
				});

				tv_lessonname = (EditText) view.findViewById(R.id.lessonname);
				tv_lessonname.setText(o.optString("lessonname"));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		if (bScuessful) {
			// if we've handled the click (deleting or editing) return true.
			return true;
		}
		// If we havent handled it then we'll pass it to the super method.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Unregistering stops events from reaching this activity after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Overriding onStop with an empty body keeps the base dialog's stop handling from running,
	 * which on some platform versions calls the date listener a second time.
	 */
	class myDatePickerDialog extends DatePickerDialog {
		public myDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {

		}
	}

	/**
	 * Same empty onStop override as the date dialog, applied to the time picker.
	 */
	class myTimePickerDialog extends TimePickerDialog {
		public myTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {

			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		protected void onStop() {

		}
	}
}
