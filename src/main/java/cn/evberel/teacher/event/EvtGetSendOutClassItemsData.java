/*
 * Holds only a result code and error text, both set by the constructor and returned unchanged by
 * two getters, with no payload.
 */
package cn.evberel.teacher.event;

/***
 *
 * 向班级或者学生发送题
 *
 */
public class EvtGetSendOutClassItemsData{
    private String result_code;
    private String result_error;

    public EvtGetSendOutClassItemsData(String result_code,String result_error){
        this.result_code=result_code;
        this.result_error=result_error;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_error() {
        return result_error;
    }
}
