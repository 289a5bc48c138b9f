package com.tallezo.mapleta.gradebook.logic;

import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * The rows of a gradebook table as built for one search, kept in the session so that sorting and
 * paging do not query again. A new instance is dirty: the tile that shows the table builds the
 * rows from the tabulator and then marks it clean.
 */
public class GradebookRequestedRecords {

    private GradebookRequest gradebookRequest;
    private OrderedListTabulator orderedListTabulator;
    private boolean dirty = true;
    private List<DynaBean> records = new ArrayList<DynaBean>();
    private List<ColumnNameBean> taColumnDescriptors = new ArrayList<ColumnNameBean>();
    private List<ColumnNameBean> externalColumnDescriptors = new ArrayList<ColumnNameBean>();
    private double totalScore;
    private double weightedTotalScore;
    private String sortCriterion;
    private boolean sortDescending;

    public GradebookRequestedRecords(GradebookRequest gradebookRequest) {
        this.gradebookRequest = gradebookRequest;
    }

    public GradebookRequest getGradebookRequest() {
        return gradebookRequest;
    }

    public void setGradebookRequest(GradebookRequest gradebookRequest) {
        this.gradebookRequest = gradebookRequest;
    }

    public OrderedListTabulator getOrderedListTabulator() {
        return orderedListTabulator;
    }

    public void setOrderedListTabulator(OrderedListTabulator orderedListTabulator) {
        this.orderedListTabulator = orderedListTabulator;
    }

    /**
     * @return true while the rows still have to be built
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * @return the table rows, one DynaBean each
     */
    public List<DynaBean> getRecords() {
        return records;
    }

    /**
     * @return the columns of the gradebook's own assignments (or question groups)
     */
    public List<ColumnNameBean> getTaColumnDescriptors() {
        return taColumnDescriptors;
    }

    /**
     * @return the columns of the external assignments, after the own ones
     */
    public List<ColumnNameBean> getExternalColumnDescriptors() {
        return externalColumnDescriptors;
    }

    /**
     * @return the points of all columns together
     */
    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * @return the weightings of all columns together, as a fraction
     */
    public double getWeightedTotalScore() {
        return weightedTotalScore;
    }

    public void setWeightedTotalScore(double weightedTotalScore) {
        this.weightedTotalScore = weightedTotalScore;
    }

    /**
     * @return the criterion of the last sort, or null when the rows were never sorted
     */
    public String getSortCriterion() {
        return sortCriterion;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    /**
     * Sorts the rows by the criterion of the present request; without one the rows keep their
     * order, which is that of the last sort. The criterion names a row property; for a cell
     * (a DataWrapper) a suffix picks what to compare: ".start", ".end", ".numAttempts",
     * ".duration", ".percentage", and the score otherwise. Ties, and rows whose values cannot be
     * compared, go by last name and then given name, in ascending order whatever the direction.
     */
    public void sort() {
        String criterion = gradebookRequest == null ? null : gradebookRequest.getSortCriterion();
        if (criterion == null) {
            return;
        }
        sortCriterion = criterion;
        sortDescending = gradebookRequest.isSortDescending();
        Collections.sort(records, new RowComparator(criterion, sortDescending));
    }

    /**
     * Compares rows by one property, then by name.
     */
    private static class RowComparator implements Comparator<DynaBean> {

        private String property;
        private String aspect;
        private boolean descending;

        RowComparator(String criterion, boolean descending) {
            this.descending = descending;
            int dot = criterion.indexOf('.');
            property = (dot < 0) ? criterion : criterion.substring(0, dot);
            aspect = (dot < 0) ? "" : criterion.substring(dot + 1);
        }

        public int compare(DynaBean a, DynaBean b) {
            int rc = compareValues(key(a), key(b));
            if (descending) {
                rc = -rc;
            }
            if (rc == 0) {
                rc = compareValues(get(a, "sn"), get(b, "sn"));
            }
            if (rc == 0) {
                rc = compareValues(get(a, "givenName"), get(b, "givenName"));
            }
            return rc;
        }

        private Object key(DynaBean row) {
            Object value = get(row, property);
            if (!(value instanceof DataWrapper)) {
                return value;
            }
            DataWrapper dw = (DataWrapper) value;
            if (aspect.equals("start")) {
                return dw.getStart();
            } else if (aspect.equals("end")) {
                return dw.getEnd();
            } else if (aspect.equals("numAttempts")) {
                return dw.getNumAttempts();
            } else if (aspect.equals("duration")) {
                return dw.getDuration();
            } else if (aspect.equals("percentage")) {
                return dw.getPercentage();
            }
            return dw.getScore();
        }

        private static Object get(DynaBean row, String name) {
            try {
                return row.get(name);
            } catch (IllegalArgumentException e) {
                // not a property of this row
                return null;
            }
        }

        /**
         * Nulls and values of no comparable kind come first; numbers compare by value, strings
         * without case, dates by time.
         */
        private static int compareValues(Object x, Object y) {
            int kx = kind(x);
            int ky = kind(y);
            if (kx != ky) {
                return kx - ky;
            }
            switch (kx) {
            case 1:
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            case 2:
                return ((Date) x).compareTo((Date) y);
            case 3:
                return ((String) x).compareToIgnoreCase((String) y);
            default:
                return 0;
            }
        }

        private static int kind(Object x) {
            if (x instanceof Number) {
                return 1;
            } else if (x instanceof Date) {
                return 2;
            } else if (x instanceof String) {
                return 3;
            }
            return 0;
        }
    }
}
