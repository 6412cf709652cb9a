/*
 * Inherits every field of InstallPicUploadRequestBean and adds none of its own.
 */
package cn.com.quamelio.runman.bean.request;

/**
 * 续费图片上传请求Bean，字段同新装图片上传
 */
public class RenewPicUploadReqeustBean extends InstallPicUploadRequestBean {

    private static final long serialVersionUID = 1L;

}
