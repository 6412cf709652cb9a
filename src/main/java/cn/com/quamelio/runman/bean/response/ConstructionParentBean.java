/*
 * Wraps a list of Construction items; the getter returns the stored list reference itself, so
 * changes made to that list change this bean.
 */
package cn.com.quamelio.runman.bean.response;

import cn.com.quamelio.runman.Construction;

import java.io.Serializable;
import java.util.List;

/**
 * 工区列表响应Bean
 */
public class ConstructionParentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 工区列表
     */
    private List<Construction> list;

    public List<Construction> getList() {
        return list;
    }

    public void setList(List<Construction> list) {
        this.list = list;
    }

}
