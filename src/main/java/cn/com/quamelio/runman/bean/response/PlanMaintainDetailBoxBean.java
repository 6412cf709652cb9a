/*
 * Describes one box in a maintenance plan. Its number, unit, building and position are strings,
 * and it also has an integer community id and an integer is_reform flag.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class PlanMaintainDetailBoxBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String box_no;
    private String unit;
    private String building;
    private int community_id;
    private String position;
    /**
     * is_reform is an int, not a boolean. An instance that was never filled reads 0 here.
     */
    private int is_reform;

    public String getBox_no() {
        return box_no;
    }

    public void setBox_no(String box_no) {
        this.box_no = box_no;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * community_id is an int here but a String in WorkListOrderDetailBean, so comparing the two
     * needs a conversion.
     */
    public int getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(int community_id) {
        this.community_id = community_id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getIs_reform() {
        return is_reform;
    }

    public void setIs_reform(int is_reform) {
        this.is_reform = is_reform;
    }

}
