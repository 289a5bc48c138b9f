package com.tallezo.mapleta.gbk.view.gradeTable;

/**
 * The label of one page of a table: its number, a short label and a longer title.
 */
public class PageData {
    private int page;
    private String label;
    private String title;

    public PageData(int page, String label, String title) {
        this.page = page;
        this.label = label;
        this.title = title;
    }

    public int getPage() {
        return page;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }
}
