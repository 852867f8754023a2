/*
 * Bundles a result code, error text, a list of ItemBase and a Score, all set once in the
 * constructor and exposed through getters without setters.
 */
package cn.evberel.teacher.event;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;

import java.util.List;

/***
 *
 * 获取预习阶段学生答题情况
 *
 */
public class EvtGetPreviewStuData{
    private String result_code;
    private String result_error;
    /**
     * Stored exactly as passed, so a null score given to the constructor comes back as null from
     * getScore.
     */
    private Score score;

    /**
     * The caller's list is kept by reference rather than copied, so edits made elsewhere appear
     * through getList.
     */
    private List<ItemBase> list = null;

    public EvtGetPreviewStuData(String result_code,String result_error,List<ItemBase> list,Score score){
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
