/*
 * Bundles a result code, error text and JSON array, set by the constructor and then only read
 * through getters.
 */
package cn.evberel.teacher.event;

import org.json.JSONArray;

public class EvtGetGroupDeleteData {
    private String result_code;
    private String result_error;

    /**
     * The constructor replaces this null default with the given array reference, which may itself
     * be null.
     */
    private JSONArray list = null;

    public EvtGetGroupDeleteData(String result_code, String result_error, JSONArray list){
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
