/*
 * Carries a result code, error text and JSON array, each set once by the constructor and
 * afterwards only read through getters.
 */
package cn.evberel.teacher.event;

import org.json.JSONArray;

/***
 * 请求获取新增分组以后的数据
 *
 */
public class EvtGetAddGroupData{
    private String result_code;
    private String result_error;

    /**
     * The constructor overwrites this null default, and the caller's array is kept by reference,
     * not copied.
     */
    private JSONArray list = null;

    public EvtGetAddGroupData(String result_code,String result_error,JSONArray list){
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
