/*
 * Plain holder for one error_dispatch row: a nullable integer status code and a text dispatch
 * value, which ErrorDispatchDao reads from cursor columns 0 and 1. It has no key field.
 */
package cn.com.quamelio.runman;

/**
 * Entity mapped to table "error_dispatch".
 */
public class ErrorDispatch {

    private Integer statuscode;
    private String dispatch;

    public ErrorDispatch() {
    }

    public ErrorDispatch(Integer statuscode, String dispatch) {
        this.statuscode = statuscode;
        this.dispatch = dispatch;
    }

    public Integer getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(Integer statuscode) {
        this.statuscode = statuscode;
    }

    public String getDispatch() {
        return dispatch;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

}
