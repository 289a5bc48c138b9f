package com.tallezo.mapleta.gbk.view.gradeTable;

/**
 * The heading of a grade table column: the column id and the name shown.
 */
public class HeaderData {
    private Long id;
    private String name;

    public HeaderData(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
