/*
 * Edits one student group. It lists every student, with group members pre-checked and the rest
 * unchecked, and lets the teacher rename the group and change who is in it. The group and the
 * non-members arrive as two JSON strings in intent extras. Their "stus" rows are copied into
 * mListItems, which StuSettingAdapter shows and the click handlers change through a "checked" key.
 * On OK, the checked and unchecked uIds go into an UpdateGroupDataJob, a result Intent is set, and
 * a GroupSettingDataJob for the same lesson, class and group type is queued before the activity
 * finishes.
 */
package cn.evberel.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.StuSettingAdapter;
import cn.evberel.teacher.job.GroupSettingDataJob;
import cn.evberel.teacher.job.UpdateGroupDataJob;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StusSettingActivity extends BaseActivity {
    private String lessonId;
    /**
     * groupId comes from the "group" extra, and the update job uses it to name the group to
     * change.
     */
    private String claszId,groupId;
    private CheckBox all_select;
    private Button btn_ok;
    private ListView listView;
    private EditText tv_name;
    private String groupname;
    private JSONObject info;
    /**
     * Passed through unchanged to the update payload, the result Intent and the reload job.
     */
    private String grouptypeId;
    private StuSettingAdapter mAdapter;
    /**
     * Members come first, then non-members; each row is a student JSON object with a "checked"
     * flag.
     */
    private List<JSONObject> mListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stussetting);
        all_select = (CheckBox)findViewById(R.id.all_select );
        tv_name = (EditText)findViewById(R.id.name);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        listView = (ListView)findViewById(R.id.listview);
        lessonId = getIntent().getStringExtra("lessonId");
        claszId = getIntent().getStringExtra("claszId");
        grouptypeId = getIntent().getStringExtra("grouptypeId");
        mListItems = new ArrayList<JSONObject>();

        String group = getIntent().getStringExtra("group");
        String noselectgroup = getIntent().getStringExtra("noselectgroup");
        try {
            // If either extra fails to parse, a toast is shown and the screen closes before any
            // list is built.
            JSONObject mParentParam = new JSONObject(group);
            JSONObject mParentParam1 = new JSONObject(noselectgroup);
            // optString returns an empty string when the key is missing, so a group without a name
            // shows an empty field.
            groupId = mParentParam.optString("groupId");
            groupname = mParentParam.optString("groupname");
            JSONArray stus = mParentParam.optJSONArray("stus");
            JSONArray stus1 = mParentParam1.optJSONArray("stus");
            // Students in the group start checked, the others unchecked
            if(stus != null) {
                for (int i = 0; i < stus.length(); i++) {
                    JSONObject u = stus.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, not added as blank rows.
                    if (u != null) {
                        // The flag is written into the parsed student objects themselves, which
                        // the adapter then reads.
                        u.put("checked", true);
                        mListItems.add(u);
                    }
                }
            }
            if(stus1 != null) {
                for (int i = 0; i < stus1.length(); i++) {
                    JSONObject u = stus1.optJSONObject(i);
                    if (u != null) {
                        u.put("checked", false);
                        mListItems.add(u);
                    }
                }
            }
        }catch (JSONException e){
            Toast.makeText(this,"参数传递错误" , Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tv_name.setText(groupname);
        mAdapter = new StuSettingAdapter(StusSettingActivity.this,mListItems);
        listView.setAdapter(mAdapter);
        // Sets every row to the box's new state; it does not track later changes to single rows.
        all_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox =(CheckBox)v;
                for(int i=0;i<mListItems.size();i++) {
                    JSONObject o = mListItems.get(i);

                    try {
                        o.put("checked", checkBox.isChecked());
                    } catch (JSONException ex) {

                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row goes into exactly one array, checked into uIds and unchecked into
                // uIds1. For example, 3 members and 2 non-members left unchanged give 3 and 2 ids.
                JSONArray uIds = new JSONArray();
                JSONArray uIds1 = new JSONArray();
                for(int i=0;i<mListItems.size();i++){
                    JSONObject o = mListItems.get(i);
                    if(o.optBoolean("checked"))
                    {
                        String uId = o.optString("uId");
                        uIds.put(uId);
                    }else{
                        String uId = o.optString("uId");
                        uIds1.put(uId);
                    }
                }
                info = new JSONObject();

                try {
                    info.put("lessonId", lessonId);
                    info.put("claszId", claszId);
                    info.put("groupId", groupId);
                    info.put("uIds",uIds);
                    info.put("uIds1",uIds1);
                    // The Editable is written as its text when info is serialized.
                    info.put("groupname",tv_name.getText());
                    info.put("grouptypeId",grouptypeId);
                }catch (JSONException e){

                }
                // The update job is queued first, then the result is set, then the reload job is
                // queued, all before the screen closes.
                MyApplication.getInstance().getJobManager().addJob(new UpdateGroupDataJob(info.toString()));
                Intent intent = new Intent(StusSettingActivity.this,GroupSettingActivity.class);
                intent.putExtra("lessonId", lessonId);
                intent.putExtra("claszId", claszId);
                intent.putExtra("grouptypeId", grouptypeId);
                // The result carries the ids the calling screen needs to show the same lesson,
                // class and group type.
                setResult(Activity.RESULT_OK,intent);
                MyApplication.getInstance().getJobManager().addJobInBackground(new GroupSettingDataJob(lessonId,claszId,grouptypeId));
                finish();
            }

        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
