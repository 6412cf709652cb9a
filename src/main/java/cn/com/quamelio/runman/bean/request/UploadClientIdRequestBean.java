/*
 * Bundles a user token, an integer terminal type and a client id into one serializable object. It
 * has only the implicit no-argument constructor, so each field is set by its setter and reads null
 * or 0 until then.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 上传个推的client id请求Bean
 */
public class UploadClientIdRequestBean implements Serializable {

    /**
     * 上传个推的client id请求Bean
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 终端类型
     */
    private int type;

    /**
     * 个推client id
     */
    private String gt_client_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGt_client_id() {
        return gt_client_id;
    }

    public void setGt_client_id(String gt_client_id) {
        this.gt_client_id = gt_client_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
