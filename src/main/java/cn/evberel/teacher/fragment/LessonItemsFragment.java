/*
 * Shows the items of one lesson in a pull-to-refresh list and keeps them current through EventBus
 * events. onActivityCreated parses the lesson JSON from the host activity's "lesson" extra, wires
 * pull handlers that queue LessonItemsDataJob, and queues the first load. Loaded pages reach
 * onEventMainThread(EvtGetLessonItemsData), which fills mListItems and reapplies per-item settings
 * saved in the "item21params" preferences. Published-item events patch an item or add it at the
 * top, and answer events update a running correctness average. mListItems backs the adapter, so
 * each handler changes the list in place and then notifies the adapter.
 */
package cn.evberel.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.event.EvtUpdateItemFragment;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshBase.Mode;
import cn.evberel.comm.view.PullToRefreshBase.OnRefreshListener2;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonItemStuAnswersActivity;
import cn.evberel.teacher.adapter.LessonItemsAdapter;
import cn.evberel.teacher.event.EvtGetLessonItemsData;
import cn.evberel.teacher.event.EvtGetSendItemsData;
import cn.evberel.teacher.event.EvtRcvPostAnswerData;
import cn.evberel.teacher.job.LessonItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemsFragment extends Fragment {
      
    private PullToRefreshListView mPullRefreshListView;
    private LessonItemsAdapter mAdapter;
    /**
     * Passed to the adapter's constructor once; every handler changes this same list and then only
     * calls notifyDataSetChanged, never handing the adapter a new list.
     */
    public List<ItemBase> mListItems;
    /**
     * Lesson JSON parsed from the "lesson" extra; its lessonId keys every job, and together with
     * chatroomId it filters incoming answer events.
     */
    public JSONObject mParentParam;
    /**
     * Holds the most recently created instance, set in onCreate; onDestroy does not reset it.
     */
    public static LessonItemsFragment fragment;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
          super.onCreate(savedInstanceState);  
          fragment = this;
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                             Bundle savedInstanceState) {  
        View rootView = inflater.inflate(R.layout.fragment_lessonitems,container,false);  
        return rootView;  
    }  
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Created before registering, so a sticky event delivered during registration finds a list
        // to fill.
        mListItems = new ArrayList<ItemBase>();
        // Sticky registration also delivers the latest already-posted sticky event of each
        // subscribed type; onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);
        
        Intent intent = getActivity().getIntent();
        String strVal = intent.getStringExtra("lesson");
        // If the lesson JSON does not parse, a toast is shown, the activity is finished and no
        // list, listener or job is set up.
        try {
            mParentParam = new JSONObject(strVal);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        
        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down handler, which reloads the first page, and the pull-up
        // handler, which fetches the next page.
        mPullRefreshListView.setMode(Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date and time in abbreviated form, shown as the
                // last-update text.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), 
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Pull-down passes no last id and asks for the first page again; the result
                // handler clears the list only when the event reports isRefresh.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //执行下拉刷新
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemsDataJob(mParentParam.optString("lessonId"), "21", null, null));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                //执行上拉刷新
                String lastId = null;
                // The cursor for the next page is the id of the last loaded item; with an empty
                // list it stays null, which is the same request as a first load.
                if (mListItems.size()>0) {
                    ItemBase lastItem = mListItems.get(mListItems.size()-1);
                    lastId = lastItem.getId();
                }
                
                // The last id goes in the fourth argument, where pull-down passes null.
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemsDataJob(mParentParam.optString("lessonId"), "21", null, lastId));
            }
        });
        
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: position 1 is adapter item 0.
                ItemBase item = (ItemBase)mAdapter.getItem(position-1);
                
                Intent intent = new Intent(getActivity(), LessonItemStuAnswersActivity.class);
                // Only the adapter index travels as an extra; no item data is put in the intent.
                intent.putExtra("position", position-1);
                startActivity(intent);
            }
        });
        
        //开始刷新页面数据
        MyApplication.getInstance().getJobManager().addJob(new LessonItemsDataJob(mParentParam.optString("lessonId"), "21", null, null));
    }
    
    /**
     * 获取数据EventBus
     * 
     * @param evt
     */
    public void onEventMainThread(EvtGetLessonItemsData evt) {
        // A result code of "0" means success; any other code shows result_error and only ends the
        // pull.
        if (evt.getResult_code().equals("0")) {
            //服务器返回成功
            List<ItemBase> list = evt.getList();
            // An empty page leaves the list unchanged and stops the spinner; if the very first
            // load is empty, no adapter is created yet.
            if (list.size()==0) {
                //更新错误提示
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Refresh results replace the list; paging results are appended after the items
            // already loaded.
            if (evt.isRefresh()) {
                //更新clear
                mListItems.clear();
            }
            // Per-item settings are JSON strings keyed by item id in the "item21params"
            // preferences file; items with no entry, or an entry that does not parse, keep the
            // values the server sent.
            SharedPreferences item21ParamsPre = MyApplication.getInstance().getSharedPreferences("item21params", Activity.MODE_PRIVATE);
            for (int i=0;i<list.size();i++) {
                ItemBase item = list.get(i);
                mListItems.add(item);
                //还原发布题目参数到题目
                String params = item21ParamsPre.getString(item.getId(), "");
                if (params==null || params.length()<=0) {
                    //没有发布参数
                    continue;
                }
                
                try {
                    JSONObject params_o = new JSONObject(params);
                    // Each absent numeric field falls back to 0, and parseGroups receives null
                    // when "groups" is missing.
                    item.setObjectusers(params_o.optInt("objectusers", 0));
                    item.parseGroups(params_o.optJSONArray("groups"));
                    item.setAnswertype(params_o.optInt("answertype", 0));
                    item.setLimitsecond(params_o.optInt("limitsecond", 0));
                    item.setAudittype(params_o.optInt("audittype", 0));
                } catch (JSONException ex) {
                    continue;
                }
            }
            // The first result creates the adapter. Later results only refresh it. Either ends
            // the pull.
            if (mAdapter==null) {
                mAdapter = new LessonItemsAdapter(getActivity(), mListItems);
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
    
    /**
     * 异步获取发布题目数据后的处理EventBus
     * 
     * @param evt
     */
    public void onEventMainThread(EvtGetSendItemsData evt) {
        if (evt.getResult_code().equals("0")) {
            //服务器返回成功
            ItemBase item = evt.getItem();
            //调整满足条件的item
            boolean founded = false;
            // An item with the same id gets only its five publish fields copied from the event
            // item, and the first match stops the search.
            for (ItemBase it : mListItems) {
                if (!it.getId().equals(item.getId())) {
                    continue;
                }
                
                it.setObjectusers(item.getObjectusers());
                it.setGroups(item.getGroups());
                it.setAnswertype(item.getAnswertype());
                it.setLimitsecond(item.getLimitsecond());
                it.setAudittype(item.getAudittype());
                founded = true;
                break;
            }
            if (!founded) {
                // When no loaded item has that id, the event item is put at index 0, so newly
                // published items appear first whatever page they would come from.
                mListItems.add(0, item);
            }
            
            // This event can arrive before any non-empty page, so the adapter may still be null
            // here, and creation mirrors the load handler.
            if (mAdapter==null) {
                mAdapter = new LessonItemsAdapter(getActivity(), mListItems);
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
    
    /**
     * 接收答题
     * 
     * @param evt
     */
    public void onEventMainThread(EvtRcvPostAnswerData evt) {
        //按chatroomId和lessonId判断，按itemId调整
        JSONObject params = evt.getParams();
        // Answers for another chatroom or lesson are ignored; optString turns absent keys into
        // empty strings, so two absent chatroomIds compare equal.
        if (!params.optString("chatroomId").equals(mParentParam.optString("chatroomId")) ||
                !params.optString("lessonId").equals(mParentParam.optString("lessonId"))) {
            return;
        }
        
        boolean founded = false;
        String itemId = evt.getParams().optString("itemId");
        for (ItemBase it : mListItems) {
            if (!itemId.equals(it.getId())) {
                continue;
            }
            
            double stucorrect = it.getStucorrect();
            // A NaN average is counted as 0, so the first answer sets the average directly to its
            // correct value.
            if (Double.isNaN(stucorrect)) {
                stucorrect = 0;
            }
            // Running average: with 3 finished at 0.5 and correct "1", the result is (3*0.5+1)/4 =
            // 0.625. A correct value that is absent or not numeric makes Double.valueOf throw
            // NumberFormatException.
            double newStucorrect = (it.getStusfinished()*stucorrect+Double.valueOf(evt.getParams().optString("correct")))/((it.getStusfinished()+1));
            // The count goes up only after the average has used the old count.
            it.setStusfinished(it.getStusfinished()+1);
            it.setStucorrect(newStucorrect);
            it.setEndtime(evt.getParams().optString("endtime"));
            founded = true;
            break;
        }
        
        if (founded) {
            mAdapter.notifyDataSetChanged();
            // Only a matched answer redraws the list and is posted again as EvtUpdateItemFragment,
            // carrying the same params.
            mPullRefreshListView.onRefreshComplete();
            //更新大题答题人数
            EventBus.getDefault().post(new EvtUpdateItemFragment(params));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current item objects on resume; this is skipped until the first
        // adapter exists.
        if (mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this fragment once it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
