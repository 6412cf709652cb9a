/*
 * Plain serializable holder for one row of the construction table, with a text id and a name;
 * ConstructionDao builds it through the two-argument constructor and fills it through the setters.
 */
package cn.com.quamelio.runman;

import java.io.Serializable;

/**
 * Entity mapped to table "construction".
 */
public class Construction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public Construction() {
    }

    public Construction(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
