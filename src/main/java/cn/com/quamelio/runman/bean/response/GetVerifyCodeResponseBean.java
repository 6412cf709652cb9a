/*
 * Adds no fields; everything comes from PhoneModelResponseBean.
 */
package cn.com.quamelio.runman.bean.response;

/**
 * 获取验证码响应Bean(字段见PhoneModelResponseBean: code, employee_no)
 */
public class GetVerifyCodeResponseBean extends PhoneModelResponseBean {

    private static final long serialVersionUID = 1L;

}
