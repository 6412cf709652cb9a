/*
 * Serializable login request holding an employee number and a password, with no token, since it is
 * sent before one exists.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 登录请求Bean
 */
public class LoginRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 登录工号
     */
    private String employee_no;

    /**
     * 登录密码
     */
    private String password;

    public String getEmployee_no() {
        return employee_no;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
