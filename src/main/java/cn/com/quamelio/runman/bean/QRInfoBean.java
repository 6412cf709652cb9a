/*
 * Carries four string values: a plan id, a master, a meeting name and a meeting address. All four
 * are set together through the only constructor and can be changed later through setters, and
 * toString prints them all.
 */
package cn.com.quamelio.runman.bean;

import java.io.Serializable;

public class QRInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String plan_id;
    private String master;
    private String meeting_name;
    private String meeting_address;

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance must
     * be built with all four values. Any of the four may be null.
     */
    public QRInfoBean(String plan_id, String master, String meeting_name,
                      String meeting_address) {
        super();
        this.plan_id = plan_id;
        this.master = master;
        this.meeting_name = meeting_name;
        this.meeting_address = meeting_address;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getMeeting_name() {
        return meeting_name;
    }

    public void setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
    }

    public String getMeeting_address() {
        return meeting_address;
    }

    public void setMeeting_address(String meeting_address) {
        this.meeting_address = meeting_address;
    }

    /**
     * Prints each field in declaration order inside brackets and shows null as the text null. For
     * example, plan_id=7 with the rest unset gives QRInfoBean [plan_id=7, master=null,
     * meeting_name=null, meeting_address=null].
     */
    @Override
    public String toString() {
        return "QRInfoBean [plan_id=" + plan_id + ", master=" + master
                + ", meeting_name=" + meeting_name + ", meeting_address="
                + meeting_address + "]";
    }
}
