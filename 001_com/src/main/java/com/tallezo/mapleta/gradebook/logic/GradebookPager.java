package com.tallezo.mapleta.gradebook.logic;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * One page of a gradebook table, for the view: the rows of the page asked for by the request
 * the records hold, with the paging and sorting figures and the records themselves (columns and
 * totals). A page number beyond the last page shows the last page.
 */
public class GradebookPager {

    private GradebookRequestedRecords records;
    private int objectsPerPage;
    private int pageNumber;

    public GradebookPager(GradebookRequestedRecords records) {
        this.records = records;
        int size = records.getRecords().size();
        GradebookRequest request = records.getGradebookRequest();
        int pageSize = (request == null) ? GradebookRequest.DEFAULT_PAGE_SIZE : request.getPageSize();
        objectsPerPage = (pageSize <= 0) ? Math.max(size, 1) : pageSize;
        int page = (request == null) ? 1 : request.getPageNumber();
        pageNumber = Math.max(1, Math.min(page, getPageCount()));
    }

    /**
     * @return the rows of the page
     */
    public List<DynaBean> getList() {
        List<DynaBean> rows = records.getRecords();
        int from = Math.min((pageNumber - 1) * objectsPerPage, rows.size());
        int to = Math.min(from + objectsPerPage, rows.size());
        return rows.subList(from, to);
    }

    /**
     * @return the page shown, from 1
     */
    public int getPageNumber() {
        return pageNumber;
    }

    public int getObjectsPerPage() {
        return objectsPerPage;
    }

    /**
     * @return the number of pages, at least 1
     */
    public int getPageCount() {
        int size = records.getRecords().size();
        return Math.max(1, (size + objectsPerPage - 1) / objectsPerPage);
    }

    /**
     * @return the number of rows of all pages
     */
    public int getFullListSize() {
        return records.getRecords().size();
    }

    public String getSortCriterion() {
        return records.getSortCriterion();
    }

    /**
     * @return "desc" or "asc"
     */
    public String getSortDirection() {
        return records.isSortDescending() ? "desc" : "asc";
    }

    /**
     * @return the records, for their columns and totals
     */
    public GradebookRequestedRecords getRecords() {
        return records;
    }
}
