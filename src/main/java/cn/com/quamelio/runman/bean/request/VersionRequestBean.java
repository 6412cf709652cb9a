/*
 * Carries the client's current version string for a version check, and the bean neither parses nor
 * compares it.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 检查版本请求Bean
 */
public class VersionRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前版本号
     */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
