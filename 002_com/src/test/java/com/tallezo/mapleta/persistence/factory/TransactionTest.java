/*
 * Checks how transactions nest when they are opened through the static ServiceFactory calls,
 * against a live database. Each test opens an outer transaction and runs a profile-service call
 * inside it. It then commits or rolls back the outer level and reads back what was kept. The first
 * test expects an inner failure to undo the caller's earlier work even though the caller commits.
 * The second expects the caller's rollback to undo an inner success.
 */
package com.tallezo.mapleta.persistence.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.UUID;

import org.junit.Test;

/**
 * Nested transactions through ServiceFactory: a service that opens its own transaction inside a
 * caller's (as createProfile does inside LtiUser's) neither commits nor ends the caller's.
 */
public class TransactionTest {

    @Test
    public void failedInnerStatementRollsBackTheOuterTransaction() throws Exception {
        // A random key keeps this run apart from rows left by other runs or tests.
        String key = "test-" + UUID.randomUUID();
        ServiceFactory.beginTransaction();
        // This save runs in the outer transaction, before the inner call, so the check below shows
        // what the inner failure did to the caller's work.
        ServiceFactory.systemPropertyService().save(property(key));
        try {
            // uid is varchar(255): the insert fails and createProfile rolls back its level
            ServiceFactory.profileService().createProfile(user(longName()));
            fail("a profile with a 300-character login was stored");
        } catch (ServiceProviderException expected) {
            // the caller goes on and commits
        }
        // The caller commits here, yet the property it saved earlier is expected to be gone.
        ServiceFactory.commitTransaction();

        assertNull(value(key));
        // the thread's session is usable again
        ServiceFactory.systemPropertyService().save(property(key));
        // A second save under the same key must succeed and be readable.
        assertEquals("v", value(key));
    }

    @Test
    public void innerCommitLeavesTheOuterRollbackInCharge() throws Exception {
        // A random login keeps the lookup below from matching an older profile.
        String name = "u" + UUID.randomUUID();
        ServiceFactory.beginTransaction();
        ServiceFactory.profileService().createProfile(user(name));
        ServiceFactory.rollbackTransaction();

        // The profile was created and committed by the inner level, so a null here shows that the
        // outer rollback decided the outcome.
        assertNull(ServiceFactory.profileService().findProfileByUid(name));
    }

    /**
     * Appends 36-character UUIDs to "u" until the length reaches 300. After eight appends the
     * length is 289, so a ninth runs and the result is 1 + 9 × 36 = 325 characters.
     */
    private static String longName() {
        StringBuilder sb = new StringBuilder("u");
        while (sb.length() < 300) {
            sb.append(UUID.randomUUID());
        }
        return sb.toString();
    }

    /**
     * Sets only the login and a password, the fields these tests need for createProfile.
     */
    private static UserDTO user(String name) {
        UserDTO user = new UserDTO();
        user.setUid(name);
        user.setUserPassword("pw");
        return user;
    }

    private static SystemPropertyDTO property(String key) {
        SystemPropertyDTO p = new SystemPropertyDTO();
        p.setKey(key);
        p.setValue("v");
        p.setGroup("test");
        return p;
    }

    /**
     * Scans every stored property and returns the first value whose key matches, or null when none
     * does. The cast is needed because findAllRecords is used here without a type witness.
     */
    private static String value(String key) throws Exception {
        for (Object o : ServiceFactory.systemPropertyService().findAllRecords()) {
            SystemPropertyDTO p = (SystemPropertyDTO) o;
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }
}
