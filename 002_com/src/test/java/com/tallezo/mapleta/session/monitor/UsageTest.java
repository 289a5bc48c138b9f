package com.tallezo.mapleta.session.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.tallezo.mapleta.gateway.GatewayFixture;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.UsageDTO;

import edu15.Properties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The usage log started by the server's start: with USAGE_LOG_SLEEP set short, it writes one row
 * of the usage table per interval, the first after the start marked as a restart with no begin
 * date and each later one beginning where the one before ended.
 */
public class UsageTest {

    private static final long SLEEP = 100;

    private static long oldSleep;

    private static long lastIdBefore;

    @BeforeClass
    public static void startGateway() throws Exception {
        oldSleep = Properties.USAGE_LOG_SLEEP;
        Properties.USAGE_LOG_SLEEP = SLEEP;
        List<UsageDTO> before = rows(0);
        lastIdBefore = before.isEmpty() ? 0 : before.get(before.size() - 1).getId();
        GatewayFixture.start();
    }

    @AfterClass
    public static void restore() {
        Properties.USAGE_LOG_SLEEP = oldSleep;
    }

    /**
     * The usage rows after the given id, in the order they were written.
     */
    private static List<UsageDTO> rows(long afterId) throws Exception {
        List<UsageDTO> all = ServiceFactory.usageService().findAllRecords();
        List<UsageDTO> rows = new ArrayList<UsageDTO>();
        for (UsageDTO u : all) {
            if (u.getId() > afterId) {
                rows.add(u);
            }
        }
        Collections.sort(rows, new Comparator<UsageDTO>() {
            public int compare(UsageDTO a, UsageDTO b) {
                return Long.compare(a.getId(), b.getId());
            }
        });
        return rows;
    }

    @Test
    public void logsARowEachIntervalJoiningTheRanges() throws Exception {
        // the interval is read when the class is loaded; an earlier test of this run may have
        // loaded it with the long default
        Field f = Usage.class.getDeclaredField("USAGE_SLEEP");
        f.setAccessible(true);
        assumeTrue(f.getLong(null) == SLEEP);
        assertTrue(Usage.getInstance().isAlive());

        List<UsageDTO> rows = rows(lastIdBefore);
        long deadline = System.currentTimeMillis() + 5000;
        while (rows.size() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(SLEEP);
            rows = rows(lastIdBefore);
        }
        assertTrue("rows written: " + rows.size(), rows.size() >= 4);

        UsageDTO first = rows.get(0);
        assertTrue(first.isRestart());
        assertNull(first.getBegin());
        for (int i = 1; i < rows.size(); i++) {
            UsageDTO prev = rows.get(i - 1);
            UsageDTO row = rows.get(i);
            assertFalse(row.isRestart());
            assertEquals(prev.getEnd().getTime(), row.getBegin().getTime());
            assertTrue(row.getEnd().getTime() - row.getBegin().getTime() >= SLEEP - 5);
        }
    }
}
