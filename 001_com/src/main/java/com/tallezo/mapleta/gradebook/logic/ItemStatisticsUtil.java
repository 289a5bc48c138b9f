package com.tallezo.mapleta.gradebook.logic;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.question.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Item statistics over the answer-sheet items of graded test records: per question, the count of
 * answers, the average grade, the difficulty (p value: the share of fully correct answers), the
 * discrimination (d value: the average grade of the best 27% of the test takers, ranked by test
 * score, minus that of the worst 27%), the correct, partial and incorrect counts, and for
 * multiple-choice questions the count of each choice.
 * <p>
 * The rows are those of the gradebook's item statistics and item response queries: [user id,
 * assignment id, test record id, test score, test start, question group, question position,
 * grade (0 to 1)] and, for responses, the response text and question type after them.
 */
public class ItemStatisticsUtil {

    private static Log log = LogFactory.getLog(ItemStatisticsUtil.class);

    /** Marks the question types whose choices keep their order ("Non Permuting Multiple Choice"). */
    public static final String NON_PERMUTE = "Non Permuting";
    public static final String TRUE_FALSE = "True False";
    public static final String ESSAY = "Essay";

    /** Appended to the query's order: within a user, the best test record first. */
    public static final String ITEM_STATS_QUERY_ORDER_SCORE = ", t.score DESC";
    /** Appended to the query's order: within a user, the latest test record first. */
    public static final String ITEM_STATS_QUERY_ORDER_START = ", t.start DESC";

    private static final int USER_ID = 0;
    private static final int ASSIGNMENT_ID = 1;
    private static final int TR_ID = 2;
    private static final int TR_SCORE = 3;
    private static final int TR_START = 4;
    private static final int QU_GROUP = 5;
    private static final int QU_REF = 6;
    private static final int GRADE = 7;
    private static final int RESPONSE = 8;

    /** The share of test takers in each of the upper and lower groups of the d value. */
    private static final double DISCRIMINATION_GROUP = 0.27;

    /**
     * Names a question: an assignment, a question group in it and a question in the group, both
     * positions from 0.
     */
    public static class ISItemRef {
        private long assignmentId;
        private int quGroup;
        private int quRef;

        public ISItemRef(long assignmentId, int quGroup, int quRef) {
            this.assignmentId = assignmentId;
            this.quGroup = quGroup;
            this.quRef = quRef;
        }

        public long getAssignmentId() {
            return assignmentId;
        }

        public int getQuGroup() {
            return quGroup;
        }

        public int getQuRef() {
            return quRef;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ISItemRef)) {
                return false;
            }
            ISItemRef other = (ISItemRef) o;
            return assignmentId == other.assignmentId && quGroup == other.quGroup && quRef == other.quRef;
        }

        @Override
        public int hashCode() {
            return (int) (assignmentId ^ (assignmentId >>> 32)) * 31 * 31 + quGroup * 31 + quRef;
        }
    }

    /**
     * The score statistics of one question.
     */
    public static class ISDataBean {
        private double average;
        private double dValue;
        private double pValue;
        private int count;

        public double getAverage() {
            return average;
        }

        public double getDValue() {
            return dValue;
        }

        public double getPValue() {
            return pValue;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * The correct (full marks), partial and incorrect (no marks) answer counts of one question.
     */
    public static class IRDataBean {
        private int correct;
        private int partial;
        private int incorrect;

        public int getCorrect() {
            return correct;
        }

        public int getPartial() {
            return partial;
        }

        public int getIncorrect() {
            return incorrect;
        }
    }

    /**
     * Keeps the rows of the test records the result type counts. Type 0 (best) keeps, per user and
     * assignment, the record with the highest score (of equal scores the later one), type 2 (last)
     * the latest record; any other type (average, all attempts) keeps every row.
     */
    public static List<Object[]> extractRelevantData(int resultType, List<Object[]> data) {
        if (resultType != 0 && resultType != 2) {
            return data;
        }
        boolean best = (resultType == 0);
        Map<List<Long>, Object[]> chosen = new HashMap<List<Long>, Object[]>();
        for (Object[] row : data) {
            List<Long> key = Arrays.asList(longOf(row[USER_ID]), longOf(row[ASSIGNMENT_ID]));
            Object[] current = chosen.get(key);
            if (current == null || compareRecords(row, current, best) > 0) {
                chosen.put(key, row);
            }
        }
        Set<Long> recordIds = new HashSet<Long>();
        for (Object[] row : chosen.values()) {
            recordIds.add(longOf(row[TR_ID]));
        }
        List<Object[]> relevant = new ArrayList<Object[]>();
        for (Object[] row : data) {
            if (recordIds.contains(longOf(row[TR_ID]))) {
                relevant.add(row);
            }
        }
        return relevant;
    }

    /**
     * Orders the test records of two rows: by score then start when best, else by start then
     * record id.
     */
    private static int compareRecords(Object[] x, Object[] y, boolean best) {
        int rc = 0;
        if (best) {
            rc = Double.compare(doubleOf(x[TR_SCORE]), doubleOf(y[TR_SCORE]));
        }
        if (rc == 0) {
            rc = timeOf(x[TR_START]) < timeOf(y[TR_START]) ? -1 : (timeOf(x[TR_START]) > timeOf(y[TR_START]) ? 1 : 0);
        }
        if (rc == 0) {
            rc = longOf(x[TR_ID]).compareTo(longOf(y[TR_ID]));
        }
        return rc;
    }

    /**
     * @return the score statistics of each question that has rows
     */
    public static Map<ISItemRef, ISDataBean> computeItemStats(List<Object[]> data) {
        Map<ISItemRef, ISDataBean> stats = new HashMap<ISItemRef, ISDataBean>();
        for (Map.Entry<ISItemRef, List<Object[]>> item : groupByItem(data).entrySet()) {
            List<Object[]> rows = item.getValue();
            ISDataBean bean = new ISDataBean();
            bean.count = rows.size();
            double sum = 0;
            int correct = 0;
            for (Object[] row : rows) {
                double grade = doubleOf(row[GRADE]);
                sum += grade;
                if (isCorrect(grade)) {
                    correct++;
                }
            }
            bean.average = sum / rows.size();
            bean.pValue = (double) correct / rows.size();
            bean.dValue = discrimination(rows);
            stats.put(item.getKey(), bean);
        }
        return stats;
    }

    /**
     * The average grade of the upper group minus that of the lower group, the groups being the
     * best and worst 27% (at least one each) of the answers ranked by test score; 0 with fewer
     * than two answers.
     */
    private static double discrimination(List<Object[]> rows) {
        int n = rows.size();
        if (n < 2) {
            return 0;
        }
        List<Object[]> ranked = new ArrayList<Object[]>(rows);
        Collections.sort(ranked, new Comparator<Object[]>() {
            public int compare(Object[] x, Object[] y) {
                return Double.compare(doubleOf(x[TR_SCORE]), doubleOf(y[TR_SCORE]));
            }
        });
        int groupSize = Math.max(1, (int) Math.round(n * DISCRIMINATION_GROUP));
        double lower = 0;
        double upper = 0;
        for (int i = 0; i < groupSize; i++) {
            lower += doubleOf(ranked.get(i)[GRADE]);
            upper += doubleOf(ranked.get(n - 1 - i)[GRADE]);
        }
        return (upper - lower) / groupSize;
    }

    /**
     * @return the correct, partial and incorrect counts of each question that has rows
     */
    public static Map<ISItemRef, IRDataBean> computeItemResponseStats(List<Object[]> data) {
        Map<ISItemRef, IRDataBean> stats = new HashMap<ISItemRef, IRDataBean>();
        for (Map.Entry<ISItemRef, List<Object[]>> item : groupByItem(data).entrySet()) {
            IRDataBean bean = new IRDataBean();
            for (Object[] row : item.getValue()) {
                double grade = doubleOf(row[GRADE]);
                if (isCorrect(grade)) {
                    bean.correct++;
                } else if (grade <= 0) {
                    bean.incorrect++;
                } else {
                    bean.partial++;
                }
            }
            stats.put(item.getKey(), bean);
        }
        return stats;
    }

    /**
     * Counts the choices of the multiple-choice answers: entry i is the number of answers that
     * chose choice i + 1. An answer names its choices by number from 1 or by their text,
     * several of them separated by commas; the question's choices (through the class) set the
     * least length of the counts.
     */
    public static Map<ISItemRef, Integer[]> computeMCItemResponses(List<Object[]> responses, ClassConf cc) {
        Map<ISItemRef, Integer[]> counts = new HashMap<ISItemRef, Integer[]>();
        for (Map.Entry<ISItemRef, List<Object[]>> item : groupByItem(responses).entrySet()) {
            String[] choices = getChoices(cc, item.getKey());
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i = 0; i < choices.length; i++) {
                numbers.add(0);
            }
            for (Object[] row : item.getValue()) {
                String response = (row.length > RESPONSE && row[RESPONSE] != null) ? row[RESPONSE].toString() : "";
                for (String token : response.split(",")) {
                    int index = choiceIndex(token.trim(), choices);
                    if (index < 0) {
                        continue;
                    }
                    while (numbers.size() <= index) {
                        numbers.add(0);
                    }
                    numbers.set(index, numbers.get(index) + 1);
                }
            }
            counts.put(item.getKey(), numbers.toArray(new Integer[numbers.size()]));
        }
        return counts;
    }

    private static int choiceIndex(String token, String[] choices) {
        if (token.length() == 0) {
            return -1;
        }
        try {
            int number = Integer.parseInt(token);
            return (number >= 1) ? number - 1 : -1;
        } catch (NumberFormatException e) {
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] != null && choices[i].trim().equalsIgnoreCase(token)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * @return the choices of the question, or none when it cannot be found
     */
    private static String[] getChoices(ClassConf cc, ISItemRef ref) {
        try {
            Assignment asgn = cc.getAssignmentByContentId(ref.getAssignmentId());
            Question qu = asgn.getQuestionGroup(ref.getQuGroup()).get(ref.getQuRef()).getQuestion();
            if (!qu.isComplete()) {
                qu.initialize();
            }
            String[] choices = qu.getAnswer();
            return (choices == null) ? new String[0] : choices;
        } catch (Exception e) {
            log.debug("No choices for question " + ref.getQuGroup() + "." + ref.getQuRef(), e);
            return new String[0];
        }
    }

    /**
     * Groups the rows by question, keeping the order of the rows.
     */
    private static Map<ISItemRef, List<Object[]>> groupByItem(List<Object[]> data) {
        Map<ISItemRef, List<Object[]>> items = new LinkedHashMap<ISItemRef, List<Object[]>>();
        for (Object[] row : data) {
            ISItemRef ref = new ISItemRef(longOf(row[ASSIGNMENT_ID]), ((Number) row[QU_GROUP]).intValue(),
                    ((Number) row[QU_REF]).intValue());
            List<Object[]> rows = items.get(ref);
            if (rows == null) {
                rows = new ArrayList<Object[]>();
                items.put(ref, rows);
            }
            rows.add(row);
        }
        return items;
    }

    private static boolean isCorrect(double grade) {
        return grade >= 1.0 - 1e-9;
    }

    private static Long longOf(Object value) {
        return Long.valueOf(((Number) value).longValue());
    }

    /**
     * A null number (an ungraded item or score) counts as 0.
     */
    private static double doubleOf(Object value) {
        return (value == null) ? 0.0 : ((Number) value).doubleValue();
    }

    private static long timeOf(Object value) {
        return (value == null) ? 0L : ((Date) value).getTime();
    }
}
