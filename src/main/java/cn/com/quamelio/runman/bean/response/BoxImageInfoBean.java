/*
 * Describes one image tied to a box: the box number, the image path and an integer category, each
 * filled through its setter.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 信箱变化图片信息Bean
 */
public class BoxImageInfoBean implements Serializable {

    /**
     * 信箱变化图片信息Bean
     */
    private static final long serialVersionUID = 1L;


    /**
     * Box number kept as text. PlanMaintainDetailBean's image_list holds these beans, and
     * PlanMaintainDetailBoxBean keeps a box_no field of the same String type.
     */
    private String box_no;
    /**
     * 图片路径
     */
    private String source_image;
    /**
     * 类别
     */
    private int category;

    public String getBox_no() {
        return box_no;
    }

    public void setBox_no(String box_no) {
        this.box_no = box_no;
    }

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
