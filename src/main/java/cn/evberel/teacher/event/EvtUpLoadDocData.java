/*
 * Carries just a result code and error text, both fixed by the constructor and returned unchanged
 * by getters.
 */
package cn.evberel.teacher.event;

/***
 * 上传文档
 */
public class EvtUpLoadDocData {
    /**
     * These two strings are the only state, and no setter exists to change them later.
     */
    private String result_code;
    private String result_error;

    public EvtUpLoadDocData(String result_code, String result_error){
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
