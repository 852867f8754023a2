/*
 * Wraps a result code, error text and JSON array set at construction and exposed read-only through
 * getters.
 */
package cn.evberel.teacher.event;

import org.json.JSONArray;

/***
 *
 *  获取状态数据
 *
 */
public class EvtGetStatusData {
    private String result_code;
    private String result_error;

    /**
     * The constructor overwrites this null default with the given array, keeping it by reference
     * rather than copying it.
     */
    private JSONArray list = null;

    public EvtGetStatusData(String result_code, String result_error, JSONArray list){
        this.list=list;
        this.result_code=result_code;
        this.result_error=result_error;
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
}
