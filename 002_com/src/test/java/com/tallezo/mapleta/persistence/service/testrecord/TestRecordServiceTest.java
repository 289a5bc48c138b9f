/*
 * Covers stored grades against a live database. Test records carry a score, an active flag and
 * opaque grade-property bytes. External assignments carry grades of their own. Each test makes a
 * fresh class so that counts and averages see only its own rows; assignment and user ids are often
 * plain numbers rather than stored rows. Queries take a TestRecordFilter built from a class plus
 * an optional user and state, and a TestRecordOrderSpec that lists sort keys. The tests fix how
 * scores are combined: best and average skip active attempts, and averaged rows are grouped per
 * user and assignment.
 */
package com.tallezo.mapleta.persistence.service.testrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Test records (the grades of taken assignments) and external grades, through the test-record,
 * external-assignment and external-test-record services.
 */
public class TestRecordServiceTest {

    private final ITestRecordServiceProvider records = ServiceFactory.testRecordService();
    private final IExternalAssignmentServiceProvider externalAssignments = ServiceFactory.externalAssignmentService();
    private final IExternalTestRecordServiceProvider externalRecords = ServiceFactory.externalTestRecordService();

    @Test
    public void savedRecordReadsBackWithItsGradeProperties() throws Exception {
        long classId = newClassId();
        // The record is for assignment 1 and user 2, with score 7.5, and it is inactive.
        TestRecordDTO record = record(classId, 1, 2, 7.5, false);
        // The grade-property bytes must come back unchanged after the round trip.
        record.setGradeProperties(new GradeProperties(new byte[] {1, 2, 3}));
        records.save(record);

        TestRecordDTO read = records.findByTheId(record.getId());
        assertEquals(7.5, read.getScore(), 0);
        assertFalse(read.isActive());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getGradeProperties().getBytes());
        // The arguments are class first, then assignment.
        assertTrue(records.existByClassAssignment(classId, 1));
    }

    @Test
    public void bestAndAverageCountFinishedAttemptsOnly() throws Exception {
        long classId = newClassId();
        // The same user and assignment get two finished attempts scoring 4 and 8, plus one active
        // attempt scoring 10.
        records.save(Arrays.asList(record(classId, 1, 2, 4, false), record(classId, 1, 2, 8, false),
                record(classId, 1, 2, 10, true)));

        // The arguments are class, user, assignment. The best score is 8 rather than 10 because
        // the active attempt is left out.
        assertEquals(8.0, records.getBestScore(classId, 2, 1), 0);
        // The average is (4 + 8) / 2 = 6, again without the active attempt.
        assertEquals(6.0, records.getAverageScore(classId, 2, 1), 0);
        // Here the assignment comes first and the class second, the reverse of the score queries.
        assertEquals(1, records.getActive(1, classId).size());
        assertEquals(1, records.getActiveCountByAssignment(1, classId));
        // User 3 has no records, so the result is null rather than 0.
        assertNull(records.getBestScore(classId, 3, 1));
    }

    @Test
    public void filterSelectsClassUserAndStateInOrder() throws Exception {
        long classId = newClassId();
        UserDTO user = newUser();
        long other = newUser().getId();
        // The user has inactive scores 9 and 3 and an active score 5. The other user has a single
        // inactive score 1.
        records.save(Arrays.asList(record(classId, 1, user.getId(), 9, false), record(classId, 1, user.getId(), 3, false),
                record(classId, 1, user.getId(), 5, true), record(classId, 1, other, 1, false)));

        TestRecordFilter filter = classFilter(classId);
        filter.add(user);
        // The user filter drops the other user's 1. INACTIVE drops the active 5. Sorting by score
        // ascending then gives 3 before 9.
        filter.add(TestRecordFilter.INACTIVE);
        List<TestRecordDTO> found = records.getTestRecords(filter, new TestRecordOrderSpec().addAsc(TestRecordOrderSpec.SCORE));

        assertEquals(2, found.size());
        assertEquals(3.0, found.get(0).getScore(), 0);
        assertEquals(9.0, found.get(1).getScore(), 0);
    }

    @Test
    public void averagedRecordsHaveOneRowPerUserAndAssignment() throws Exception {
        long classId = newClassId();
        long first = newUser().getId();
        long second = newUser().getId();
        // The second user has one score of 1. The first user has scores 9 and 3 for the same
        // assignment.
        records.save(Arrays.asList(record(classId, 1, second, 1, false), record(classId, 1, first, 9, false),
                record(classId, 1, first, 3, false)));

        // Sorted by ORDER and then USER, the rows are expected with the first user's row ahead of
        // the second's.
        List<Object[]> rows = records.getAveragedTestRecords(classFilter(classId),
                new TestRecordOrderSpec().addAsc(TestRecordOrderSpec.ORDER).addAsc(TestRecordOrderSpec.USER));

        // rows are (assignment, user, average, count), as the gradebook's AveragedDataExtractor reads them
        assertEquals(2, rows.size());
        assertEquals(first, ((UserDTO) rows.get(0)[1]).getId());
        assertEquals(1L, ((AssignmentDTO) rows.get(0)[0]).getId());
        // The first user's row averages (9 + 3) / 2 = 6.0 over a count of 2, and the count comes
        // back as a Long.
        assertArrayEquals(new Object[] {6.0, 2L}, Arrays.copyOfRange(rows.get(0), 2, 4));
        assertEquals(second, ((UserDTO) rows.get(1)[1]).getId());
        // The second user's row holds the single score 1.0 with a count of 1.
        assertArrayEquals(new Object[] {1.0, 1L}, Arrays.copyOfRange(rows.get(1), 2, 4));
    }

    @Test
    public void externalGradesAreAveragedPerExternalAssignment() throws Exception {
        long classId = newClassId();
        ExternalAssignmentDTO asgn = new ExternalAssignmentDTO();
        asgn.setClassId(classId);
        asgn.setName("ext-" + UUID.randomUUID());
        asgn.setTotalPoints(20.0);
        asgn.setLastModified(new Date());
        externalAssignments.save(asgn);

        // Users 2 and 3 get scores 10 and 20 on the same external assignment.
        externalRecords.save(Arrays.asList(external(asgn, 2, 10), external(asgn, 3, 20)));

        assertEquals(asgn.getId(), externalAssignments.findByClass(classId).get(0).getId());
        // The arguments are assignment, class, user, so this reads user 3's score of 20.
        assertEquals(20.0, externalRecords.getRecordByUserAssignment(asgn.getId(), classId, 3).getScore(), 0);
        List<IdScoreCountDTO> stats = externalRecords.getAverageScoreAndCount(classId);
        assertEquals(1, stats.size());
        assertEquals(Long.valueOf(asgn.getId()), stats.get(0).getId());
        // The average is (10 + 20) / 2 = 15 over a count of 2.
        assertEquals(15.0, stats.get(0).getScore(), 0);
        assertEquals(Integer.valueOf(2), stats.get(0).getCount());
        // User 4 has no external grade, so the result is null.
        assertNull(externalRecords.getRecordByUserAssignment(asgn.getId(), classId, 4));
    }

    /**
     * Builds an unsaved record that has a start date, for the tests to save alone or in a batch.
     */
    private static TestRecordDTO record(long classId, long assignmentId, long userId, double score, boolean active) {
        TestRecordDTO record = new TestRecordDTO();
        record.setClassId(classId);
        record.setAssignmentId(assignmentId);
        record.setUserId(userId);
        record.setScore(score);
        record.setActive(active);
        record.setStart(new Date());
        return record;
    }

    private static ExternalTestRecordDTO external(ExternalAssignmentDTO asgn, long userId, double score) {
        ExternalTestRecordDTO record = new ExternalTestRecordDTO();
        record.setAssignmentId(asgn.getId());
        record.setClassId(asgn.getClassId());
        record.setUserId(userId);
        record.setAddedById(1);
        record.setScore(score);
        record.setDate(new Date());
        return record;
    }

    /**
     * The filter needs only the class id, so a bare ClassDTO with just its cid set is enough.
     */
    private static TestRecordFilter classFilter(long classId) {
        ClassDTO cls = new ClassDTO();
        cls.setCid(classId);
        TestRecordFilter filter = new TestRecordFilter();
        filter.add(cls);
        return filter;
    }

    private static UserDTO newUser() throws Exception {
        String name = "u" + UUID.randomUUID();
        UserDTO user = new UserDTO();
        user.setUid(name);
        user.setUserPassword("pw");
        // createProfile returns the stored user, whose id the records and filters use.
        return ServiceFactory.profileService().createProfile(user);
    }

    private static long newClassId() throws Exception {
        ClassDTO cls = new ClassDTO();
        cls.setName("class-" + UUID.randomUUID());
        cls.setCreationDate(new Date());
        // persistClassDTO fills in the cid, which the tests then use to scope their records.
        ServiceFactory.classesService().persistClassDTO(cls);
        return cls.getCid();
    }
}
