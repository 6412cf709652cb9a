/*
 * Holds the upload token returned for a file upload, which is distinct from the user token carried
 * by the request beans.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 七牛上传token响应Bean
 */
public class QiNiuTokenResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 七牛上传token
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
