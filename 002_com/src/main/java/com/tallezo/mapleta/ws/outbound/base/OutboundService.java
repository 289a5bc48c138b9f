/*
 * Sends signed requests as XML over HTTP POST and turns the classic gradebook's grade map into
 * per-assignment grade elements. pushGrades walks the map once. For each assignment it builds a
 * GradeBookElement, from the first cell or from the assignment settings, and adds one GradeElement
 * per cell through getGradeFromCell. The elements go, in map order, to the two-argument pushGrades
 * overload. postMapleTAXmlData is the protected transport: it stamps and signs the request, posts
 * it, and parses the answer with the same XStream.
 */
package com.tallezo.mapleta.ws.outbound.base;

import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.tiles.PopulateTableDisplay;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.ws.base.request.Request;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;
import com.tallezo.mapleta.ws.outbound.element.GradeElement;
import com.tallezo.mapleta.ws.outbound.response.OutboundStatusResponse;
import com.tallezo.mapleta.ws.util.WsUtils;
import com.thoughtworks.xstream.XStream;

import gateway.Assignment;
import gateway.ClassConf;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the outbound services: sends a signed request as XML and reads the receiver's answer.
 */
public abstract class OutboundService implements IOutboundService {

    // key offset of external assignments in the classic gradebook's grade map
    private static final long EXTERNAL_ASSIGNMENT_ID_SHIFT = 1000000;
    // milliseconds to wait for the receiver to connect and to answer
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Signs the request with the current time, posts it as XML written by xstream to url and
     * reads the receiver's XML answer with the same xstream.
     *
     * @throws IOException if the receiver cannot be reached, answers with an HTTP error or with
     *         no status
     * @throws WsException if the request cannot be signed
     */
    protected OutboundStatusResponse postMapleTAXmlData(URL url, XStream xstream, Request request)
            throws IOException, WsException {
        // The timestamp must be set before the signature, because the signature is computed from
        // it; each send restamps and re-signs the request.
        request.setTimestamp(Long.valueOf(System.currentTimeMillis()));
        request.setSignature(WsUtils.getSignature(request.getTimestamp()));
        // The body is turned into bytes up front so its length is known for fixed-length streaming
        // below.
        byte[] body = xstream.toXML(request).getBytes("UTF-8");

        // The url must be http or https, since the cast fails for any other kind of connection.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // The outer finally disconnects on every path, including the IOExceptions thrown below for
        // a bad status or a missing status.
        try {
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // Sets Content-Length to body.length and streams without buffering; exactly that many
            // bytes must then be written.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing the stream finishes the request body, which must happen before the
                // response code is read.
                out.close();
            }

            // Only 200 counts as success; any other code, even another 2xx such as 204, becomes an
            // IOException.
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + con.getResponseMessage() + " from " + url);
            }
            // The answer is read as UTF-8 whatever charset the receiver declares.
            InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8");
            try {
                // The xstream must map the answer's root element to OutboundStatusResponse, or
                // this cast fails.
                OutboundStatusResponse response = (OutboundStatusResponse) xstream.fromXML(in);
                // Catches an empty answer and an answer that carries no status element.
                if (response == null || response.getStatus() == null) {
                    throw new IOException("No status in the answer from " + url);
                }
                return response;
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Builds an element per assignment from the classic gradebook's cells and pushes them with
     * pushGrades(ClassConf, Map). An assignment without cells is sent without grades; an external
     * one without cells is left out, since only its cells name it.
     */
    public OutboundStatusResponse pushGrades(ClassConf cc, HashMap<Long, ArrayList<DataWrapper>> gradeMap) {
        // Keeps gradeMap's iteration order and its keys, so the elements are pushed in the order
        // the map yields them.
        Map<Long, GradeBookElement> elements = new LinkedHashMap<Long, GradeBookElement>();
        for (Map.Entry<Long, ArrayList<DataWrapper>> entry : gradeMap.entrySet()) {
            GradeBookElement element = null;
            List<DataWrapper> cells = entry.getValue();
            // The first cell's type decides the element kind for the whole assignment, so every
            // cell of one entry must be of the same kind.
            if (!cells.isEmpty()) {
                DataWrapper first = cells.get(0);
                if (first instanceof PopulateTableDisplay.ExternalTestRecordWrapper) {
                    PopulateTableDisplay.ExternalTestRecordWrapper external = (PopulateTableDisplay.ExternalTestRecordWrapper) first;
                    element = getElementFromExternalAssignment(cc, external.getAssignment(), external.getPassingScore());
                } else {
                    element = getElementFromTestRecord(cc, getAssignment(first));
                }
            } else if (entry.getKey().longValue() < EXTERNAL_ASSIGNMENT_ID_SHIFT) {
                Assignment assignment = cc.getAssignmentByContentId(entry.getKey().longValue());
                if (assignment != null) {
                    element = getElementFromTestRecord(cc, assignment);
                }
            }
            // Assignments that got no element (an external one with no cells, or an unknown
            // content id) are left out of the push entirely.
            if (element == null) {
                continue;
            }
            // An empty cell list adds nothing, so the element is sent with no grades.
            for (DataWrapper cell : cells) {
                element.addElement(getGradeFromCell(cell));
            }
            elements.put(entry.getKey(), element);
        }
        return pushGrades(cc, elements);
    }

    /**
     * The cell must be a TestRecordWrapper or a ProjectionDataWrapper; any other DataWrapper fails
     * the cast.
     */
    private Assignment getAssignment(DataWrapper cell) {
        if (cell instanceof PopulateTableDisplay.TestRecordWrapper) {
            return ((PopulateTableDisplay.TestRecordWrapper) cell).getAssignment();
        }
        return ((PopulateTableDisplay.ProjectionDataWrapper) cell).getAssignment();
    }

    /**
     * The element id is the assignment class id, not the content id that keys gradeMap.
     */
    protected GradeBookElement getElementFromTestRecord(ClassConf cc, Assignment assignment) {
        GradeBookElement element = new GradeBookElement();
        
        element.setId(assignment.getAssignmentClassId());
        element.setClassId(cc.getClassId());
        element.setName(assignment.getName());
        element.setMode(assignment.getMode().getModeOrdinal());
        element.setModeDescription(assignment.getMode().getModeDescription());
        element.setPassingScore(assignment.getPassingScore());
        element.setTotalPoints(assignment.getTotal());
        element.setWeight(assignment.getWeighting());
        element.setTimeLimit(assignment.getTimeLimit());
        // Policy carries the assignment's restrictions in the form getRestrictionStringForWS
        // produces for web services.
        element.setPolicy(assignment.getRestrictionStringForWS()); 
        
        Date d = assignment.getStart();
        // Start and end are sent only when set, as epoch milliseconds.
        if(d != null) element.setStart(d.getTime());
        
        d = assignment.getEnd();
        if(d != null) element.setEnd(d.getTime());

        return element;
    }

    /**
     * External assignments carry no time limit, policy or dates, so those fields keep their
     * defaults: timeLimit 0, and start and end null.
     */
    private GradeBookElement getElementFromExternalAssignment(ClassConf cc, ExternalAssignmentDTO assignment, int passingScore) {
        GradeBookElement element = new GradeBookElement();
        element.setId(assignment.getId());
        element.setClassId(cc.getClassId());
        element.setName(assignment.getName());
        element.setMode(Assignment.Mode.UNSET.getModeOrdinal());
        element.setModeDescription("External Assignment");
        element.setPassingScore(passingScore);
        element.setTotalPoints(assignment.getTotalPoints());
        element.setWeight(assignment.getWeighting());
        return element;
    }

    /**
     * The date graded defaults to the cell's end; test records use their last action instead.
     */
    private GradeElement getGradeFromCell(DataWrapper cell) {
        GradeElement grade = new GradeElement();
        grade.setScore(Double.valueOf(cell.getScore()));
        Date graded = cell.getEnd();
        if (cell instanceof PopulateTableDisplay.TestRecordWrapper) {
            PopulateTableDisplay.TestRecordWrapper record = (PopulateTableDisplay.TestRecordWrapper) cell;
            grade.setUserLogin(record.getLogin());
            grade.setExternalData(record.getExternalData());
            // This replaces the end even when the last action is null, and then no date is sent.
            graded = record.getLastAction();
        } else if (cell instanceof PopulateTableDisplay.ExternalTestRecordWrapper) {
            PopulateTableDisplay.ExternalTestRecordWrapper record = (PopulateTableDisplay.ExternalTestRecordWrapper) cell;
            grade.setUserLogin(record.getLogin());
            grade.setExternalData(record.getExternalData());
        } else {
            // Any cell that is neither a test record nor an external one must be a
            // ProjectionDataWrapper, or the cast fails.
            PopulateTableDisplay.ProjectionDataWrapper record = (PopulateTableDisplay.ProjectionDataWrapper) cell;
            grade.setUserLogin(record.getLogin());
            grade.setExternalData(record.getExternalData());
        }
        // A null date leaves dateGraded null, so the grade goes out without a date.
        if (graded != null) {
            grade.setDateGraded(graded.getTime());
        }
        return grade;
    }
}
