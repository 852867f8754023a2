/*
 * Lists the signed-in user's courses, reloading when pulled down and loading more when pulled up.
 * The user comes from HXSDKHelper, and its id and extno go into every CoursesDataJob queued on the
 * application's job manager. Results come back through EventBus as EvtGetCoursesData and are
 * merged on the main thread into mListItems, the rows the adapter displays. Tapping a course
 * passes its JSON to LessonsActivity under the "course" extra.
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
import cn.evberel.teacher.activity.LessonsActivity;
import cn.evberel.teacher.adapter.CoursesAdapter;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.event.EvtGetCoursesData;
import cn.evberel.teacher.job.CoursesDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesFragment extends Fragment {


    /**
     * Rows shown; a refresh event replaces them, and any other result is appended to them.
     */
    private List<JSONObject> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private CoursesAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_courses, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListItems = new ArrayList<>();
        // Registered before the first job is queued; sticky registration also delivers a matching
        // event that was posted as sticky earlier.
        EventBus.getDefault().registerSticky(this);
        // Read once and captured by the listeners below, so every job this fragment queues uses
        // this user's id and extno.
        final User me = HXSDKHelper.getInstance().getUser();


        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, and OnRefreshListener2 routes each gesture to its
        // own callback.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down sends no paging id, which is the same request as the first load.
                MyApplication.getInstance().getJobManager().addJobInBackground(new CoursesDataJob(me.getId(), me.getExtno(), null, null));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The id is taken from the last row's courseId: with rows ending in courseId "12",
                // the job gets "12" as its fourth argument. With no rows or no courseId, it stays
                // null and the first-page request is repeated.
                String firstId = null;
                if (mListItems.size() > 0)
                    try {
                        firstId = mListItems.get(mListItems.size() - 1).getString("courseId");
                    } catch (JSONException e) {

                    }
                MyApplication.getInstance().getJobManager().addJobInBackground(new CoursesDataJob(me.getId(), me.getExtno(), null, firstId));
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted so that list position 1 maps to adapter item 0.
                JSONObject o = (JSONObject) mAdapter.getItem(position-1);
                Intent it = new Intent(getActivity(), LessonsActivity.class);
                it.putExtra("course",o.toString());
                startActivity(it);
            }
        });
        // Initial load with both paging ids null, queued with addJob rather than
        // addJobInBackground.
        MyApplication.getInstance().getJobManager().addJob(new CoursesDataJob(me.getId(), me.getExtno(), null, null));
    }

    /**
     * Runs on the main thread for each courses result. Result code "0" with a non-empty array
     * updates the rows. An empty array only stops the spinner and shows a toast. Any other code
     * shows the event's error text.
     */
    public void onEventMainThread(EvtGetCoursesData event) {


        if (event.getResult_code().equals("0")) {
            JSONArray a = event.getList();
            if (a.length() != 0) {

                // A refresh replaces the rows; otherwise the new page is appended after the
                // existing ones.
                if (event.isRefresh()) mListItems.clear();
                for (int i = 0; i < a.length(); i++) {
                    try {
                        // A malformed element is logged and skipped without dropping the rest.
                        mListItems.add(a.getJSONObject(i));
                    } catch (JSONException e) {
                        Log.e(CoursesFragment.class.getName(), e.getMessage());
                    }
                }

                // The adapter is made on the first non-empty page and only notified afterwards.
                if (mAdapter == null) {
                    mAdapter = new CoursesAdapter(getActivity(), mListItems);
                    mPullRefreshListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Every branch calls onRefreshComplete so the pull indicator always stops.
                mPullRefreshListView.onRefreshComplete();
            } else {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), event.getResult_error(), Toast.LENGTH_SHORT).show();
            mPullRefreshListView.onRefreshComplete();
        }

    }


    @Override
    public void onDestroy() {
        // Unregistered before the fragment goes away so EventBus no longer calls it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
