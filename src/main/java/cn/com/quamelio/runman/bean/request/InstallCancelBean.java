/*
 * Cancel request that inherits every field and accessor of InsatllFinishBean.
 */
package cn.com.quamelio.runman.bean.request;

/**
 * 新装(续费)取消请求Bean，字段同新装完成(extra 为取消原因)
 */
public class InstallCancelBean extends InsatllFinishBean {

    private static final long serialVersionUID = 1L;

}
