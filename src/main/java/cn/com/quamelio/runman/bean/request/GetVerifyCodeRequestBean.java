/*
 * Holds two fields, an employee number string and an integer role, filled through setters after
 * the implicit no-argument constructor. Until they are set, they read as null and 0.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

public class GetVerifyCodeRequestBean implements Serializable {
    /**
     * 获取验证码请求Bean
     */
    private static final long serialVersionUID = 1L;

    /**
     * 登录工号
     */
    private String employee_no;

    /**
     * 登录角色
     */
    private int manager;

    public String getEmployee_no() {
        return employee_no;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

}
