/*
 * Wraps a single JSONObject given to the constructor and returns that same object, uncopied, from
 * getParams.
 */
package cn.evberel.teacher.event;

import org.json.JSONObject;

/***
 *
 * 接收提交的题目答案
 *
 */
public class EvtRcvPostAnswerData{
    private JSONObject params;

    public EvtRcvPostAnswerData(JSONObject params){
        this.params=params;
    }

    public JSONObject getParams(){
        return params;
    }
}
