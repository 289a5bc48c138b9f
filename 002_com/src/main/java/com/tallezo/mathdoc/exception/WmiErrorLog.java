/*
 * Collects exceptions passed to the static log method and, depending on a static enable flag and a
 * verbosity mode, either prints their stack traces or hands them to the Swing event thread for a
 * modal singleton dialog. The dialog shows a two-column table of time and summary above a
 * read-only text area holding the full stack trace of the selected row, with buttons to close the
 * dialog or exit. All entries live in one static list that the table model, the table's selection
 * override and logPopup share. The table's row count is a separate counter that starts at five and
 * only grows.
 */
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class WmiErrorLog extends JDialog {
    /**
     * Preferred column widths in pixels; their sum of 570 matches the width given to the scrolled
     * list.
     */
    private static final int DEFAULT_TIMESTAMP_WIDTH = 70;
    private static final int DEFAULT_ERROR_WIDTH = 500;
    private static final int DEFAULT_ROW_HEIGHT = 20;
    /**
     * Minimum number of table rows, so the table shows blank rows before five errors have been
     * logged.
     */
    private static final int DEFAULT_ROW_COUNT = 5;

    // exception handling modes
    public static final int POPUP_ON_ERROR      = 0;
    public static final int DUMP_STACK_ON_ERROR = 1;
    /**
     * No branch in log matches this mode, so with logging enabled the exception is silently
     * dropped.
     */
    public static final int CONSUME_ON_ERROR    = 2;
    /**
     * While false, the default, log prints every stack trace whatever the verbosity.
     */
    private static boolean displayError = false;

    private JScrollPane listPane;
    private JScrollPane exceptionPane;
    private JSplitPane splitter;
    private JTable exceptionList;
    private JTextArea exceptionDescription;
    private JPanel buttonPanel;

    /**
     * Rows reported by the table model, kept apart from the entry count so the table never shrinks
     * below five rows.
     */
    private int nRows = DEFAULT_ROW_COUNT;

    private static WmiErrorLog instance = null;
    /**
     * Static list of WmiLogData entries shared by every reader here; entries are only ever added.
     */
    private static ArrayList logData = new ArrayList();
    private static int verbosity = POPUP_ON_ERROR;

    private WmiErrorLog(){
        createTable();
        createDescriptionField();
        createButtonPanel();
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listPane, exceptionPane);
        getContentPane().add(splitter, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        validate();
        pack();
        // Being modal, show() blocks the calling thread until the dialog is disposed, normally
        // through the continue button.
        setModal(true);
    }

    /**
     * Create the list of errors that presents the summary of the problem along
     * with the time that it occured.
     */
    private void createTable(){
        listPane = new JScrollPane();
        exceptionList = new WmiExceptionListTable();
        listPane.getViewport().add(exceptionList);
        // Columns are added by hand below, so automatic creation is turned off to keep the model
        // from replacing them with default-named ones.
        exceptionList.setAutoCreateColumnsFromModel(false);
        exceptionList.getTableHeader().setReorderingAllowed(false);
        exceptionList.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        WmiErrorLogModel errorModel = new WmiErrorLogModel();
        exceptionList.setModel(errorModel);
        exceptionList.setRowHeight(DEFAULT_ROW_HEIGHT);

        TableColumn timestampColumn = new TableColumn(WmiErrorLogModel.TIMESTAMP);
        timestampColumn.setHeaderValue("timestamp");
        timestampColumn.setPreferredWidth(DEFAULT_TIMESTAMP_WIDTH);
        timestampColumn.setCellRenderer(new DefaultTableCellRenderer());

        TableColumn errorColumn = new TableColumn(WmiErrorLogModel.EXCEPTION);
        errorColumn.setHeaderValue("error");
        errorColumn.setPreferredWidth(DEFAULT_ERROR_WIDTH);
        errorColumn.setCellRenderer(new DefaultTableCellRenderer());

        exceptionList.addColumn(timestampColumn);
        exceptionList.addColumn(errorColumn);

        listPane.setPreferredSize(new Dimension(570, 120));
        exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Create the text area into which the description of the problem is
     * displayed.
     */
    private void createDescriptionField(){
        exceptionPane = new JScrollPane();
        exceptionDescription = new JTextArea(15, 60);
        exceptionPane.getViewport().add(exceptionDescription);
        exceptionDescription.setEditable(false);
    }

    /* Creates the set of buttons used to either continue running the application or abort */
    private void createButtonPanel(){
        buttonPanel = new JPanel();

        JButton continueButton = new JButton("continue");
        JButton abortButton = new JButton("abort");

        continueButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Only hides and releases the window; the singleton and its entries are kept, so
                // the next error reopens the same list.
                WmiErrorLog.this.dispose();
            }
        });

        abortButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Ends the whole JVM with status 0.
                System.exit(0);
            }
        });

        buttonPanel.add(abortButton);
        buttonPanel.add(continueButton);
    }

    /**
     * Created lazily on the first call; logPopup reaches it from the event thread.
     */
    public static WmiErrorLog getInstance(){
        if (instance == null){
            instance = new WmiErrorLog();
        }
        return instance;
    }

    public static void log(Exception e){
        if (displayError == true){
            if (verbosity == POPUP_ON_ERROR) {
                // The dialog is built and shown later on the event thread rather than on the
                // thread that reported the error.
                SwingUtilities.invokeLater(new WmiPendingLog(e));
            } else if (verbosity == DUMP_STACK_ON_ERROR) {
                e.printStackTrace();
            }
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new entry, grows the row count when the entries already fill it, selects the new
     * row and shows the dialog.
     */
    private static void logPopup(Exception e){
        WmiErrorLog log = WmiErrorLog.getInstance();
        WmiLogData entry = new WmiLogData(e);
        // With the starting five rows and five entries, size 5 >= 5 raises nRows to 6, so the
        // sixth entry gets its own row.
        if (logData.size() >= log.nRows){//add a row to the table for the new error
            log.nRows++;
        }
        logData.add(entry);
        int nRow = logData.size()-1;
        // Selecting the newest row goes through the WmiExceptionListTable override, which fills
        // the text area with that entry's stack trace.
        log.exceptionList.changeSelection(nRow, 1, false, false);
        log.pack();
        log.show();
    }

    public static void setVerbosity(int mode) {
        verbosity = mode;
    }

    public static void enableLogging(boolean logging) {
        displayError = logging;
    }

    protected static class WmiPendingLog implements Runnable {
        private Exception e = null;

        protected WmiPendingLog(Exception e) {
            this.e = e;
        }

        public void run() {
            WmiErrorLog.logPopup(this.e);
        }
    }

    protected static class WmiLogData {

        protected String time;
        protected String exception;
        protected String description;

        /**
         * Captures the time, a one-line summary and the full stack trace as strings when the entry
         * is made.
         */
        protected WmiLogData(Exception e){
            Calendar date = Calendar.getInstance();
            int hour = date.get(Calendar.HOUR);
            // Calendar.HOUR reports 12 o'clock as 0
            String hours = Integer.toString(hour == 0 ? 12 : hour);
            String minutes = Integer.toString(date.get(Calendar.MINUTE));
            if (minutes.length() < 2){
                minutes = "0" + minutes;
            }
            String seconds = Integer.toString(date.get(Calendar.SECOND));
            if (seconds.length() < 2){
                seconds = "0" + seconds;
            }
            String ampm = (date.get(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM");
            // At 13:05:07, HOUR gives 1 and the padded fields give "1:05:07 PM"; at 00:09:30 the
            // result is "12:09:30 AM".
            time = hours + ":" + minutes + ":" + seconds + ampm;
            // A WmiException shows its message alone; any other exception shows toString, which
            // includes the class name.
            exception = (e instanceof WmiException ? ((WmiException) e).getMessage() : e.toString());
            StringWriter memWriter = new StringWriter();
            // The stack trace is written into memory so the text area can show it later without
            // keeping the exception.
            e.printStackTrace(new PrintWriter(memWriter));
            description = memWriter.toString();
        }
    }

    /**
     * Read-only model over the shared entry list, reporting nRows rows and always two columns.
     */
    protected class WmiErrorLogModel extends AbstractTableModel{

        private final static int FIXED_COLUMN_COUNT = 2;

        public WmiErrorLogModel(){
        }

        public int getRowCount(){
            return nRows;
        }

        public int getColumnCount(){
            return FIXED_COLUMN_COUNT;
        }

        public Object getValueAt(int row, int column){
            String rtn = null;

            // Padding rows past the last entry, and any column other than the two handled ones,
            // yield null, which draws as an empty cell.
            if ((row) < logData.size()) {
                WmiLogData entry = (WmiLogData) logData.get(row);

                if (entry != null){
                    switch (column){
                        case TIMESTAMP : {
                            rtn = entry.time;
                            break;
                        }
                        case EXCEPTION : {
                            rtn = entry.exception;
                            break;
                        }
                    }
                }
            }

            return rtn;
        }

        public String getColumnName(int col){
            // Returns the header of whichever table column maps to this model index; only if none
            // does is the superclass's default name used.
            for (int i = 0; i < exceptionList.getColumnCount(); i++) {
                TableColumn column = exceptionList.getColumnModel().getColumn(i);
                if (column.getModelIndex() == col) {
                    return String.valueOf(column.getHeaderValue());
                }
            }
            return super.getColumnName(col);
        }

        private final static int TIMESTAMP = 0;
        private final static int EXCEPTION = 1;
    }

    protected class WmiExceptionListTable extends JTable{

        /**
         * Every selection change, by user or by logPopup, also rewrites the text area: the entry's
         * stack trace, or empty text for a padding row.
         */
        public void changeSelection(int row, int column, boolean toggle, boolean extend) {
            super.changeSelection(row, column, toggle, extend);
            WmiLogData entry = null;
            if (row < logData.size()) {
                entry = (WmiLogData) logData.get(row);

            }
            if (entry != null){
                exceptionDescription.setText(entry.description);
            } else {
                exceptionDescription.setText("");
            }
        }
    }
}
