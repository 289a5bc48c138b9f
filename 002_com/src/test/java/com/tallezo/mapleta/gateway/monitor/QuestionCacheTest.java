package com.tallezo.mapleta.gateway.monitor;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import edu15.Properties;

import gateway.question.Question;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The question cache: a question read again is the cached one until it is purged, or until it
 * has not been read for longer than QUESTION_CACHE_EXPIRY, when the monitor's next scan (every
 * QUESTION_CACHE_SLEEP) drops it and the next read loads it anew.
 */
public class QuestionCacheTest {

    private static final long SLEEP = 50;

    private static final long EXPIRY = 300;

    private static long oldSleep;

    private static long oldExpiry;

    @BeforeClass
    public static void shortIntervals() {
        oldSleep = Properties.QUESTION_CACHE_SLEEP;
        oldExpiry = Properties.QUESTION_CACHE_EXPIRY;
        Properties.QUESTION_CACHE_SLEEP = SLEEP;
        Properties.QUESTION_CACHE_EXPIRY = EXPIRY;
    }

    @AfterClass
    public static void restore() {
        Properties.QUESTION_CACHE_SLEEP = oldSleep;
        Properties.QUESTION_CACHE_EXPIRY = oldExpiry;
    }

    private static long storedQuestion() throws Exception {
        QuestionDTO q = new QuestionDTO();
        q.setName("q-" + UUID.randomUUID());
        q.setMode("Formula");
        q.setQuestionText("2+2=?");
        q.setCreated(new Date());
        q.setLastModified(new Date());
        ServiceFactory.questionService().saveQuestion(q);
        assertTrue(q.getId() > 0);
        return q.getId();
    }

    /**
     * Skips a test when an earlier test of this run loaded the cache with the long defaults.
     */
    private static void assumeShortIntervals() throws Exception {
        Field sleep = QuestionCache.class.getDeclaredField("SLEEP");
        Field expiry = QuestionCache.class.getDeclaredField("EXPIRY");
        sleep.setAccessible(true);
        expiry.setAccessible(true);
        assumeTrue(sleep.getLong(null) == SLEEP && expiry.getLong(null) == EXPIRY);
    }

    @Test
    public void readAgainGivesTheCachedQuestionUntilPurged() throws Exception {
        QuestionCache cache = QuestionCache.getInstance();
        long id = storedQuestion();
        Question first = Question.getQuestion(id);
        assertSame(first, cache.getQuestion(id));

        cache.purgeQuestion(id);
        assertNotSame(first, cache.getQuestion(id));
    }

    @Test
    public void questionReadWithinTheExpiryStaysAndAnIdleOneIsDropped() throws Exception {
        QuestionCache cache = QuestionCache.getInstance();
        assumeShortIntervals();
        long id = storedQuestion();
        Question first = cache.getQuestion(id);

        // read every 100 ms for three expiry periods: never idle long enough to be dropped
        for (int i = 0; i < 9; i++) {
            Thread.sleep(EXPIRY / 3);
            assertSame(first, cache.getQuestion(id));
        }

        // left alone past the expiry, a scan drops it
        Thread.sleep(EXPIRY + 3 * SLEEP);
        assertNotSame(first, cache.getQuestion(id));
    }
}
