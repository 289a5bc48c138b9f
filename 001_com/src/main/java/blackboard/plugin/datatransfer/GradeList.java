/*
 * Holds the grades sent to a Blackboard course as an ordered list of line items; Gradebook fills
 * one and serialises it with XStream under the aliases gradeList and lineItem, so the field names
 * below become XML element names.
 */
package blackboard.plugin.datatransfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The grades sent to a Blackboard course: one line item per student and assignment.
 */
public class GradeList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One grade: the student's login, the assignment's title, type, points possible and weight,
     * the score as text and the time of the attempt.
     */
    public static class LineItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String login;
        private String title;
        private String type;
        /**
         * Gradebook sends 0 here when the assignment has no total.
         */
        private float pointsPossible;
        /**
         * Gradebook truncates the assignment's weighting to an int, so 2.7 arrives as 2.
         */
        private int weight;
        /**
         * Kept as text, so the XML carries the score exactly as Gradebook wrote it, e.g. "7.5".
         */
        private String score;
        private Date time;

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getPointsPossible() {
            return pointsPossible;
        }

        public void setPointsPossible(float pointsPossible) {
            this.pointsPossible = pointsPossible;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public Date getTime() {
            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }
    }

    /**
     * Items keep the order they were added in, duplicates included; get throws
     * IndexOutOfBoundsException for an index outside 0 to size() - 1.
     */
    private List<LineItem> lineItems = new ArrayList<LineItem>();

    public void addLineItem(LineItem item) {
        lineItems.add(item);
    }

    public LineItem get(int i) {
        return lineItems.get(i);
    }

    public int size() {
        return lineItems.size();
    }
}
