/*
 * Holds one fault type as an integer code paired with a display title. It can be built empty and
 * filled through setters, or built in one step with both values.
 */
package cn.com.quamelio.runman.bean;

import java.io.Serializable;

/**
 * 故障类型Bean
 */
public class FaultBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private int fault;
    private String fault_title;

    public FaultBean() {
        super();
    }

    public FaultBean(int fault, String fault_title) {
        super();
        this.fault = fault;
        this.fault_title = fault_title;
    }

    public int getFault() {
        return fault;
    }

    public void setFault(int fault) {
        this.fault = fault;
    }

    public String getFault_title() {
        return fault_title;
    }

    public void setFault_title(String fault_title) {
        this.fault_title = fault_title;
    }

}
