package com.tallezo.mapleta.gbk.view.gradeTable;

import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.comparator.GradeComparator;
import com.tallezo.mapleta.gbk.view.gradeline.comparator.GradeLineComparator;
import com.tallezo.mapleta.gbk.view.gradeline.comparator.TotalComparator;
import com.tallezo.mapleta.gbk.view.gradeline.comparator.UserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grade lines kept by user and class, sorted by a comparator and cut into pages of
 * numberOfRows lines. A row count of 0 or less shows every line on one page. Pages are
 * numbered from 1.
 */
public abstract class GradeSortAndPage {

    /**
     * The lines by user and class; the source of the sorted list.
     */
    protected Map<UserClass, IGradeLine> gradeLines = new LinkedHashMap<UserClass, IGradeLine>();

    /**
     * Every line, sorted; rebuilt from gradeLines by initialize.
     */
    protected List<IGradeLine> lines = new ArrayList<IGradeLine>();

    protected GradeLineComparator comparator = new UserComparator();

    protected int numberOfRows = 0;

    protected int numberOfPages = 1;

    protected int currentPage = 1;

    protected List<PageData> pageLabels = new ArrayList<PageData>();

    public GradeSortAndPage(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    /**
     * Turns query rows into grade lines.
     */
    public abstract void parseRecords(List<Object[]> records);

    /**
     * Sorts every line and cuts the pages again. Call it after lines were added or the row count,
     * sort or page changed.
     */
    public void initialize() {
        prepare();
    }

    private void prepare() {
        lines = new ArrayList<IGradeLine>(gradeLines.values());
        Collections.sort(lines, comparator);
        buildPages();
    }

    private void buildPages() {
        pageLabels.clear();
        int numLines = lines.size();
        if (numberOfRows <= 0 || numLines == 0) {
            numberOfPages = 1;
        } else {
            // ceiling division: 25 lines at 10 rows make 3 pages
            numberOfPages = (numLines + numberOfRows - 1) / numberOfRows;
        }
        if (currentPage > numberOfPages) {
            currentPage = numberOfPages;
        }
        if (currentPage < 1) {
            currentPage = 1;
        }
        if (numLines == 0) {
            return;
        }
        for (int page = 1; page <= numberOfPages; page++) {
            int from = numberOfRows <= 0 ? 0 : (page - 1) * numberOfRows;
            pageLabels.add(buildPageData(page, lines.get(from)));
        }
    }

    /**
     * A page is labelled from its first line: the first three letters of the field the lines are
     * sorted by, or the page number for grade orders.
     */
    private PageData buildPageData(int page, IGradeLine line) {
        if (comparator instanceof UserComparator && line.getUser() != null) {
            UserComparator uc = (UserComparator) comparator;
            String label = uc.getSort() == UserComparator.USER_SORT.CLASSNAME ? line.getClassName()
                    : uc.getField(line.getUser());
            if (label == null) {
                label = line.getUser().getUid();
            }
            String title = String.format("'%s' %s %s", label, line.getUser().getSn(), line.getUser().getGivenName());
            return new PageData(page, String.format("%-3.3s", label), title);
        }
        return new PageData(page, String.valueOf(page), String.valueOf(page));
    }

    /**
     * Gets the lines of the current page.
     */
    public List<IGradeLine> getLines() {
        return getLines(currentPage, numberOfRows);
    }

    /**
     * Gets the lines of a page for a row count; a page past the last gives an empty list, and a
     * row count of 0 or less gives every line.
     */
    public List<IGradeLine> getLines(int page, int rows) {
        prepare();
        if (rows <= 0) {
            return lines;
        }
        int from = (page - 1) * rows;
        if (from < 0 || from >= lines.size()) {
            return new ArrayList<IGradeLine>();
        }
        int to = Math.min(page * rows, lines.size());
        return lines.subList(from, to);
    }

    public List<PageData> getPageLabels() {
        prepare();
        return pageLabels;
    }

    /**
     * Sets the order by a sort key: sort.sn, sort.givenname, sort.mi, sort.uid, sort.email,
     * sort.studentid, sort.classname, sort.total, or sort.N for the column with id N. A key ending
     * in .desc sorts the other way. Unknown keys sort by surname.
     */
    public void setSort(String sort) {
        String key = sort == null ? "" : sort.trim().toLowerCase();
        boolean ascending = true;
        if (key.endsWith(".desc")) {
            ascending = false;
            key = key.substring(0, key.length() - ".desc".length());
        }
        if (key.startsWith("sort.")) {
            key = key.substring("sort.".length());
        }
        GradeLineComparator c;
        if (key.equals("givenname")) {
            c = new UserComparator(UserComparator.USER_SORT.GIVENNAME);
        } else if (key.equals("mi")) {
            c = new UserComparator(UserComparator.USER_SORT.MI);
        } else if (key.equals("uid")) {
            c = new UserComparator(UserComparator.USER_SORT.LOGIN);
        } else if (key.equals("email")) {
            c = new UserComparator(UserComparator.USER_SORT.EMAIL);
        } else if (key.equals("studentid")) {
            c = new UserComparator(UserComparator.USER_SORT.STUDENTID);
        } else if (key.equals("classname")) {
            c = new UserComparator(UserComparator.USER_SORT.CLASSNAME);
        } else if (key.equals("total")) {
            c = new TotalComparator();
        } else {
            try {
                c = new GradeComparator(Long.valueOf(key));
            } catch (NumberFormatException e) {
                c = new UserComparator(UserComparator.USER_SORT.SN);
            }
        }
        c.setAscending(ascending);
        setComparator(c);
    }

    public GradeLineComparator getComparator() {
        return comparator;
    }

    public void setComparator(GradeLineComparator comparator) {
        this.comparator = comparator;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    /**
     * The current page, 0 when the table has no lines.
     */
    public int getCurrentPage() {
        if (getNumberOfLines() == 0) {
            return 0;
        }
        return currentPage;
    }

    /**
     * Sets the page shown; initialize brings a page past the last back to the last one.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * The 1-based number of the first line of the current page: page 3 at 10 rows gives 21.
     */
    public int getCurrentRows() {
        if (getNumberOfLines() == 0) {
            return 0;
        }
        if (numberOfRows <= 0) {
            return 1;
        }
        return (getCurrentPage() - 1) * numberOfRows + 1;
    }

    /**
     * The number of the last line of the current page: page 3 at 10 rows of 25 lines gives 25.
     */
    public int getRowsDisplayed() {
        if (numberOfRows <= 0) {
            return getNumberOfLines();
        }
        return Math.min(getCurrentPage() * numberOfRows, getNumberOfLines());
    }

    public int getNumberOfLines() {
        return gradeLines.size();
    }
}
