/*
 * Wraps one RenewDetailBean under the name details, with the same one-field wrapper shape as the
 * other parent beans.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class RenewParentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private RenewDetailBean details;

    public RenewDetailBean getDetails() {
        return details;
    }

    public void setDetails(RenewDetailBean details) {
        this.details = details;
    }

}
