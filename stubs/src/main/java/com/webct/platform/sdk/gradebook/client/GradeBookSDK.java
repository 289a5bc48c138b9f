package com.webct.platform.sdk.gradebook.client;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.context.gen.SubjectVO;
import com.webct.platform.sdk.gradebook.MemberAttrValueVO;
import com.webct.platform.sdk.gradebook.SectionColumnVO;
import com.webct.platform.sdk.gradebook.exceptions.MemberGradeBookException;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import stubs.webct.VistaStore;

/**
 * Stand-in for the WebCT Vista SDK's gradebook client (outside code that cannot be had): reads
 * and writes the section gradebooks of stubs.webct.VistaStore instead of the server at the given
 * address. Every call needs a session of ContextSDK that is logged in to the section.
 */
public class GradeBookSDK {

    private final URL url;

    public GradeBookSDK(URL url) {
        this.url = url;
    }

    /**
     * @return the member ids of the section's students, in ascending order
     */
    public long[] getSectionStudentIDs(SessionVO session, long learningContextId) throws RemoteException {
        Properties section = open(session, learningContextId);
        TreeSet<Long> ids = new TreeSet<Long>();
        for (String key : section.stringPropertyNames()) {
            if (key.startsWith("member.") && key.indexOf('.', 7) < 0) {
                ids.add(Long.valueOf(key.substring(7)));
            }
        }
        long[] result = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            result[i++] = id.longValue();
        }
        return result;
    }

    /**
     * @return the students with the member ids, in the same order
     */
    public SubjectVO[] getMemberDescriptions(SessionVO session, long[] memberIds) throws RemoteException {
        Properties section = open(session, session.getLearningContextId());
        SubjectVO[] result = new SubjectVO[memberIds.length];
        for (int i = 0; i < memberIds.length; i++) {
            String key = "member." + memberIds[i];
            if (section.getProperty(key) == null) {
                throw new RemoteException("No member " + memberIds[i] + " in section " + session.getLearningContextId());
            }
            SubjectVO subject = new SubjectVO();
            subject.setWebctID(section.getProperty(key));
            subject.setFirstName(section.getProperty(key + ".first"));
            subject.setLastName(section.getProperty(key + ".last"));
            subject.setPersonID(String.valueOf(memberIds[i]));
            subject.setRemoteUserID(section.getProperty(key));
            result[i] = subject;
        }
        return result;
    }

    /**
     * @return the section's columns of the type (GradeBookSDKUtils.NUMERIC_COLUMN for numeric)
     */
    public SectionColumnVO[] getSectionColumns(SessionVO session, long learningContextId, int type)
            throws RemoteException {
        Properties section = open(session, learningContextId);
        List<SectionColumnVO> columns = new ArrayList<SectionColumnVO>();
        for (long id : columnIds(section)) {
            String key = "column." + id;
            if (Integer.parseInt(section.getProperty(key + ".type", "0")) == type) {
                SectionColumnVO column = new SectionColumnVO();
                column.setId(id);
                column.setType(type);
                column.setLabel(section.getProperty(key + ".label"));
                column.setMaxValue(Double.parseDouble(section.getProperty(key + ".max", "0")));
                column.setDecimalScale(Integer.parseInt(section.getProperty(key + ".scale", "0")));
                column.setGradeColumn(Boolean.valueOf(section.getProperty(key + ".grade")).booleanValue());
                columns.add(column);
            }
        }
        return columns.toArray(new SectionColumnVO[columns.size()]);
    }

    /**
     * Adds the column to the section's gradebook under the next free id.
     */
    public void createColumn(SessionVO session, long learningContextId, SectionColumnVO column)
            throws RemoteException, MemberGradeBookException {
        if (column.getLabel() == null || column.getLabel().length() == 0) {
            throw new MemberGradeBookException("A column needs a label");
        }
        synchronized (VistaStore.LOCK) {
            Properties section = open(session, learningContextId);
            long id = 1;
            for (long existing : columnIds(section)) {
                id = Math.max(id, existing + 1);
            }
            String key = "column." + id;
            section.setProperty(key + ".label", column.getLabel());
            section.setProperty(key + ".type", String.valueOf(column.getType()));
            section.setProperty(key + ".max", String.valueOf(column.getMaxValue()));
            section.setProperty(key + ".scale", String.valueOf(column.getDecimalScale()));
            section.setProperty(key + ".grade", String.valueOf(column.isGradeColumn()));
            save(section, learningContextId);
            column.setId(id);
        }
    }

    public void setMemberValue(SessionVO session, long learningContextId, MemberAttrValueVO value)
            throws RemoteException, MemberGradeBookException {
        setMemberValues(session, learningContextId, new MemberAttrValueVO[] { value });
    }

    /**
     * Stores the values; none is stored if one names an unknown column or member, or is no
     * number. A blank value clears the cell.
     */
    public void setMemberValues(SessionVO session, long learningContextId, MemberAttrValueVO[] values)
            throws RemoteException, MemberGradeBookException {
        synchronized (VistaStore.LOCK) {
            Properties section = open(session, learningContextId);
            for (MemberAttrValueVO v : values) {
                checkColumn(section, v.getSectionColumnId());
                if (section.getProperty("member." + v.getMemberId()) == null) {
                    throw new MemberGradeBookException("No member " + v.getMemberId() + " in section " + learningContextId);
                }
                String key = "value." + v.getSectionColumnId() + "." + v.getMemberId();
                String text = (v.getValue() == null) ? "" : v.getValue().trim();
                if (text.length() == 0) {
                    section.remove(key);
                    continue;
                }
                try {
                    Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    throw new MemberGradeBookException("Not a number: " + text);
                }
                section.setProperty(key, text);
            }
            save(section, learningContextId);
        }
    }

    public void setColumnLabel(SessionVO session, long learningContextId, long columnId, String label)
            throws RemoteException, MemberGradeBookException {
        synchronized (VistaStore.LOCK) {
            Properties section = open(session, learningContextId);
            checkColumn(section, columnId);
            section.setProperty("column." + columnId + ".label", label);
            save(section, learningContextId);
        }
    }

    public void setColumnMaxValue(SessionVO session, long learningContextId, long columnId, double maxValue)
            throws RemoteException, MemberGradeBookException {
        synchronized (VistaStore.LOCK) {
            Properties section = open(session, learningContextId);
            checkColumn(section, columnId);
            section.setProperty("column." + columnId + ".max", String.valueOf(maxValue));
            save(section, learningContextId);
        }
    }

    private Properties open(SessionVO session, long learningContextId) throws RemoteException {
        if (session == null || !session.isValid() || session.getLearningContextId() != learningContextId) {
            throw new RemoteException("No session at " + url + " for section " + learningContextId);
        }
        try {
            return VistaStore.load(learningContextId);
        } catch (IOException e) {
            throw new RemoteException("Cannot read section " + learningContextId, e);
        }
    }

    private void save(Properties section, long learningContextId) throws RemoteException {
        try {
            VistaStore.save(learningContextId, section);
        } catch (IOException e) {
            throw new RemoteException("Cannot write section " + learningContextId, e);
        }
    }

    private static void checkColumn(Properties section, long columnId) throws MemberGradeBookException {
        if (section.getProperty("column." + columnId + ".label") == null) {
            throw new MemberGradeBookException("No column " + columnId);
        }
    }

    private static TreeSet<Long> columnIds(Properties section) {
        TreeSet<Long> ids = new TreeSet<Long>();
        for (String key : section.stringPropertyNames()) {
            if (key.startsWith("column.") && key.endsWith(".label")) {
                ids.add(Long.valueOf(key.substring(7, key.length() - 6)));
            }
        }
        return ids;
    }
}
