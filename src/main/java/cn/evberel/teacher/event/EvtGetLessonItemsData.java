/*
 * Holds a result code, error text, a list of ItemBase and a refresh flag, all assigned in the
 * constructor and exposed read-only.
 */
package cn.evberel.teacher.event;

import cn.evberel.comm.model.ItemBase;

import java.util.List;

/***
 *
 *  获取课时下的题
 *
 */
public class EvtGetLessonItemsData {
    private String result_code;
    private String result_error;
    /**
     * The flag is only stored and returned by isRefresh; the class itself never branches on it.
     */
    private boolean refresh;

    /**
     * The constructor keeps the caller's list by reference, and getList returns that same object,
     * so both sides see later changes.
     */
    private List<ItemBase> list = null;

    public EvtGetLessonItemsData(String result_code, String result_error, List<ItemBase> list,boolean refresh){
        this.list=list;
        this.result_code=result_code;
        this.result_error=result_error;
        this.refresh=refresh;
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

    public boolean isRefresh() {
        return refresh;
    }
}
