/*
 * Wraps a single user token for calls that need nothing else; it is stored and returned as given,
 * and is null until set.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * token请求Bean
 */
public class TokenRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
