/*
 * Checks assignment storage and placement within a class, against a live database. Each test
 * creates a fresh class through the class service and saves assignments into it. Each assignment
 * is then placed at an order position by saving an AssignmentClassDTO. The tests depend on save
 * filling in the generated ids that they later look up. One test replays moving an assignment as
 * nested transactions of order shifts. Another checks that an assignment's uid ends in "-" plus
 * its class id, and that updateUid rewrites the uid when the class changes.
 */
package com.tallezo.mapleta.persistence.service.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Assignments and their places in a class, through the assignment and assignment-class services.
 */
public class AssignmentServiceTest {

    private final IAssignmentServiceProvider assignments = ServiceFactory.assignmentService();
    private final IAssignmentClassServiceProvider assignmentClasses = ServiceFactory.assignmentClassService();

    @Test
    public void savedAssignmentIsPlacedInItsClass() throws Exception {
        long classId = newClassId();
        AssignmentDTO asgn = newAssignment(classId);
        // Order position 0 is the first slot of the new class.
        AssignmentClassDTO place = place(asgn, 0);

        assertEquals(asgn.getName(), assignments.findById(asgn.getId()).getName());
        assertEquals(place.getId(), assignmentClasses.findByClassAndAssignmentId(classId, asgn.getId()).getId());
        // getCountByClassId returns an Integer, so the expected value is boxed the same way.
        assertEquals(Integer.valueOf(1), assignmentClasses.getCountByClassId(classId));
    }

    @Test
    public void movingAnAssignmentShiftsTheOthers() throws Exception {
        long classId = newClassId();
        AssignmentClassDTO[] places = new AssignmentClassDTO[5];
        // Places the five assignments at orders 0 to 4 in the order they were created.
        for (int i = 0; i < places.length; i++) {
            places[i] = place(newAssignment(classId), i);
        }

        // ClassConf.moveAssignment(1, 3): each shift in its own transaction inside the move's
        ServiceFactory.beginTransaction();
        // The first shift gets its own inner level, and its commit must not end the outer
        // transaction opened just above.
        ServiceFactory.beginTransaction();
        assignmentClasses.switchOrderIdUp(classId, 2L);
        ServiceFactory.commitTransaction();
        ServiceFactory.beginTransaction();
        // After both shifts, places 2 and 3 are expected to have moved up one slot each, to orders
        // 1 and 2, which frees order 3.
        assignmentClasses.switchOrderIdDown(classId, 3L);
        ServiceFactory.commitTransaction();
        // This update runs only in the outer transaction, and the outer commit on the next line
        // writes it together with the shifts.
        assignmentClasses.updateOrderId(places[1].getId(), 3L);
        ServiceFactory.commitTransaction();

        // The list is expected in ascending orderId. Orders 0 to 4 must belong to places 0, 2, 3,
        // 1 and 4, with no gaps.
        List<AssignmentClassDTO> order = assignmentClasses.findByClassId(classId);
        long[] expected = {places[0].getId(), places[2].getId(), places[3].getId(), places[1].getId(), places[4].getId()};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], order.get(i).getId());
            assertEquals(i, order.get(i).getOrderId());
        }
    }

    @Test
    public void uidFollowsTheClassAndFindsTheAssignment() throws Exception {
        long classId = newClassId();
        AssignmentDTO asgn = newAssignment(classId);
        // save sets the uid, and the uid carries the class id as its suffix.
        assertTrue(asgn.getUid().endsWith("-" + classId));
        assertEquals(Long.valueOf(asgn.getId()), assignments.getAssignmentIdByUidInClass(asgn, classId));
        // the suffix is in place: nothing to write
        assertFalse(assignments.updateUid(asgn));

        long otherClassId = newClassId();
        // Only the DTO's class changes. The stored uid still ends in the old class id, so
        // updateUid must report that it wrote something.
        asgn.setClassId(otherClassId);
        assertTrue(assignments.updateUid(asgn));
        assertEquals(asgn.getUid(), assignments.getUidByAssignmentId(asgn.getId()));
        assertTrue(asgn.getUid().endsWith("-" + otherClassId));
        assertEquals(Long.valueOf(asgn.getId()), assignments.getAssignmentIdByUidInClass(asgn, otherClassId));
        // A lookup under the old class finds nothing and returns 0 rather than null.
        assertEquals(Long.valueOf(0), assignments.getAssignmentIdByUidInClass(asgn, classId));
    }

    /**
     * Returns the DTO it saved, which now holds the id and uid that save filled in.
     */
    private AssignmentDTO newAssignment(long classId) throws Exception {
        AssignmentDTO asgn = new AssignmentDTO();
        asgn.setClassId(classId);
        asgn.setName("asgn-" + UUID.randomUUID());
        asgn.setWeighting(1.0);
        asgn.setTotalPoints(10.0);
        asgn.setLastModified(new Date());
        assignments.save(asgn);
        return asgn;
    }

    /**
     * Copies the class, id and name from the assignment. The place's order position comes from
     * orderId.
     */
    private AssignmentClassDTO place(AssignmentDTO asgn, long orderId) throws Exception {
        AssignmentClassDTO place = new AssignmentClassDTO();
        place.setClassId(asgn.getClassId());
        place.setAssignmentId(asgn.getId());
        place.setName(asgn.getName());
        place.setOrderId(orderId);
        place.setWeighting(1.0);
        place.setTotalpoints(10.0);
        place.setLastModified(new Date());
        assignmentClasses.save(place);
        return place;
    }

    /**
     * persistClassDTO is expected to fill in the cid on the DTO it is given.
     */
    private static long newClassId() throws Exception {
        ClassDTO cls = new ClassDTO();
        cls.setName("class-" + UUID.randomUUID());
        cls.setCreationDate(new Date());
        cls.setVisible(true);
        ServiceFactory.classesService().persistClassDTO(cls);
        return cls.getCid();
    }
}
