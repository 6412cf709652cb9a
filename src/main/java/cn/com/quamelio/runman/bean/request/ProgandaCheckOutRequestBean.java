/*
 * Reuses every field of InsatllFinishBean unchanged and declares none of its own.
 */
package cn.com.quamelio.runman.bean.request;

/**
 * 宣传签退请求Bean，字段同新装完成
 */
public class ProgandaCheckOutRequestBean extends InsatllFinishBean {

    private static final long serialVersionUID = 1L;

}
