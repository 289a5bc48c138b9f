package com.tallezo.mapleta.gradebook.logic;

import javax.servlet.http.HttpServletRequest;

/**
 * The table settings of one gradebook request: which column to sort on and in which direction,
 * and which page to show. A request that only sorts or pages works on the cached table; any other
 * request (a new search, a new assignment) asks for the cache to be cleared.
 * <p>
 * Parameters: <code>sort</code> names a row property ("sn", "uid", "col2", "total", ...),
 * optionally followed by the aspect of a cell to sort on ("col2.start"; see
 * GradebookRequestedRecords.sort); <code>dir</code> is "asc" or "desc"; <code>page</code> is the
 * page number from 1; <code>pagesize</code> the rows per page, 0 for all.
 */
public class GradebookRequest {

    public static final String SORT_PARAM = "sort";
    public static final String DIRECTION_PARAM = "dir";
    public static final String PAGE_PARAM = "page";
    public static final String PAGE_SIZE_PARAM = "pagesize";

    public static final int DEFAULT_PAGE_SIZE = 25;

    private String sortCriterion;
    private boolean sortDescending;
    private int pageNumber;
    private int pageSize;
    private boolean cacheClearing;

    /**
     * Copies the table settings out of the request; the request itself is not kept.
     */
    public GradebookRequest(HttpServletRequest request) {
        String sort = request.getParameter(SORT_PARAM);
        sortCriterion = (sort == null || sort.trim().length() == 0) ? null : sort.trim();
        sortDescending = "desc".equalsIgnoreCase(request.getParameter(DIRECTION_PARAM));
        pageNumber = parse(request.getParameter(PAGE_PARAM), 1);
        pageSize = parse(request.getParameter(PAGE_SIZE_PARAM), DEFAULT_PAGE_SIZE);
        cacheClearing = sortCriterion == null && request.getParameter(PAGE_PARAM) == null;
    }

    private static int parse(String value, int dflt) {
        try {
            return (value == null) ? dflt : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * @return the row property (and cell aspect) to sort on, or null to keep the present order
     */
    public String getSortCriterion() {
        return sortCriterion;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    /**
     * @return the page asked for, from 1
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * @return the rows per page; 0 or less shows all rows on one page
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return true unless the request only sorts or pages the table
     */
    public boolean isCacheClearing() {
        return cacheClearing;
    }
}
