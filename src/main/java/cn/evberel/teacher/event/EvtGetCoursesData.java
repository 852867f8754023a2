/*
 * Holds a result code, error text, JSON array and refresh flag, each fixed by the constructor and
 * exposed through a matching getter.
 */
package cn.evberel.teacher.event;

import org.json.JSONArray;

/***
 *
 *  获取此老师的所有课程列表
 *
 */
public class EvtGetCoursesData {
    private String result_code;
    private String result_error;
    /**
     * The flag is only stored and returned, and no logic in this class depends on it.
     */
    private boolean refresh;

    /**
     * The constructor keeps the caller's array here by reference, not as a copy, so shared edits
     * show through getList.
     */
    private JSONArray list = null;

    public EvtGetCoursesData(String result_code, String result_error, JSONArray list,boolean refresh){
        this.list=list;
        this.result_code=result_code;
        this.result_error=result_error;
        this.refresh=refresh;
    }

    public JSONArray getList(){
        return list;
    }
    public String getResult_code() {
        return result_code;
    }

    public String getResult_error() {
        return result_error;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
