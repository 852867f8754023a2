/*
 * Carries a result code, error text and a single ItemBase, fixed by the constructor and only read
 * afterwards through getters.
 */
package cn.evberel.teacher.event;

import cn.evberel.comm.model.ItemBase;

/***
 *
 * 向班级或者学生发送题
 *
 */
public class EvtGetSendItemsData{
    private String result_code;
    private String result_error;

    /**
     * This field holds the caller's object itself, so changes made to that item elsewhere show
     * through getItem.
     */
    private ItemBase item;

    public EvtGetSendItemsData(String result_code,String result_error,ItemBase item){
        this.item=item;
        this.result_code=result_code;
        this.result_error=result_error;
    }

    public ItemBase getItem(){
        return item;
    }
    public String getResult_code() {
        return result_code;
    }

    public String getResult_error() {
        return result_error;
    }
}
