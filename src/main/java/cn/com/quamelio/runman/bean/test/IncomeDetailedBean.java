/*
 * Immutable row of income detail data: all four values are fixed by the constructor and exposed
 * only through getters. Unlike the response beans, it does not implement Serializable.
 */
package cn.com.quamelio.runman.bean.test;

/**
 * 收入明细Bean(测试数据)
 */
public class IncomeDetailedBean {

    /**
     * 工单类型
     */
    private int type;

    /**
     * 日期
     */
    private String date;

    /**
     * 评价数
     */
    private String commentCount;

    /**
     * 收入
     */
    private String payments;

    public IncomeDetailedBean(int type, String date, String commentCount, String payments) {
        this.type = type;
        this.date = date;
        this.commentCount = commentCount;
        this.payments = payments;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getPayments() {
        return payments;
    }

}
