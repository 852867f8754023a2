/*
 * Lets a teacher pick one lesson question from a paged list and send it to a chat room, along with
 * audience, audit and answer-time options. Question pages are fetched in the background by
 * LessonQuestionsDataJob and arrive as EvtGetLessonQuestionsData events on the main thread. Each
 * page is appended to mListItems and the adapter is created or refreshed. Clicking a row stores a
 * "checked" flag on the JSON rows themselves. The OK button gathers the checked qIds and the
 * option fields into one JSON object, queues a SendItemsDataJob and closes the screen. Group
 * choices come back from SelectGroupsActivity through onActivityResult.
 */
package cn.evberel.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.adapter.LessonQuestionsAdapter;
import cn.evberel.teacher.event.EvtGetLessonQuestionsData;
import cn.evberel.teacher.job.LessonQuestionsDataJob;
import cn.evberel.teacher.job.SendItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLessonItemsActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Question rows as JSON objects, shared by the adapter, the click handlers and the event
     * handler; each has a qId and, once any row is clicked, a boolean "checked" key.
     */
    private List<JSONObject> mListItems;
    private LessonQuestionsAdapter mAdapter;
    private String catalogId;
    /**
     * qId is overwritten for each checked row in the OK handler, so after the loop it holds the
     * last checked id.
     */
    private String lessonId,qId;
    private Button btn_ok;
    private String claszId;
    private String chatroomId,unitdirId;
    private JSONObject info;
    /**
     * Stays null until SelectGroupsActivity returns a parsable array; a null value passed to
     * JSONObject.put removes the key, so "groups" is then absent from the sent JSON.
     */
    private JSONArray groups;
    /**
     * String flags "0"/"1": audittype follows the audit radios, answertype follows the isselect
     * checkbox, and objectusers is replaced by the group screen's result.
     */
    private String audittype = "0",objectusers="0",answertype = "0";
    private CheckBox isselect;
    private int index;
    private EditText edit_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendlessonitems);
        EventBus.getDefault().registerSticky(this);
        btn_ok  = (Button)findViewById(R.id.btn_ok );
        isselect = (CheckBox)findViewById(R.id.isselect);
        edit_text = (EditText)findViewById(R.id.edit_text);
        mListItems = new ArrayList<JSONObject>();
        catalogId = getIntent().getStringExtra("catalogId");
        lessonId = getIntent().getStringExtra("lessonId");
        claszId = getIntent().getStringExtra("claszId");
        chatroomId = getIntent().getStringExtra("chatroomId");
        // index 0, 1 and 2 map to unitdirId "20", "21" and "22"; any other value leaves unitdirId
        // null, and it is passed on as null to the question job.
        index = getIntent().getIntExtra("index",0);
        if(index==0){
            unitdirId = "20";
        }else if(index==1){
            unitdirId = "21";
        }else if(index==2){
            unitdirId = "22";
        }
        // answertype starts as "0", so the time-limit field starts disabled; the isselect handler
        // keeps the two in step afterwards.
        if(answertype.equals("0")){
            edit_text.setEnabled(false);
        }
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview );
        // Only a pull-up is handled, and each pull asks for the page after the last loaded
        // question.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Load the next page after the last loaded question
                String lastId = null;
                // With no rows yet, or a row without qId, lastId stays null, the same as for the
                // initial request at the end of onCreate.
                if (mListItems.size() > 0) {
                    try {
                        lastId = mListItems.get(mListItems.size() - 1).getString("qId");
                    } catch (JSONException ex) {
                    }
                }
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonQuestionsDataJob(catalogId, unitdirId,lastId,null));
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Single selection; position is offset by the list header
                int i=0;
                for (JSONObject o : mListItems) {
                    try {
                        // For example, a click at position 3 checks mListItems[2] and clears every
                        // other row, so at most one row is checked.
                        if(i==position-1){
                            o.put("checked",true);
                        }else{
                            o.put("checked",false);
                        }
                    } catch (JSONException ex) {

                    }
                    i++;
                }
                // The adapter reads "checked" from the same JSON objects, so a redraw is enough to
                // show the new selection.
                mAdapter.notifyDataSetChanged();
            }
        });

        RadioButton select = (RadioButton)findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SendLessonItemsActivity.this,SelectGroupsActivity.class);
                intent.putExtra("lessonId",lessonId);
                intent.putExtra("claszId",claszId);
                // Request code 0 is the one onActivityResult accepts.
                SendLessonItemsActivity.this.startActivityForResult(intent,0);
            }
        });
        RadioButton audit1 = (RadioButton)findViewById(R.id.audit1);
        audit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audittype = "0";
            }
        });
        RadioButton audit2 = (RadioButton)findViewById(R.id.audit2);
        audit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audittype = "1";
            }
        });
        isselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between "0" and "1" on each click. Turning it off also clears the text, so
                // limitsecond is then sent as an empty string.
                if(answertype.equals("0")){
                    answertype="1";
                    edit_text.setEnabled(true);
                }else{
                    answertype = "0";
                    edit_text.setEnabled(false);
                    edit_text.setText("");
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of single selection this array holds zero or one id; it is sent even
                // when empty.
                JSONArray qIds = new JSONArray();
                for(int i = 0;i<mListItems.size();i++){
                    JSONObject o = mListItems.get(i);
                    if(o.optBoolean("checked"))
                    {
                        qId = o.optString("qId");
                        qIds.put(qId);
                    }
                }

                info = new JSONObject();
                try {
                    info.put("lessonId",lessonId);
                    info.put("qIds",qIds);
                    info.put("objectusers",objectusers);
                    info.put("groups",groups);
                    info.put("answertype",answertype);
                    // Raw text from the field with no number check; it is empty whenever
                    // answertype is "0".
                    info.put("limitsecond", edit_text.getText().toString());
                    info.put("unitdirId", unitdirId);
                    info.put("audittype", audittype);
                }catch(JSONException e){

                }
                // The job is queued before finish(), and the screen closes without waiting for the
                // send's result.
                MyApplication.getInstance().getJobManager().addJob(new SendItemsDataJob(info.toString(),chatroomId));
                finish();
            }
        });
        // First page: a null lastId asks for the start of the list.
        MyApplication.getInstance().getJobManager().addJobInBackground(new LessonQuestionsDataJob(catalogId, unitdirId,null,null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results leave the previous groups and objectusers unchanged.
        if(requestCode==0&&resultCode==Activity.RESULT_OK){
            String groupsJson = data.getStringExtra("groups");
            try {
                // If the string does not parse, groups keeps its earlier value.
                groups= new JSONArray(groupsJson);
            }catch(JSONException ex){

            }
            objectusers = data.getStringExtra("objectusers");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(EvtGetLessonQuestionsData e){
        // A result code of "0" counts as success; anything else shows the error text.
        if(e.getResult_code().equals("0")) {
            JSONArray list = e.getList();
            // Rows are appended, not replaced, so successive pages build up in arrival order.
            for(int i=0;i<list.length();i++){
                try{
                    mListItems.add(list.getJSONObject(i));
                }catch(JSONException ex){

                }
            }
            // The first response creates the adapter. Later responses come from a pull-up. The
            // refresh indicator is completed either way.
            if(mAdapter == null){
                mAdapter = new LessonQuestionsAdapter(this,mListItems);
                mPullRefreshListView.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }
            mPullRefreshListView.onRefreshComplete();
        }else{
            Toast.makeText(this,e.getResult_error(), Toast.LENGTH_SHORT).show();
            // The refresh is completed on failure too, so the pull indicator does not stay active.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerSticky in onCreate, so events no longer reach this instance after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
