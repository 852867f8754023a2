/*
 * Lists per-user entries for one lesson, paged only by pulling up. The lesson JSON from the
 * activity's "lesson" extra supplies lessonId; setup queues PreviewStusDataJob for the first page,
 * and each pull-up queues the next page keyed by the last entry's uId. Results come back as
 * EvtGetPreviewStusData, which appends to mListItems or, on refresh, replaces it before creating
 * or refreshing the adapter. Tapping a row opens PreviewStuActivity with that entry's JSON.
 */
package cn.evberel.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshBase.Mode;
import cn.evberel.comm.view.PullToRefreshBase.OnRefreshListener;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.PreviewStuActivity;
import cn.evberel.teacher.adapter.PreviewStusAdapter;
import cn.evberel.teacher.event.EvtGetPreviewStusData;
import cn.evberel.teacher.job.PreviewStusDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewStusFragment extends Fragment {  
    private PullToRefreshListView mPullRefreshListView;
    private PreviewStusAdapter mAdapter;
    /**
     * Raw entry objects from the server; the adapter is built on this list once and then only
     * notified.
     */
    private List<JSONObject> mListItems;
    /**
     * Parsed lesson JSON; only its lessonId is used, as the key of every job.
     */
    private JSONObject mParentParam;
  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                             Bundle savedInstanceState) {  
        View rootView = inflater.inflate(R.layout.fragment_previewstus,container,false);  
        return rootView;  
    }  
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mListItems = new ArrayList<JSONObject>();
        // Sticky registration delivers the latest already-posted EvtGetPreviewStusData at once;
        // onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);
        
        Intent intent = getActivity().getIntent();
        String strVal = intent.getStringExtra("lesson");
        try {
            // Lesson JSON that does not parse shows a toast and finishes the activity before any
            // list or job is set up.
            mParentParam = new JSONObject(strVal);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        
        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
        // Only pull-up is enabled, so the single onRefresh below always means the next page; the
        // list cannot be reloaded by pulling down.
        mPullRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);

        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // The label is the current date and time in abbreviated form, shown as the
                // last-update text.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                //执行上拉刷新
                String lastId = null;
                // The cursor is the last entry's uId; with an empty list, or a last entry without
                // uId, it stays null and the request matches the first load.
                if (mListItems.size()>0) {
                    try {
                        lastId = mListItems.get(mListItems.size()-1).getString("uId");
                    } catch (JSONException e) {
                        //do nothing
                    }
                }
                
                // Unlike the lesson lists, the cursor goes in the third argument here and the
                // fourth stays null.
                MyApplication.getInstance().getJobManager().addJobInBackground(new PreviewStusDataJob(mParentParam.optString("lessonId"), "20", lastId, null));
                
            }
        });

        
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: position 1 is adapter item 0.
                JSONObject o = (JSONObject)mAdapter.getItem(position-1);
                
                Intent intent = new Intent(getActivity(), PreviewStuActivity.class);
                // The whole entry is sent as a JSON string in the "previewstu" extra.
                intent.putExtra("previewstu", o.toString());
                startActivity(intent);
            }
        });
        
        //开始刷新页面数据
        MyApplication.getInstance().getJobManager().addJob(new PreviewStusDataJob(mParentParam.optString("lessonId"), "20", null, null));
    }
    
    /**
     * 获取数据EventBus
     * 
     * @param evt
     */
    public void onEventMainThread(EvtGetPreviewStusData evt) {
        // A result code of "0" means success; any other code shows result_error and only ends the
        // pull.
        if (evt.getResult_code().equals("0")) {
            //服务器返回成功
            JSONArray list = evt.getList();
            // An empty page leaves the list unchanged and stops the spinner; with pull-up only,
            // this is how the end of the list shows.
            if (list.length()==0) {
                //更新错误提示
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Refresh results replace the list; paging results are appended.
            if (evt.isRefresh()) {
                //更新clear
                mListItems.clear();
            }
            // Entries that are not JSON objects are logged and skipped; the others are appended in
            // server order.
            for (int i=0;i<list.length();i++) {
                try {
                    mListItems.add(list.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(PreviewStusFragment.class.getName(), e.getMessage());
                }
            }
            // The first result creates the adapter. Later results only refresh it. Either ends
            // the pull.
            if (mAdapter==null) {
                mAdapter = new PreviewStusAdapter(getActivity(), mListItems);
                mPullRefreshListView.setAdapter(mAdapter);
            }  else {
                mAdapter.notifyDataSetChanged();
            }
            mPullRefreshListView.onRefreshComplete();
        } else {
            //服务器返回错误
            //api返回错误，提示返回错误信息
            Toast.makeText(getActivity(), evt.getResult_error(), Toast.LENGTH_SHORT).show();
            mPullRefreshListView.onRefreshComplete();
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops result events from reaching a fragment that
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
