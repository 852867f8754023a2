/*
 * Bundles a result code, error text and a list of ItemBase, all fixed by the constructor and
 * returned unchanged by getters.
 */
package cn.evberel.teacher.event;

import cn.evberel.comm.model.ItemBase;

import java.util.List;

/***
 * 请求服务器返回学生答题情况数据
 *
 */
public class EvtGetLessonItemStuAnswersData{
    private String result_code;
    private String result_error;

    /**
     * The caller's list object itself is stored, and getList hands it back so callers can modify
     * the shared list.
     */
    private List<ItemBase> list = null;

    public EvtGetLessonItemStuAnswersData(String result_code,String result_error,List<ItemBase> list){
        this.list=list;
        this.result_code=result_code;
        this.result_error=result_error;
    }

    public List<ItemBase> getList(){
        return list;
    }
    public String getResult_code() {
        return result_code;
    }

    public String getResult_error() {
        return result_error;
    }
}
