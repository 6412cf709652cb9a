/*
 * Wraps the yyyy-MM-dd strings for dates that have work orders. The list reference is stored and
 * returned as is, and stays null until setList runs.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 工单日历响应Bean
 */
public class WorkOrderCalendarResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 有工单的日期(yyyy-MM-dd)
     */
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
