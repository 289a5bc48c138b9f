/*
 * Checks the key/value system-property table against a seeded database. Reads use findAllRecords
 * and a linear scan by key, so a missing key gives null. Saving a key that already exists is
 * expected to update its row rather than add a second one.
 */
package com.tallezo.mapleta.persistence.service.systemproperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * System properties through the system-property service, as MapleTASystemConfiguration reads and
 * writes them.
 */
public class SystemPropertyServiceTest {

    private final ISystemPropertyServiceProvider properties = ServiceFactory.systemPropertyService();

    @Test
    public void seededPropertiesAreListed() throws Exception {
        // other tests may point the gateway home elsewhere while they run
        assertNotNull(value("gatewayHomePath"));
        // Relies on seed data: the login-field property holds "uid".
        assertEquals("uid", value("AuthenticationBean-LoginField"));
    }

    @Test
    public void savingAKeyInsertsItOnceAndThenUpdatesIt() throws Exception {
        String key = "test-" + UUID.randomUUID();
        // Precondition: the random key is not stored yet, so the first save below inserts.
        assertNull(value(key));
        properties.save(property(key, "one"));
        properties.save(property(key, "two"));

        // Counts the matching rows directly, because value returns at the first match and would
        // not reveal a duplicate.
        int rows = 0;
        for (SystemPropertyDTO p : properties.<SystemPropertyDTO>findAllRecords()) {
            if (p.getKey().equals(key)) {
                rows++;
            }
        }
        assertEquals(1, rows);
        assertEquals("two", value(key));
    }

    private static SystemPropertyDTO property(String key, String value) {
        SystemPropertyDTO p = new SystemPropertyDTO();
        p.setKey(key);
        p.setValue(value);
        p.setGroup("test");
        return p;
    }

    /** The value stored under the key, or null. */
    static String value(String key) throws Exception {
        List<SystemPropertyDTO> all = ServiceFactory.systemPropertyService().findAllRecords();
        for (SystemPropertyDTO p : all) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }
}
