/*
 * Wraps a single MeetingDetailsBean under the name detail, so the details sit one level down. The
 * field is null until setDetail runs.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class MeetingDetailsResponseBean implements Serializable {
    /**
     * 会议详情结构体
     */
    private static final long serialVersionUID = 1L;
    private MeetingDetailsBean detail;

    public MeetingDetailsBean getDetail() {
        return detail;
    }

    public void setDetail(MeetingDetailsBean detail) {
        this.detail = detail;
    }

}
