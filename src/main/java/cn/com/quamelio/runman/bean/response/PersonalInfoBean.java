/*
 * Wraps the user's profile in a nested Info object under the info property, so the profile fields
 * sit one level below the top. The outer getter returns null until an Info has been set.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 个人信息响应Bean
 */
public class PersonalInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 个人信息
     */
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * 个人信息
     */
    public static class Info implements Serializable {

        /**
         * Info is a static nested class, so it can be created without an outer PersonalInfoBean
         * instance, and it implements Serializable itself because serializing the outer bean also
         * serializes this field's object.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 姓名
         */
        private String name;

        /**
         * 工号
         */
        private String employee_no;

        /**
         * 手机号
         */
        private String mobile;

        /**
         * 工人角色ID(逗号分隔)
         */
        private String worker_role;

        /**
         * 头像路径
         */
        private String pic_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmployee_no() {
            return employee_no;
        }

        public void setEmployee_no(String employee_no) {
            this.employee_no = employee_no;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Returns the comma-separated role ids as a single unsplit string, so splitting them is
         * left to the caller.
         */
        public String getWorker_role() {
            return worker_role;
        }

        public void setWorker_role(String worker_role) {
            this.worker_role = worker_role;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

    }

}
