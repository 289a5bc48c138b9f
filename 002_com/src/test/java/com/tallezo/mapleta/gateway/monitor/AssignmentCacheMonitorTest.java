package com.tallezo.mapleta.gateway.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.gateway.GatewayFixture;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The assignment cache monitor started by the server's start: on each pass it unloads the content
 * of the classes not used for more than ten minutes and keeps that of the others.
 */
public class AssignmentCacheMonitorTest {

    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayFixture.start();
    }

    private static ClassDTO storedClass() throws Exception {
        ClassDTO c = new ClassDTO();
        c.setName("Cache-" + System.nanoTime());
        c.setDirName(c.getName());
        c.setVisible(true);
        c.setCreationDate(new Date());
        ServiceFactory.classesService().persistClassDTO(c);
        return c;
    }

    /**
     * The loaded class of the stored one, with its content loaded.
     */
    private static ClassConf loaded(ClassDTO c) throws Exception {
        ClassConf cc = SystemConf.getClassConf(c.getName());
        cc.getAssignments(new ArrayList<Assignment>());
        assertTrue(isLoaded(cc));
        return cc;
    }

    private static Field field(String name) throws Exception {
        Field f = ClassConf.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static boolean isLoaded(ClassConf cc) throws Exception {
        synchronized (cc) {
            return field("contentLoaded").getBoolean(cc);
        }
    }

    @Test
    public void passUnloadsOnlyTheContentIdleForMoreThanTenMinutes() throws Exception {
        assertNotNull(AssignmentCacheMonitor.getInstance());
        ClassDTO idleClass = storedClass();
        ClassDTO usedClass = storedClass();
        // loads the classes stored since the gateway started
        SystemConf.start();
        ClassConf idle = loaded(idleClass);
        ClassConf used = loaded(usedClass);
        synchronized (idle) {
            field("contentActiveTimestamp").setLong(idle, System.currentTimeMillis() - 11 * 60 * 1000);
        }

        // wakes the monitor for a pass instead of waiting out its minute
        synchronized (AssignmentCacheMonitor.lock) {
            AssignmentCacheMonitor.lock.notifyAll();
        }
        long deadline = System.currentTimeMillis() + 5000;
        while (isLoaded(idle) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        assertFalse(isLoaded(idle));
        assertTrue(isLoaded(used));
    }
}
