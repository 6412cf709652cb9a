/*
 * Has the same shape as BoxImageInfoBean without the box number: an image path and an integer
 * category, filled through setters. ProgandaDetailResponseBean keeps a list of these.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 巡查、宣传图片信息Bean
 */
public class ImageInfoBean implements Serializable {

    /**
     * 巡查、宣传图片信息Bean
     */
    private static final long serialVersionUID = 1L;


    /**
     * 图片路径
     */
    private String source_image;
    /**
     * 类别
     */
    private int category;

    public String getSource_image() {
        return source_image;
    }

    public void setSource_image(String source_image) {
        this.source_image = source_image;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

}
