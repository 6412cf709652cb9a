/*
 * Wraps a list of WorkListByDateResponseBean entries under the name list. The getter returns the
 * same list object that was set, or null.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;
import java.util.List;

public class WorkListByDateParentResponseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<WorkListByDateResponseBean> list;

    public List<WorkListByDateResponseBean> getList() {
        return list;
    }

    public void setList(List<WorkListByDateResponseBean> list) {
        this.list = list;
    }

}
