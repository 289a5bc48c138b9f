/*
 * Covers the LTI persistence services against a live database. These store consumer key and secret
 * pairs, launch records with their outcome address, resource-link mappings, the last class a login
 * opened in a context, and mappings from LMS roles to internal role ids. Several tests save twice
 * under the same key and expect the second save to replace the first rather than add a row. The
 * role-mapping tests also read rows seeded in the database and rely on the unique lms_role column
 * to refuse duplicates.
 */
package com.tallezo.mapleta.persistence.service.lti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.util.Date;
import java.util.UUID;

import org.junit.Test;

/**
 * LTI consumer keys, launches, resource, last-class and role mappings, through the LTI services.
 */
public class LtiServiceTest {

    private final ILTIKeySecretServiceProvider keys = ServiceFactory.ltiKeySecretService();
    private final ILTIMappingServiceProvider mappings = ServiceFactory.ltiMappingService();
    private final ILTIRoleMappingServiceProvider roleMappings = ServiceFactory.ltiRoleMappingService();

    @Test
    public void consumerKeyIsStoredUpdatedAndDeleted() throws Exception {
        String key = "key-" + UUID.randomUUID();
        // The second constructor argument is the shared secret that is read back below.
        keys.save(new LTIKeySecretDTO(key, "first", "http://localhost/lms", new Date()));

        LTIKeySecretDTO stored = keys.findByConsumerKey(key);
        assertEquals("first", stored.getSharedSecret());
        stored.setSharedSecret("second");
        // Saving the DTO that was found updates its row, so the next lookup sees the new secret.
        keys.save(stored);
        assertEquals("second", keys.findByConsumerKey(key).getSharedSecret());

        keys.delete(stored);
        // After a delete, the lookup returns null rather than throwing.
        assertNull(keys.findByConsumerKey(key));
    }

    @Test
    public void resourceMappingIsStoredAndRepointed() throws Exception {
        String guid = "res-" + UUID.randomUUID();
        // Both saves use the same guid. The second one repoints class 11 to assignment 13 and sets
        // the flag that isClassHomeLaunch reads.
        mappings.save(new LTIMappingDTO(guid, 11, 12, false, false));
        mappings.save(new LTIMappingDTO(guid, 11, 13, true, false));

        LTIMappingDTO found = mappings.findByKey(guid);
        assertEquals(11, found.getClassId());
        assertEquals(13, found.getAssignmentId());
        assertTrue(found.isClassHomeLaunch());
    }

    @Test
    public void relaunchReplacesTheStoredOutcomeAddress() throws Exception {
        String key = "key-" + UUID.randomUUID();
        ILTILaunchServiceProvider launches = ServiceFactory.ltiLaunchService();
        // The two ids are passed as strings here, while findLaunch below takes them as numbers 21
        // and 22.
        launches.save(new LTILaunchDTO(key, "course", "link", "student", "21", "22", "sourced-1", "http://localhost/1"));
        launches.save(new LTILaunchDTO(key, "course", "link", "student", "21", "22", "sourced-2", "http://localhost/2"));

        // Both launches match this key, context, link, login and ids. Only the values from the
        // later save are expected back.
        LTILaunchDTO found = launches.findLaunch(key, "course", "link", "student", 21, 22);
        assertEquals("http://localhost/2", found.getResultUrl());
        assertEquals("sourced-2", found.getSourcedId());

        // Deleting by consumer key removes the launch that was saved under that key.
        launches.deleteByConsumerKey(key);
        assertNull(launches.findLaunch(key, "course", "link", "student", 21, 22));
    }

    @Test
    public void lastClassOfAUserInAContextIsTheLatestSaved() throws Exception {
        String context = "ctx-" + UUID.randomUUID();
        ILTILastClassMappingServiceProvider lastClasses = ServiceFactory.ltiLastClassMappingService();
        // The same context and login are saved with class 31 and then with class 32.
        lastClasses.save(new LTILastClassMappingDTO(context, 31, "student"));
        lastClasses.save(new LTILastClassMappingDTO(context, 32, "student"));

        assertEquals(32, lastClasses.findByContextGuidAndUserLogin(context, "student").getClassId());
        // A login with no saved row in the context gives null.
        assertNull(lastClasses.findByContextGuidAndUserLogin(context, "other"));
    }

    @Test
    public void seededRoleMappingNamesTheMapleTaRole() throws Exception {
        // Relies on seed data: the Learner role maps to role id 4, named STUDENT.
        LTIRoleMappingDTO learner = roleMappings.findByLmsRole("urn:lti:role:ims/lis/Learner");
        assertEquals(4, learner.getMapletaRoleId());
        assertEquals("STUDENT", learner.getMapletaRoleName());
        assertEquals("urn:lti:role:ims/lis/Learner",
                roleMappings.<LTIRoleMappingDTO>findByTheId(learner.getId()).getLmsRole());
    }

    @Test
    public void newRoleMappingGetsAnIdAndADuplicateRoleIsRefused() throws Exception {
        String role = "urn:test:" + UUID.randomUUID();
        // Id 0 marks a new mapping, and save is expected to write the generated id back into this
        // DTO.
        LTIRoleMappingDTO mapping = new LTIRoleMappingDTO(0, role, 3, null);
        roleMappings.save(mapping);
        assertTrue(mapping.getId() > 0);
        assertEquals(3, roleMappings.findByLmsRole(role).getMapletaRoleId());

        try {
            // The same LMS role with a different role id must fail with ServiceProviderException.
            roleMappings.save(new LTIRoleMappingDTO(0, role, 2, null));
            fail("a second mapping of the same LMS role was stored");
        } catch (ServiceProviderException expected) {
            // lms_role is unique
        }
        // The refused save leaves the first mapping and its role id 3 unchanged.
        assertEquals(3, roleMappings.findByLmsRole(role).getMapletaRoleId());
    }
}
