/*
 * Shows the current user's works as a pull-to-refresh list of JSON objects. onActivityCreated
 * registers with EventBus, wires both pull directions and item taps, then queues the first
 * WorksDataJob. Each job's reply arrives as an EvtGetWorksData in onEventMainThread, which merges
 * it into mListItems and ends the refresh animation. A tap opens LessonActivity with the chosen
 * lesson.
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
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonActivity;
import cn.evberel.teacher.adapter.WorksAdapter;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.event.EvtGetWorksData;
import cn.evberel.teacher.job.WorksDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created on the first non-empty reply around mListItems itself, so later replies only need
     * notifyDataSetChanged.
     */
    private WorksAdapter mAdapter;
    private List<JSONObject> mListItems;		// ListView适配器数据集
    public WorksFragment() {	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before registerSticky, because a sticky event posted earlier can reach
        // onEventMainThread as soon as registration runs.
        mListItems = new ArrayList<JSONObject>();

        EventBus.getDefault().registerSticky(this);

        // Read once; both pull handlers and the first load pass its id and extno as the first two
        // job arguments.
        final User me = HXSDKHelper.getInstance().getUser();

        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down queues a job with both trailing arguments null, as the first load does;
        // pull-up sends the last row's courseId as the fourth argument.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                MyApplication.getInstance().getJobManager().addJobInBackground(new WorksDataJob(me.getId(), me.getExtno(), null, null));
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Stays null on an empty list, so pulling up then repeats the first-load request.
                // With 10 rows it takes item 9's courseId, and a row lacking that key leaves it
                // null.
                String firstid = null;
                if(mListItems.size()>0){
                    try {
                        JSONObject obj = mListItems.get(mListItems.size()-1);
                        firstid = obj.getString("courseId");
                    } catch (JSONException e) {

                    }
                }

                MyApplication.getInstance().getJobManager().addJobInBackground(new WorksDataJob(me.getId(), me.getExtno(), null, firstid));
            }

        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter indexes run one behind the list view's positions here, so position 1
                // reads item 0.
                JSONObject lesson = (JSONObject) mAdapter.getItem(position-1);
                Intent intent = new Intent(getActivity(), LessonActivity.class);
                intent.putExtra("lesson", lesson.toString());
                try {
                    // A unitdir equal to this literal opens tab 0 and any other value opens tab 2.
                    // A missing key makes get throw, and since the catch is empty no tabIndex
                    // extra is put.
                    if (lesson.get("unitdir").toString().equals("课前")) {
                        intent.putExtra("tabIndex", 0);
                    } else {
                        intent.putExtra("tabIndex", 2);
                    }
                } catch (JSONException e) {

                }

                startActivity(intent);

            }
        });

        //开始加载数据
        MyApplication.getInstance().getJobManager().addJob(new WorksDataJob(me.getId(), me.getExtno(),null,null));
    }

    /**
     * Runs on the main thread. With code "0" and a non-empty list, a refresh reply clears
     * mListItems and any other reply appends, e.g. 10 rows plus a 5-row page give 15; an
     * unreadable entry is logged and skipped. An empty list keeps the rows and shows a fixed
     * toast, and any other code toasts the error text. Every branch calls onRefreshComplete to
     * release the pull header.
     */
    public void onEventMainThread(EvtGetWorksData e){
        if(e.getResult_code().equals("0")){
            JSONArray _list = e.getList();
            if (_list.length() != 0) {
                if (e.isRefresh()) {
                    mListItems.clear();
                }
                for (int i = 0; i < _list.length(); i++) {
                    try {
                        mListItems.add(_list.getJSONObject(i));
                    } catch (JSONException ex) {
                        Log.e(WorksFragment.class.getName(), ex.getMessage());
                    }
                }

                if (mAdapter == null) {
                    mAdapter = new WorksAdapter(getActivity(), mListItems);
                    mPullRefreshListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mPullRefreshListView.onRefreshComplete();
            }else{
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(),"没有更多数据.",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(),e.getResult_error(),Toast.LENGTH_SHORT).show();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the sticky registration made in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
