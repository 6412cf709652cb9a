/*
 * Describes one work order entry with six string fields: id, order id, community id, community
 * group name, work type and creation time. All six are null until set.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class WorkListOrderDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id and order_id are separate text fields, and nothing in this class ties one to the other.
     */
    private String id;
    private String order_id;
    private String community_id;
    private String community_group_name;
    private String work_type;
    private String created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCommunity_group_name() {
        return community_group_name;
    }

    public void setCommunity_group_name(String community_group_name) {
        this.community_group_name = community_group_name;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    /**
     * created_at is kept as raw text, so any date parsing or sorting has to happen outside this
     * class.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

}
