/*
 * Holds what a login returns: a token, a department id, a password-change flag and two role ids.
 * It is built empty and filled through setters.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 登录响应Bean
 */
public class LoginResponseBean implements Serializable {

    /**
     * 登录响应Bean
     */
    private static final long serialVersionUID = 1L;

    /**
     * token
     */
    private String token;

    /**
     * 所在部门ID
     */
    private int deptid;

    /**
     * 是否需要修改密码(0 否 1 是)
     */
    private int once;

    /**
     * 当前用户的项目经理角色id
     */
    private int manager_role;

    /**
     * 当前用户的工人角色ID
     */
    private String worker_role;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    /**
     * An instance that was never filled also returns 0 here, which is the same value as the
     * no-change answer.
     */
    public int getOnce() {
        return once;
    }

    public void setOnce(int once) {
        this.once = once;
    }

    public int getManager_role() {
        return manager_role;
    }

    public void setManager_role(int manager_role) {
        this.manager_role = manager_role;
    }

    /**
     * The worker role is a String while manager_role is an int. An unset worker role is null
     * rather than 0, so check for null before comparing it.
     */
    public String getWorker_role() {
        return worker_role;
    }

    public void setWorker_role(String worker_role) {
        this.worker_role = worker_role;
    }

}
