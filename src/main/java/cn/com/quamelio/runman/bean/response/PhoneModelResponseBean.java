/*
 * Holds a code string and an employee number string side by side. The object is built empty, and
 * both fields read null until their setters are called.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 获取手机验证码响应Bean
 */
public class PhoneModelResponseBean implements Serializable {
    /**
     * 获取手机验证码响应Bean
     */
    private static final long serialVersionUID = 1L;
    /**
     * 验证码
     */
    private String code;
    /**
     * 工号
     */
    private String employee_no;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

}
