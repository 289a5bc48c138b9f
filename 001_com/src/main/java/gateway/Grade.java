package gateway;

import com.tallezo.mapleta.application.MessageUtils;

import java.text.NumberFormat;

/**
 * The grade of an answer sheet: each question's grade (0 to 1) times its weighting, summed, out
 * of the sum of the weightings.
 */
public class Grade {

    private AnswerSheet sheet;
    private double score;
    private double total;

    private Grade(AnswerSheet sheet) {
        this.sheet = sheet;
        for (int i = 0; i < sheet.getSize(); i++) {
            score += sheet.getGrade(i) * sheet.getWeighting(i);
            total += sheet.getWeighting(i);
        }
    }

    /**
     * The grade of the sheet as it is graded now.
     */
    public static Grade getGrade(AnswerSheet sheet) {
        return new Grade(sheet);
    }

    public Double score() {
        return Double.valueOf(score);
    }

    public double getTotal() {
        return total;
    }

    /**
     * The score as a percentage of the total; 0 when the total is 0.
     */
    private double getPercent() {
        return (total == 0) ? 0 : 100 * score / total;
    }

    /**
     * One line, such as "7/10 (70%)".
     */
    public String summary() {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(score) + "/" + nf.format(total) + " (" + nf.format(getPercent()) + "%)";
    }

    /**
     * An HTML table with a row per question (its grade out of its weighting) and the total.
     */
    public String report() {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        StringBuilder sb = new StringBuilder();
        sb.append("<table class=\"grade\">\n");
        for (int i = 0; i < sheet.getSize(); i++) {
            sb.append("<tr><td>").append(MessageUtils.getMessage("Grade.Question")).append(" ").append(i + 1)
              .append("</td><td>").append(nf.format(sheet.getGrade(i) * sheet.getWeighting(i)))
              .append("/").append(nf.format(sheet.getWeighting(i))).append("</td></tr>\n");
        }
        sb.append("<tr><th>").append(MessageUtils.getMessage("Grade.Total")).append("</th><th>")
          .append(summary()).append("</th></tr>\n");
        sb.append("</table>\n");
        return sb.toString();
    }
}
