package com.tallezo.mapleta.gbk.questionDetails.gradeTable;

import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionDetail;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;
import com.tallezo.mapleta.session.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A question table with one line per user, holding for each question the user answered the
 * answer that comes first in the query order (the best, the last or the first attempt); the
 * other attempts at that question are only counted.
 */
public class BestQuestionTable extends QuestionTable {

    public BestQuestionTable(int numberOfRows) {
        super(numberOfRows);
    }

    /**
     * Reads the rows of getQuestionDetails: question id, record id, question index, grade,
     * weighting, searchable response, serialized response and version, comment, record start,
     * duration, active and score, class id and name, the user, and the assignment id. The rows
     * are already limited by the clause to what the role may see.
     */
    public void parseRecords(List<Object[]> records, Role userRole) throws Exception {
        // the detail shown for each user and question index
        Map<String, QuestionDetail> shown = new HashMap<String, QuestionDetail>();
        for (Object[] record : records) {
            UserData user = new UserData(new Object[] { record[15], record[16], record[17], record[18], record[19],
                    record[20], record[21] });
            int position = ((Number) record[2]).intValue();
            String key = user.getUserId() + ":" + position;
            QuestionDetail detail = shown.get(key);
            if (detail != null) {
                detail.setAttempts(detail.getAttempts() + 1);
                continue;
            }

            detail = new QuestionDetail();
            Float grade = record[3] == null ? null : Float.valueOf(((Number) record[3]).floatValue());
            Double weighting = record[4] == null ? 1.0 : ((Number) record[4]).doubleValue();
            String response = (String) record[5];
            detail.setResponse(response == null ? "" : response);
            detail.setSearchableResponse(response == null ? "" : response);
            detail.setComment((String) record[8]);
            detail.setGrade(grade);
            detail.setWeightedGrade(new Grade(0, grade == null ? null : grade * weighting.floatValue(), weighting));
            detail.setPosition(position);
            detail.setTrId((Integer) record[1]);
            detail.setUserId(user.getUserId());
            detail.setAssignmentId((Integer) record[22]);
            Date start = (Date) record[9];
            Long duration = record[10] == null ? null : Long.valueOf(((Number) record[10]).longValue());
            boolean active = Boolean.TRUE.equals(record[11]);
            detail.setStart(start);
            detail.setDuration(duration);
            detail.setActive(active);
            if (!active && start != null && duration != null) {
                detail.setEnd(new Date(start.getTime() + duration.longValue()));
            }
            detail.setAttempts(1);
            detail.setClassName((String) record[14]);
            shown.put(key, detail);

            QuestionLine line = getQuestionLine(user.getUserId());
            if (line == null) {
                addQuestionLine(user.getUserId(), new QuestionLine(user, detail, (String) record[14]));
            } else {
                line.addQuestionDetail(detail);
            }
        }
    }
}
