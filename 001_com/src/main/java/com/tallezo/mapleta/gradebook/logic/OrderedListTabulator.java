package com.tallezo.mapleta.gradebook.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays a flat, ordered list of query records out as a table. A DataExtractor gives each record a
 * primary key (the column: an assignment or a question group) and a secondary key (the row: a
 * user). The records of one cell keep the order of the list, so the first is the one the query
 * put first (the best or the latest attempt) and the rest are the other attempts.
 * <p>
 * Integral keys are compared by value, so a user id read as an Integer finds the cell filed
 * under the same id as a Long.
 */
public class OrderedListTabulator {

    /**
     * Reads the table keys of a record.
     */
    public interface DataExtractor {

        /**
         * @return the column key of the record
         */
        public Object getPrimarySortKey(Object x);

        /**
         * @return the row key of the record
         */
        public Object getSecondarySortKey(Object x);
    }

    /** column key -> row key -> records of the cell, in list order */
    private Map<Object, Map<Object, List<Object>>> columns = new HashMap<Object, Map<Object, List<Object>>>();

    /**
     * @param ext
     *            reads the keys of the records
     * @param records
     *            the records, in the order the cells should keep
     */
    public OrderedListTabulator(DataExtractor ext, List records) {
        for (Object record : records) {
            Object col = normalize(ext.getPrimarySortKey(record));
            Object row = normalize(ext.getSecondarySortKey(record));
            Map<Object, List<Object>> rows = columns.get(col);
            if (rows == null) {
                rows = new HashMap<Object, List<Object>>();
                columns.put(col, rows);
            }
            List<Object> cell = rows.get(row);
            if (cell == null) {
                cell = new ArrayList<Object>();
                rows.put(row, cell);
            }
            cell.add(record);
        }
    }

    /**
     * @return the first record of the cell, or null when the cell is empty
     */
    public Object getByRowCol(Object row, Object col) {
        List<Object> cell = getCell(row, col);
        return cell.isEmpty() ? null : cell.get(0);
    }

    /**
     * @return all records of the cell, in list order; empty when there is none
     */
    public List<Object> getAttemptsByRowCol(Object row, Object col) {
        return getCell(row, col);
    }

    /**
     * @return the number of records in the cell
     */
    public int getCountByRowCol(Object row, Object col) {
        return getCell(row, col).size();
    }

    private List<Object> getCell(Object row, Object col) {
        Map<Object, List<Object>> rows = columns.get(normalize(col));
        List<Object> cell = (rows == null) ? null : rows.get(normalize(row));
        return (cell == null) ? new ArrayList<Object>() : cell;
    }

    /**
     * Integer, Short and Byte keys become Long, so equal ids match whatever their type.
     */
    private static Object normalize(Object key) {
        if (key instanceof Integer || key instanceof Short || key instanceof Byte) {
            return Long.valueOf(((Number) key).longValue());
        }
        return key;
    }
}
