/*
 * Serves the gradebook class-list view by building or reusing a tabulator of test records and
 * placing it on the request before forwarding to "success". execute reads the form and the
 * session's class context, and may clear the session cache attribute. If the session holds no
 * GradebookRequestedRecords, executeUncached builds a filter and order spec from the form. It then
 * queries either averaged rows or per-attempt records and pairs them with a matching sort-key
 * extractor. Otherwise executeCached reuses the tabulator held by the cached records object. Both
 * paths may set grade-export flags on the request.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreCountDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.ws.WSProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BasicGradebookDisplayAction extends Action
{
    /**
     * One logger for all instances; the longer debug messages are built only when debug is
     * enabled.
     */
    private static Log log = LogFactory.getLog(BasicGradebookDisplayAction.class);

    /**
     * Class that stores user and assessment data obtained from aggregate queries 
     */
    public static class ExtraDataBean
    {
        /**
         * Comes from the first column of an aggregate row, or from the DTO's id.
         */
        private Long   asgnId;
        private int    numAttempts;
        private double sumScore;
        private double numUsers;
        
        /**
         * Expects a row of at least four values in the order id (Long), attempt count (Integer),
         * score sum (Double), user count (Integer). A wrong type throws ClassCastException, and a
         * null in the last three slots throws NullPointerException on unboxing.
         */
        private ExtraDataBean(Object[] x)
        {
            this.asgnId = (Long)x[0];
            this.numAttempts = (Integer)x[1];
            this.sumScore = (Double)x[2];
            this.numUsers = (Integer)x[3];
        }
        
        /**
         * Same four values taken from a DTO: count1 becomes the attempt count and count2 the user
         * count.
         */
        private ExtraDataBean(IdCountScoreCountDTO x)
        {
            this.asgnId = x.getId();
            this.numAttempts = x.getCount1();
            this.sumScore = x.getScore();
            this.numUsers = x.getCount2();
        }
        
        public Long getAsgnId()
        {
            return asgnId;
        }
        
        public void setAsgnId(Long asgnId)
        {
            this.asgnId = asgnId;
        }
        
        public int getNumAttempts()
        {
            return numAttempts;
        }

        public void setNumAttempts(int numAttempts)
        {
            this.numAttempts = numAttempts;
        }
        
        public double getSumScore()
        {
            return sumScore;
        }
        
        public void setSumScore(double sumScore)
        {
            this.sumScore = sumScore;
        }

        public double getNumUsers()
        {
            return numUsers;
        }
        
        public void setNumUsers(double numUsers)
        {
            this.numUsers = numUsers;
        }
    }
    
    public BasicGradebookDisplayAction()
    {
        super();
    }

    /**
     * This is the main entry point for main gradebook view.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        log.debug("Basic Gradbook display action starting");

        final long actionStartTime = System.currentTimeMillis();
        // Kept on the request under a fixed key and reused below for the total elapsed-time log.
        request.setAttribute("gradebook.action.startTime", actionStartTime);
        
        final ViewSearchForm vsf = (ViewSearchForm) form;

        // getSession(false) does not create a session; the class comes from the context tied to
        // the existing one.
        final Context cxt = Context.getContext(request.getSession(false));
        final ClassDTO c = (ClassDTO) cxt.getClassDTO();

        if (log.isDebugEnabled())
        {
            log.debug("Gradebook main page in class " + c.getName() + " showing results type " +
                    vsf.getResultType());
        }
        
        /*
         * gradebook.basicGradebookRecordsCache
         * 
         * This cache attribute stores a view of records used to display the
         * gradebook basic (classlist) view.
         * 
         * type: com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords
         */
        final HttpSession session = request.getSession();
        
        final GradebookRequest gradebookRequest = new GradebookRequest(request);
        
        // True only when the parameter is exactly "y"; a missing parameter gives false.
        final boolean doGradeExport = "y".equals(request.getParameter("gradeexport"));
        
        // An export request keeps the cached records even when the request also asks for the cache
        // to be cleared.
        if (gradebookRequest.isCacheClearing() && !doGradeExport)
        {
            /* Clear cache */
            session.setAttribute("gradebook.basicGradebookRecordsCache", null);
        }
        
        GradebookRequestedRecords gradebookRecords = (GradebookRequestedRecords) 
                session.getAttribute("gradebook.basicGradebookRecordsCache");
        
        // Null when nothing was cached or the cache was just cleared. A fresh records object is
        // built from this request and filled by executeUncached; this method does not itself write
        // it back to the session.
        if (gradebookRecords == null)
        {
            gradebookRecords = new GradebookRequestedRecords(gradebookRequest);
            executeUncached(mapping, vsf, cxt, request, response, gradebookRecords);
        }
        else
        {
            /* Update cached data from request */
            gradebookRecords.setGradebookRequest(gradebookRequest);
            // The cached records first take the current request, then hand over their existing
            // tabulator without a new query.
            executeCached(mapping, vsf, cxt, request, response, gradebookRecords);

            // Export is shown when any of the three session/property checks passes. It is enabled
            // when active equals 1, which executeUncached maps to the INACTIVE filter. This path
            // does not check whether any records exist.
            if ( (SessionManager.isBBSession(request))  ||
            	 (SessionManager.isVistaSession(request.getSession())) ||
                 WSProperties.pushGradeListAllowed() )
            {
            	request.setAttribute("GradeExportVisible", true);
            	
            	if ( vsf.getActive() == 1 )
            	{
            		request.setAttribute("GradeExportEnabled", true);
            	}
            }
        }

        // Action id is reset to 0 after every request, on both the cached and uncached paths.
        vsf.setActionID(0);

        final long elapsedTime = System.currentTimeMillis() - actionStartTime;
        // Milliseconds are divided by 1000.0 and shown to one decimal, e.g. 1234 ms prints "1.2
        // secs".
        log.debug(String.format("Complete, elapsed = %.1f secs", (elapsedTime/1000.0)));        
        
        return mapping.findForward("success");
    }

    /**
     * This is the execute method that performs the query for data, and
     * creates the tabulator.
     * 
     * @param mapping
     * @param vsf
     * @param cxt
     * @param request
     * @param response
     */
    private void executeUncached(ActionMapping mapping, ViewSearchForm vsf, Context cxt,
            HttpServletRequest request, HttpServletResponse response,
            GradebookRequestedRecords gradebookRecords)
    {
        // Builds the service's filter and order spec from the form, runs one query, and stores the
        // resulting tabulator on both the request and gradebookRecords. If no assignments are
        // selected, it stops before querying and sets neither.
        final ClassDTO c = cxt.getClassDTO();
        
        /*
         * Query design:
         * 
         * The service provider interfaces use specifications to control
         * filtering and order by. We set up a TestRecordFilter and
         * TestRecordOrderSpec based on the current request context and
         * pass them to the test record service.
         */
        final ITestRecordServiceProvider testRecordService = 
                ServiceFactory.testRecordService();
        
        ServiceFactory.gradeBookService();

        /* Order specification, shared */
        final TestRecordOrderSpec ospec = new TestRecordOrderSpec();
        // Every result type sorts by ORDER, USER and ASSIGNMENT ascending first; the key added by
        // the switch below is the last tie-breaker.
        ospec.addAsc(TestRecordOrderSpec.ORDER);
        ospec.addAsc(TestRecordOrderSpec.USER);
        ospec.addAsc(TestRecordOrderSpec.ASSIGNMENT);
        // Type 1 adds no key, types 2 and 3 add START descending, and any other value (e.g. 0 or
        // 4) adds SCORE descending.
        switch (vsf.getResultType())
        {
            case 1:
                /* Averaged records, no extra order */
                break;
            case 2:
            case 3:
                /* Most recent start first */
                ospec.addDesc(TestRecordOrderSpec.START);
                break;
            default:
                /* Highest score first */
                ospec.addDesc(TestRecordOrderSpec.SCORE);
                break;
        }
        
        final TestRecordFilter fltr = new TestRecordFilter();
        fltr.add(c);
        // Active 0 selects ACTIVE, 1 INACTIVE and 2 REVIEW; any other value adds no status filter.
        switch (vsf.getActive())
        {
            case 0: 
                fltr.add(TestRecordFilter.ACTIVE);
                break;
            case 1: 
                fltr.add(TestRecordFilter.INACTIVE);
                break;
            case 2: 
                fltr.add(TestRecordFilter.REVIEW);
                break;
            default:
                break;
        }

        fltr.add(vsf.getUserFilter());
  
        // With no selected assignments the method returns before any query. No tabulator reaches
        // the request or the records object, and no export flag is set.
        if (vsf.getAssignmentSelection().length == 0)
        {
            return;
        }
        
        fltr.add(c);
        fltr.add(vsf.getAssignmentDTOSelection(c));
        
        // getDate turns a null or 0 millisecond value into a null bound, so either end of the
        // range can be left open.
        fltr.add(getDate((vsf.getDateRangeStart())), getDate(vsf.getDateRangeEnd()));
        

        /* Ordered list tabulator */
        List records = new ArrayList();

        // Each branch assigns ext; the braces only scope the timing variables.
        OrderedListTabulator.DataExtractor ext; 
        {                    
            final long startTime = System.currentTimeMillis();
            
            // Result type 1 returns aggregate Object[] rows and needs AveragedDataExtractor; every
            // other type returns TestRecordDTOs and needs TRDataExtractor. A mismatched pair fails
            // with ClassCastException when keys are read.
            if (vsf.getResultType() == 1)
            { /* Average score will return aggregate records */
                log.debug("Querying averaged testrecords");
                
                try {
					
                	// A ServiceProviderException is rethrown as IllegalStateException, so the
                	// action ends without a forward.
                	records = testRecordService.getAveragedTestRecords(fltr, ospec);
				} catch (ServiceProviderException e) {
					
					// TODO: Complete error handling implementation
					throw new IllegalStateException("Averaged test record query failed", e);
				}                	

                ext = new AveragedDataExtractor();
            }
            else
            {
                log.debug("Querying testrecords");
                
				try {
					
					// Same wrapping as the averaged query: a service failure surfaces as
					// IllegalStateException.
					records = testRecordService.getTestRecords(fltr,
							ospec);
				} catch (ServiceProviderException e) {
					
					// TODO: Complete error handling implementation
					throw new IllegalStateException("Test record query failed", e);
				}
				
                ext = new TRDataExtractor();
            }

            final long elapsedTime = System.currentTimeMillis() - startTime;

            if (log.isDebugEnabled())
            {
                // "%,d" groups digits, e.g. a count of 12345 prints as "12,345".
                log.debug(String.format("Testrecords query complete, %.1f secs, count = %,d", 
                        (elapsedTime/1000.0), records.size()));
            }

        }
        
        // Same visibility rule as the cached path, but enabling also requires at least one
        // returned record.
        if ( (SessionManager.isBBSession(request))  ||
        	 (SessionManager.isVistaSession(request.getSession())) ||
             WSProperties.pushGradeListAllowed())
        {
        	request.setAttribute("GradeExportVisible", true);
        	
        	if (   (vsf.getActive() == 1)   &&
        		   (!records.isEmpty())    )
        	{
        		request.setAttribute("GradeExportEnabled", true);
        	}
        }
        
        // The tabulator groups records by the extractor's keys: assignment id first, then user id.
        final OrderedListTabulator tab = new OrderedListTabulator(ext , records);
        
        /*
         * Push tabulator into request, and store it in gradebookRecords.
         */
        request.setAttribute("gradebook_tabulator", tab);
        // A later request that finds this records object in the session reuses this tabulator
        // instead of querying again.
        gradebookRecords.setOrderedListTabulator(tab);
    }

    /**
     * This is the execute method that uses the existing data tabulator.
     * 
     * @param mapping
     * @param vsf
     * @param cxt
     * @param request
     * @param response
     */
    private void executeCached(ActionMapping mapping, ViewSearchForm vsf, Context cxt,
            HttpServletRequest request, HttpServletResponse response,
            GradebookRequestedRecords gradebookRecords)
    {
        /*
         * Push tabulator into request
         */
        request.setAttribute("gradebook_tabulator", gradebookRecords.getOrderedListTabulator());
    }
    
    
    /**
     * Null and 0 both mean "no date"; any other value becomes a Date, e.g. 86400000 is one day
     * after the epoch.
     */
    private Date getDate(Long millis)
    {
        return (millis == null || millis == 0) ? null : new Date(millis);
    }
    
    /**
     * This class extracts sort keys from test records.
     */
    private static class TRDataExtractor implements OrderedListTabulator.DataExtractor
    {
        /**
         * Each record needs a non-null assignment and user, or key extraction throws
         * NullPointerException.
         */
        public Object getPrimarySortKey(Object x)
        { /* Sort by assignment id */
            TestRecordDTO testRecord = (TestRecordDTO)x; 
            return (testRecord.getAssignment().getId());
        }
    
        public Object getSecondarySortKey(Object x)
        { /* Sub-sort by user id */
            TestRecordDTO testRecord = (TestRecordDTO)x;
            return (testRecord.getUser().getId());
        }
        
    }
    
    /**
     * This class controls data extraction from average data.
     */
    private static class AveragedDataExtractor implements OrderedListTabulator.DataExtractor
    {
      
        /**
         * Averaged rows are Object[] with the AssignmentDTO at index 0 and the UserDTO at index 1.
         */
        public Object getPrimarySortKey(Object x)
        { /* Sort by assignment id */
            Object[] row = (Object[])x;
            AssignmentDTO aDTO = (AssignmentDTO)row[0];
            return aDTO.getId();
        }
    
        public Object getSecondarySortKey(Object x)
        { /* Sub-sort by user id */
            Object[] row = (Object[])x;
            UserDTO uDTO = (UserDTO)row[1];
            return uDTO.getId();
        }
    }
}
