/*
 * Bundles a result code, error text, a list of ItemBase and a Score, all fixed by the constructor
 * and exposed read-only through getters.
 */
package cn.evberel.teacher.event;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;

import java.util.List;

public class EvtGetAfterStuData{
    private String result_code;
    private String result_error;
    private Score score;

    /**
     * Holds the caller's list itself, so items added or removed elsewhere show up through getList.
     */
    private List<ItemBase> list = null;

    /**
     * No argument is checked, so a null list or score is stored and later returned as null.
     */
    public EvtGetAfterStuData(String result_code,String result_error,List<ItemBase> list,Score score){
        this.list=list;
        this.result_code=result_code;
        this.result_error=result_error;
        this.score=score;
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

    public Score getScore(){
        return score;
    }
}
