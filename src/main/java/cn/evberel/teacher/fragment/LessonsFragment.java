/*
 * Lists the signed-in user's lessons, kept as raw JSON objects, in a pull-to-refresh list. Setup
 * reads the user from HXSDKHelper, queues LessonsDataJob for the first page, and wires pull-down
 * to reload and pull-up to page on the last lesson's courseId. Results arrive on the main thread
 * as EvtGetLessonsData, where they replace or extend mListItems, and then the adapter is created
 * or refreshed. Tapping a row opens LessonActivity with that lesson's JSON in the "lesson" extra,
 * the key the lesson-detail fragments in this package parse.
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

import cn.evberel.comm.model.User;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshBase.Mode;
import cn.evberel.comm.view.PullToRefreshBase.OnRefreshListener2;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonActivity;
import cn.evberel.teacher.adapter.LessonsAdapter;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.event.EvtGetLessonsData;
import cn.evberel.teacher.job.LessonsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    private LessonsAdapter mAdapter;
    /**
     * Raw lesson objects from the server; the adapter is built on this list once and then only
     * notified of changes.
     */
    private List<JSONObject> mListItems;
  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                             Bundle savedInstanceState) {  
        View rootView = inflater.inflate(R.layout.fragment_lessons,container,false);  
        return rootView;  
    }  
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mListItems = new ArrayList<JSONObject>();
        // Sticky registration delivers the latest already-posted EvtGetLessonsData at once;
        // onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);
        
        // me is read once here and captured by both refresh handlers, so every job uses this
        // user's id and extno.
        User me = HXSDKHelper.getInstance().getUser();
        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads the first page, and pull-up, which fetches the
        // next page.
        mPullRefreshListView.setMode(Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), 
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Pull-down sends no last id and asks for the first page again; the list is
                // cleared only when the result reports isRefresh.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //执行下拉刷新
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonsDataJob(me.getId(), me.getExtno(), null, null));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                //执行上拉刷新
                String lastId = null;
                // The paging cursor is the last lesson's courseId; if that lesson has no courseId,
                // getString throws, the cursor stays null and the request matches a first-page
                // fetch.
                if (mListItems.size()>0) {
                    try {
                        lastId = mListItems.get(mListItems.size()-1).getString("courseId");
                    } catch (JSONException e) {
                        //do nothing
                    }
                }
                
                // The cursor goes in the fourth argument, where pull-down and the first load pass
                // null.
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonsDataJob(me.getId(), me.getExtno(), null, lastId));
            }
        });
        
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: position 1 is adapter item 0.
                JSONObject o = (JSONObject)mAdapter.getItem(position-1);
                
                Intent intent = new Intent(getActivity(), LessonActivity.class);
                // The whole lesson object is sent as a JSON string and parsed again by whoever
                // reads the "lesson" extra.
                intent.putExtra("lesson", o.toString());
                intent.putExtra("tabIndex", 1);
                startActivity(intent);
            }
        });
        
        //开始刷新页面数据
        MyApplication.getInstance().getJobManager().addJob(new LessonsDataJob(me.getId(), me.getExtno(), null, null));
    }
    
    /**
     * 获取数据EventBus
     * 
     * @param evt
     */
    public void onEventMainThread(EvtGetLessonsData evt) {
        // A result code of "0" means success; any other code shows result_error and only ends the
        // pull.
        if (evt.getResult_code().equals("0")) {
            //服务器返回成功
            JSONArray list = evt.getList();
            // An empty page leaves the list unchanged and stops the spinner; an empty first load
            // creates no adapter.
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
                    Log.e(LessonsFragment.class.getName(), e.getMessage());
                }
            }
            // The first result creates the adapter. Later results only refresh it. Either ends
            // the pull.
            if (mAdapter==null) {
                mAdapter = new LessonsAdapter(getActivity(), mListItems);
                mPullRefreshListView.setAdapter(mAdapter);
            } else {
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
