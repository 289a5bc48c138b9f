package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * Helpers shared by the tabs of the assignment editor: clearing the information-field search
 * kept in the session, and reading and writing the dates and numbers of the editor's text fields.
 */
public final class LogicUtils {

    /**
     * How the editor's date fields are written and read, e.g. "2024-09-30 17:00".
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    private LogicUtils() {
    }

    /**
     * Forgets the information fields found in the chosen question bank.
     */
    public static void cleanupInformationSearch(HttpSession session) {
        session.removeAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_FIELDS);
    }

    /**
     * Forgets the criteria of the information-field search so far.
     */
    public static void cleanupInformationSearchHistory(HttpSession session) {
        session.removeAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY);
    }

    /**
     * @return the date in DATE_PATTERN, or "" for null
     */
    public static String formatDate(Date date) {
        return (date == null) ? "" : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * @return the date of a field in DATE_PATTERN, or null for an empty field
     * @throws ParseException when the field holds something else
     */
    public static Date parseDate(String field) throws ParseException {
        if (isBlank(field)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setLenient(false);
        return format.parse(field.trim());
    }

    /**
     * @return the number in the field, or deflt for an empty field
     * @throws NumberFormatException when the field holds something else
     */
    public static int parseInt(String field, int deflt) {
        return isBlank(field) ? deflt : Integer.parseInt(field.trim());
    }

    /**
     * @return the number in the field, or null for an empty field
     * @throws NumberFormatException when the field holds something else
     */
    public static Double parseDouble(String field) {
        return isBlank(field) ? null : Double.valueOf(field.trim());
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
