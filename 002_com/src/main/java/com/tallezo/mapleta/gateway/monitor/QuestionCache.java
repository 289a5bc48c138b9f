package com.tallezo.mapleta.gateway.monitor;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import edu15.Properties;

import gateway.question.InitException;
import gateway.question.Question;
import gateway.question.UnknownModeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Caches Question objects by id. An entry is evicted once it has not been read for longer than
 * EXPIRY ms, checked by a background scan every SLEEP ms.
 */
public class QuestionCache {
    private static final long SLEEP = Properties.QUESTION_CACHE_SLEEP;
    private static final long EXPIRY = Properties.QUESTION_CACHE_EXPIRY;

    /**
     * Every access also locks the map itself, because iterating a synchronizedMap's views is only
     * safe under that lock.
     */
    private static Map<Long, QuestionWithTime> cache = Collections.synchronizedMap(new HashMap<Long, QuestionWithTime>());
    private static CacheMonitor monitor;
    private static QuestionCache questionCache;

    private static class CacheMonitor extends Thread
    {
	private boolean running = true;

	CacheMonitor() {
	    super("Question Monitor");
	    System.err.println("QUESTION_CACHE_SLEEP: " + SLEEP);
	    System.err.println("QUESTION_CACHE_EXPIRY: " + EXPIRY);
	}

	public void run()
	{
	    while (this.running)
	    {
		clearCache();
		try
		{
		    // Interruptions are ignored, so only done() ends the loop. That takes effect after at
		    // most one more sleep.
		    this.sleep(SLEEP);
		}
		catch (Exception ignore)
		{
		}
	    }
	}

	public void done()
	{
	    this.running = false;
	}
    }

    public static void stopCacheMonitor()
    {
        if (QuestionCache.monitor != null)
        {
            QuestionCache.monitor.done();
        }
    }

    private static void clearCache()
    {
	synchronized (cache)
	{
	    long now = System.currentTimeMillis();
	    Set<Map.Entry<Long, QuestionWithTime>> s = cache.entrySet();
	    Iterator<Map.Entry<Long, QuestionWithTime>> i = s.iterator();
	    while (i.hasNext())
	    {
		Map.Entry<Long, QuestionWithTime> entry = i.next();
		QuestionWithTime qwt = (QuestionWithTime)entry.getValue();
		// The comparison is strict. For example, with EXPIRY 600000 and a last access at t=1000,
		// the entry is removed by the first scan after t=601000.
		if ((now - qwt.getLastAccessed()) > EXPIRY)
		{
		    // Removing through the iterator avoids ConcurrentModificationException.
		    i.remove();
		}
	    }
	}
    }
    
    public static QuestionCache getInstance()
    {
        if (questionCache == null)
        {
            questionCache = new QuestionCache();
        }
	synchronized (cache)
	{
	    // Starts a new monitor if there is none or the old one has ended, for example after
	    // stopCacheMonitor. So any call to getInstance resumes eviction.
	    if (QuestionCache.monitor == null || !(QuestionCache.monitor).isAlive())
	    {
		QuestionCache.monitor = new CacheMonitor();
		QuestionCache.monitor.start();
	    }
            
	}
        return questionCache;
    }

    public void purgeQuestion(long id)
    {
	synchronized (cache)
	{
	    cache.remove(id);
	}
    }
    public Question getQuestion(Long id) throws UnknownModeException, InitException
    {
	// Loading runs under the cache lock, so an id is loaded once, but other cache users wait until
	// it finishes.
	synchronized (cache)
	{
	    QuestionWithTime questionWithTime = cache.get(id);
	    if (questionWithTime == null)
	    {
		try
		{
			IQuestionServiceProvider questionService = ServiceFactory.questionService();
			QuestionDTO questionDTO = questionService.getQuestion(id);
			
			Question qu = Question.getQuestion(questionDTO);
			questionWithTime = new QuestionWithTime(qu, System.currentTimeMillis());
		}
		catch (ServiceProviderException se)
		{
		    // A service failure is rethrown as InitException, and nothing is cached for that id.
		    throw new InitException(se);
		}
	    }
	    else
	    {
		questionWithTime.setLastAccessed(System.currentTimeMillis());
	    }
	    cache.put(id, questionWithTime);
	    return questionWithTime.getQuestion();
	}
    }

    /**
     * This class is necessary to test how long the question was sitting in
     * the cache while NOT being accessed.  It keeps a question and its
     * last accessed value together
     */
    private class QuestionWithTime
    {
	private Question question;
	private Long lastAccessed;

	public QuestionWithTime(Question question, Long lastAccessed)
	{
	    this.question = question;
	    this.lastAccessed = lastAccessed;
	}

	public Question getQuestion()
	{
	    return question;
	}

	public void setQuestion(Question question)
	{
	    this.question = question;
	}

	public Long getLastAccessed()
	{
	    return lastAccessed;
	}

	public void setLastAccessed(Long lastAccession)
	{
	    this.lastAccessed = lastAccession;
	}
    }
}
