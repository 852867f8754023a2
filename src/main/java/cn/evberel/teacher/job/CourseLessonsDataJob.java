/*
 * Loads a page of lessons for one course and reports it as an EvtGetCourseLessonsData event
 * carrying a JSONArray and a refresh flag. lastId and firstId are passed through to the service,
 * and lastId alone decides the flag.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.event.EvtGetCourseLessonsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseLessonsDataJob extends Job {
    private static final long serialVersionUID = -3887004408522220943L;
    private String courseId;
    private String lastId;
    private String firstId;
    private static final String PARAMS_COURSEID = "courseId";
    private static final String PARAMS_LASTID = "lastId";
    private static final String PARAMS_FIRSTID = "firstId";

    public CourseLessonsDataJob(String courseId,String lastId,String firstId) {
        super(new Params(1).requireNetwork());
        this.courseId = courseId;
        this.lastId = lastId;
        this.firstId = firstId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel() {
        // A request that fails (no connection, or a reply that is not JSON) ends here.
        EventBus.getDefault().post(new EvtGetCourseLessonsData("1",
                MyApplication.getInstance().getString(R.string.connect_failuer_toast), null, isRefresh()));
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_COURSEID, courseId);
        paramsMap.put(PARAMS_LASTID, lastId);
        paramsMap.put(PARAMS_FIRSTID, firstId);

        String s = HttpUtil.postFormData(SvcConst.URL_T_COURSELESSONS, paramsMap);
        Log.i("TEST", s);

        // shouldReRunOnThrowable returns false, so a throw here or below takes the cancel path at
        // the first failure.
        JSONObject _jobj = new JSONObject(s);

        // Code "0" with a DATA array posts code "0". A missing or non-array DATA posts code "1"
        // with a fixed message, and any other code posts the server's RESULT_ERROR; each event
        // carries the same flag.
        if (_jobj.getString("RESULT_CODE").equals("0")) {
            try {
                JSONArray array = _jobj.getJSONArray("DATA");

                EventBus.getDefault().post(new EvtGetCourseLessonsData("0", null, array, isRefresh()));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetCourseLessonsData("1", "验证通过,返回数据有误!", null, isRefresh()));
            }

        } else {
            EventBus.getDefault().post(new EvtGetCourseLessonsData("1", _jobj.getString("RESULT_ERROR"), null, isRefresh()));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Returns true when lastId is null or empty: CourseLessonsDataJob(id, null, "12") is a
     * refresh, while (id, "12", null) is not. onCancel uses it too, so failures report the same
     * flag as successes.
     */
    private boolean isRefresh(){
        if(lastId==null||lastId.length()<=0){
            return true;
        }

        return false;
    }
}
