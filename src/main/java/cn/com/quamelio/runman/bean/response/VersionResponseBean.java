/*
 * Reports whether a newer version exists and where to fetch it.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 检查版本响应Bean
 */
public class VersionResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否有新版本(1 有)
     */
    private int flag;

    /**
     * 新版本下载地址
     */
    private String url;

    /**
     * The flag is a primitive, so it reads 0 when never set, which is not the 1 that marks a new
     * version.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
