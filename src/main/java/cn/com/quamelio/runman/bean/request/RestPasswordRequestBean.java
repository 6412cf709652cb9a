/*
 * Groups the four inputs of a password reset (employee number, code, new password and integer
 * role) into one serializable object. The object is built empty and filled through setters.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 忘记密码修改密码
 */
public class RestPasswordRequestBean implements Serializable {

    /**
     * 忘记密码修改密码bean
     */
    private static final long serialVersionUID = 1L;

    /**
     * 登录工号
     */
    private String employee_no;

    /**
     * 验证码
     */
    private String ver_code;

    /**
     * 新密码
     */
    private String new_password;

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

    public String getVer_code() {
        return ver_code;
    }

    public void setVer_code(String ver_code) {
        this.ver_code = ver_code;
    }

    /**
     * Returns the new password exactly as it was stored, as plain text. This class does no
     * hashing, trimming or checking.
     */
    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    /**
     * Reads 0 when setManager was never called, so an unset role cannot be told apart from a role
     * of 0.
     */
    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

}
