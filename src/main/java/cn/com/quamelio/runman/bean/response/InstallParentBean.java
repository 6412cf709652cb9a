/*
 * Wraps one RenewDetailBean under the details property, so install and renew order details share a
 * single type.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 新装工单详情父Bean(详情与续费工单相同)
 */
public class InstallParentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 详情
     */
    private RenewDetailBean details;

    public RenewDetailBean getDetails() {
        return details;
    }

    public void setDetails(RenewDetailBean details) {
        this.details = details;
    }

}
