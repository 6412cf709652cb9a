/*
 * Wraps a single ReformRoomBean under the name details. getDetails returns null until setDetails
 * has been called.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class ReformRoomParentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReformRoomBean details;

    public ReformRoomBean getDetails() {
        return details;
    }

    public void setDetails(ReformRoomBean details) {
        this.details = details;
    }
}
