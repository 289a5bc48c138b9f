/*
 * Checks class persistence through persistClassDefinition. That method takes a ClassConf built
 * from a ClassDTO, plus a flag that says whether to grant the instructor's role. Each test builds
 * fresh users with createProfile and uniquely named classes, then saves them. Some tests change
 * the DTO held by the same ClassConf and save again. Results are read back through lookups by id,
 * name, parent and deleted state, and through the user-roles service.
 */
package com.tallezo.mapleta.persistence.service.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.ClassConf;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Classes through the class service, saved as SystemConf saves them (persistClassDefinition).
 */
public class ClassesServiceTest {

    private final IClassesServiceProvider classes = ServiceFactory.classesService();
    private final IUserRolesInClassesServiceProvider roles = ServiceFactory.userRolesInClassesService();

    @Test
    public void createdClassGetsAnIdAndItsInstructorAsMember() throws Exception {
        UserDTO instructor = newUser();
        // With the grant flag true, the instructor must show up through the roles service.
        ClassDTO cls = persist(newClass(instructor, null), true);

        // The cid is filled in on the same DTO during the save.
        assertTrue(cls.getCid() > 0);
        assertEquals(cls.getName(), classes.findByID(cls.getCid()).getName());
        assertEquals(cls.getCid(), classes.findClassByName(cls.getName()).getCid());
        assertEquals(instructor.getId(), roles.findInstructor(cls.getCid()).getUserId());
    }

    @Test
    public void newInstructorReplacesThePreviousOne() throws Exception {
        UserDTO first = newUser();
        UserDTO second = newUser();
        // Keeping this ClassConf lets the second persist see the changed DTO and update the same
        // class, instead of creating a new one.
        ClassConf conf = ClassConf.getClassConf(newClass(first, null));
        classes.persistClassDefinition(conf, true);
        ClassDTO cls = conf.getClassDTO();

        cls.setInstructor(second);
        // The second save replaces the instructor. The first user must lose the instructor role
        // and also any membership in the class.
        classes.persistClassDefinition(conf, true);

        assertEquals(second.getId(), roles.findInstructor(cls.getCid()).getUserId());
        assertNull(roles.findUserInClass(cls.getCid(), first.getId()));
    }

    @Test
    public void childrenAreFoundUnderTheirParentOnly() throws Exception {
        // The flag is false here because the parent and child checks need no role rows.
        ClassDTO root = persist(newClass(newUser(), null), false);
        ClassDTO child = persist(newClass(newUser(), root), false);

        List<ClassDTO> children = classes.findChildren(root.getCid());
        assertEquals(1, children.size());
        assertEquals(child.getCid(), children.get(0).getCid());
        // getParentId returns a Long, so the primitive cid is boxed before comparing.
        assertEquals(Long.valueOf(root.getCid()), classes.findByID(child.getCid()).getParentId());
        assertTrue(classes.hasChildren(root.getCid()));
        assertFalse(classes.hasChildren(child.getCid()));
    }

    @Test
    public void flaggedClassLeavesTheActiveList() throws Exception {
        ClassConf conf = ClassConf.getClassConf(newClass(newUser(), null));
        classes.persistClassDefinition(conf, false);
        ClassDTO cls = conf.getClassDTO();
        // The deleted flag reaches the database through a plain re-save of the same conf.
        cls.setDeleted(true);
        classes.persistClassDefinition(conf, false);

        assertTrue(classes.findByID(cls.getCid()).isDeleted());
        assertFalse(containsClass(classes.findActive(), cls));
        assertTrue(containsClass(classes.findDeleted(), cls));
    }

    /**
     * Matches by cid, because the listed DTOs are separate objects from the one held by the test.
     */
    private static boolean containsClass(List<ClassDTO> list, ClassDTO cls) {
        for (ClassDTO c : list) {
            if (c.getCid() == cls.getCid()) {
                return true;
            }
        }
        return false;
    }

    /** Saves a new class as SystemConf does. */
    private ClassDTO persist(ClassDTO cls, boolean grantInstructor) throws Exception {
        classes.persistClassDefinition(ClassConf.getClassConf(cls), grantInstructor);
        return cls;
    }

    /** A new visible class with a unique name. */
    static ClassDTO newClass(UserDTO instructor, ClassDTO parent) {
        ClassDTO cls = new ClassDTO();
        cls.setName("class-" + UUID.randomUUID());
        cls.setCreationDate(new Date());
        cls.setLastmodified(new Date());
        cls.setVisible(true);
        cls.setInstructor(instructor);
        cls.setParent(parent);
        return cls;
    }

    private static UserDTO newUser() throws Exception {
        String name = "u" + UUID.randomUUID();
        UserDTO user = new UserDTO();
        user.setUid(name);
        user.setEmail(name + "@localhost");
        user.setStudentID(name);
        user.setUserPassword("pw");
        // Returns the stored profile, whose id the role checks compare against.
        return ServiceFactory.profileService().createProfile(user);
    }
}
