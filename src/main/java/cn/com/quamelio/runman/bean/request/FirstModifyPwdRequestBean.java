/*
 * Serializable request holder for the first-login password change, with the token, the new
 * password and a login role number.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 首次登录修改密码请求Bean
 */
public class FirstModifyPwdRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 新密码
     */
    private String new_password;

    /**
     * 登录角色
     */
    private int manager;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    /**
     * Reads 0 when the role was never set.
     */
    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

}
