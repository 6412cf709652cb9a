/*
 * Wraps a single success flag; as a primitive it reads false until set, so a missing flag looks
 * the same as a failure.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 成功与否响应Bean
 */
public class BooleanResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否成功
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
