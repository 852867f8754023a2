/*
 * Sends document-upload details as six form fields to the upload-document service: user id, title,
 * unit directory, catalog and lesson ids, and a file path. It then turns the reply into an
 * EvtUpLoadDocData with code "0" or "1" and a fixed user-facing message. onRun catches every
 * exception itself, so network errors and malformed replies are also reported as "1" events rather
 * than escaping to the job queue.
 */
package cn.evberel.teacher.job;

import android.util.Log;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.teacher.event.EvtUpLoadDocData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文档上传
 */
public class UpLoadDocJob extends Job {
    private static final String PARAMS_UID = "uId";
    private static final String PARAMS_TITLE = "title";
    private static final String PARAMS_UNITDIRID = "unitdirId";
    private static final String PARAMS_CATALOGID = "catalogId";
    private static final String PARAMS_LESSONID = "lessonId";
    private static final String PARAMS_FILEPATH = "filepath";
    private static final long serialVersionUID = -3887004408522220943L;

    private String uId, title, unitdirId, catalogId, lessonId, filepath;



    /**
     * All six values are stored as given, and the file path is sent as a plain form value; nothing
     * here reads the file.
     */
    public UpLoadDocJob(String uId, String title, String unitdirId, String catalogId, String lessonId, String filepath) {
        super(new Params(1).requireNetwork());
        this.uId = uId;
        this.title = title;
        this.unitdirId = unitdirId;
        this.catalogId = catalogId;
        this.lessonId = lessonId;
        this.filepath = filepath;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_UID, uId);
        paramsMap.put(PARAMS_TITLE, title);
        paramsMap.put(PARAMS_UNITDIRID, unitdirId);
        paramsMap.put(PARAMS_CATALOGID, catalogId);
        paramsMap.put(PARAMS_LESSONID, lessonId);
        paramsMap.put(PARAMS_FILEPATH, filepath);
        // Because the request and parsing sit inside this try, their exceptions never reach
        // shouldReRunOnThrowable or onCancel.
        try {
            String result = HttpUtil.postFormData(SvcConst.URL_T_UPLOADDOC, paramsMap);
            Log.i("TEST", result);

            JSONObject d = new JSONObject(result);
            // For example, a reply of {"RESULT_CODE":"2"} posts "1" with the upload-failed text. A
            // non-JSON reply, or one without RESULT_CODE, throws and is caught below, which posts
            // the message asking the user to check the network.
            if (d.getString("RESULT_CODE").equals("0")) {
                EventBus.getDefault().post(new EvtUpLoadDocData("0", "文件上传成功！"));
            } else {
                EventBus.getDefault().post(new EvtUpLoadDocData("1", "文件上传失败！"));
            }
        }catch (Exception e){
            EventBus.getDefault().post(new EvtUpLoadDocData("1", "文件上传失败,请检查网络！"));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }

}
