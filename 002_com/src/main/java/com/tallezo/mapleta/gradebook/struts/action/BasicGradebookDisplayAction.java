/*
 * Serves the basic gradebook page. execute either builds a new OrderedListTabulator by querying
 * test records with a filter and an ordering taken from the ViewSearchForm, or reuses the
 * GradebookRequestedRecords found in the session under "gradebook.basicGradebookRecordsCache", and
 * then forwards to "success". Both paths put the tabulator on the request as
 * "gradebook_tabulator". When any of the three per-assignment display flags is set, both paths
 * also query extra data and expose it as "extra_data_map", keyed by assignment id. The two nested
 * extractors tell the tabulator how to read assignment and user ids from each row: one handles
 * TestRecordDTO rows and the other handles averaged Object[] rows.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the "basic" gradebook, which displays gradebook results
 * in raw (non-pivoted) format. The tabulated record set is cached in the
 * session via the GradebookRequestedRecords class.
 */
public class BasicGradebookDisplayAction extends Action {

    private static Log log = LogFactory.getLog( BasicGradebookDisplayAction.class );

    /**
     * Execute the action
     */
    @SuppressWarnings("unchecked")
    public ActionForward execute( ActionMapping mapping, 
    		                      ActionForm form, 
    		                      HttpServletRequest request,
    		                      HttpServletResponse response ) {

        log.debug( "Basic Gradbook display action starting" );

        long actionStartTime = System.currentTimeMillis();
        // The value is stored as an autoboxed Long, and the same start value is used for the
        // elapsed time logged before returning.
        request.setAttribute( "gradebook.action.startTime", actionStartTime );

        ViewSearchForm vsf = ( ViewSearchForm ) form;
        // getSession(false) returns null instead of creating a session, so a session is expected
        // to exist already when this action runs.
        Context cxt = Context.getContext( request.getSession( false ) );
        ClassDTO classDTO = cxt.getClassDTO();

        if( log.isDebugEnabled() ) {
            log.debug( new StringBuilder( "Gradebook main page in class " )
                       .append( classDTO.getName() )
                       .append( " showing results type " )
                       .append( vsf.getResultType() )
                       .toString() );
        }

        HttpSession session = request.getSession();
        GradebookRequest gradebookRequest = new GradebookRequest( request );

        // With bbexport=y the cache is kept even on a cache-clearing request, so the export reuses
        // any tabulator already cached.
        boolean doBbExport = "y".equals(request.getParameter("bbexport"));
        
        if( gradebookRequest.isCacheClearing() && !doBbExport) {

            // Clear the cached records
            session.setAttribute( "gradebook.basicGradebookRecordsCache", null );
        }
        
        GradebookRequestedRecords gradebookRecords;
        
        gradebookRecords = ( GradebookRequestedRecords ) session.getAttribute( "gradebook.basicGradebookRecordsCache" );

        // Null means nothing is cached yet or the cache was just cleared, so the records are
        // queried again for this request.
        if( gradebookRecords == null ) {
            gradebookRecords = new GradebookRequestedRecords( gradebookRequest );
            executeUncached( mapping, vsf, cxt, request, response, gradebookRecords );
        } else {
            // Only the request object is replaced; the cached tabulator is reused as is, and
            // executeCached reads none of the form's filter fields.
            gradebookRecords.setGradebookRequest( gradebookRequest );
            executeCached( mapping, vsf, cxt, request, response, gradebookRecords );

            // Blackboard/Vista sessions: enable the BbExport button when
            // showing inactive assignments.
            if( SessionManager.isBBSession( request )  || SessionManager.isVistaSession(request.getSession() )) {
                // Active value 1 selects the INACTIVE filter in executeUncached; on this path the
                // flag is set whether or not the cached tabulator holds any rows.
                if( vsf.getActive() == 1 ) {
                    request.setAttribute( "bbExportEnabled", true );
                }
            }

        }

        // Reset after either path, so the form goes to the view with actionID 0.
        vsf.setActionID( 0 );
       
        long elapsedTime = System.currentTimeMillis() - actionStartTime;
        // For example, 1500 ms elapsed is logged as "Complete, elapsed = 1.5 secs".
        log.debug( String.format( "Complete, elapsed = %.1f secs", elapsedTime / 1000.0 ) );
        return mapping.findForward( "success" );
    }

    /**
     * Queries the test records and stores the tabulated result in the
     * gradebookRecords instance.
     */
    private void executeUncached( ActionMapping mapping,
                                  ViewSearchForm vsf,
                                  Context cxt,
                                  HttpServletRequest request,
                                  HttpServletResponse response,
                                  GradebookRequestedRecords gradebookRecords ) {
        List records;
        OrderedListTabulator.DataExtractor ext;

        ClassDTO classDTO = cxt.getClassDTO();

        ITestRecordServiceProvider testRecordService = ServiceFactory.testRecordService();
        IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();

        // Every query is sorted by ORDER, USER and ASSIGNMENT ascending; the switch below may
        // append one descending key, so result type 2 gives ORDER, USER, ASSIGNMENT, then START
        // descending.
        TestRecordOrderSpec ospec = new TestRecordOrderSpec();
        ospec.addAsc( TestRecordOrderSpec.ORDER );
        ospec.addAsc( TestRecordOrderSpec.USER );
        ospec.addAsc( TestRecordOrderSpec.ASSIGNMENT );

        // Result types 2 and 3 are additionally ordered by start date,
        // the others (except averaged) by score.
        switch( vsf.getResultType() ) {
            case 1: // averaged: order ignored
                break;
            case 2:
            case 3:
                ospec.addDesc( TestRecordOrderSpec.START );
                break;
            default:
                ospec.addDesc( TestRecordOrderSpec.SCORE );
                break;
        }

        // The filter is built up step by step; the class restriction comes first so that every
        // query is limited to the current class.
        TestRecordFilter fltr = new TestRecordFilter();
        fltr.add( classDTO );

        // Form values map as 0 to ACTIVE, 1 to INACTIVE and 2 to REVIEW; any other value adds no
        // status restriction.
        switch( vsf.getActive() )
        {
            case 0:
                fltr.add( TestRecordFilter.ACTIVE );
                break;
            case 1:
                fltr.add( TestRecordFilter.INACTIVE );
                break;
            case 2:
                fltr.add( TestRecordFilter.REVIEW );
                break;
            default:
                break;
        }

        fltr.add( vsf.getUserFilter() );

        // With no assignments selected the method returns before any query, so no
        // "gradebook_tabulator" or "extra_data_map" is set and gradebookRecords gets no tabulator
        // from this call.
        if( vsf.getAssignmentSelection().length == 0 ) {
            return;
        }

        fltr.add( classDTO );
        fltr.add( vsf.getAssignmentDTOSelection(classDTO ) );
        // getDate turns a null or zero bound into null, so a form that leaves a date unset passes
        // null for that end of the range.
        fltr.add(
                  getDate( vsf.getDateRangeStart() ),
                  getDate( vsf.getDateRangeEnd() ) );

        // Starts empty; a failed query is raised as an error rather than shown as no rows.
        records = new ArrayList();
        long startTime = System.currentTimeMillis();

        // Result type 1 pairs the averaged query with AveragedDataExtractor, and every other type
        // pairs the plain query with TRDataExtractor; the extractor must match the row shape, or
        // its casts fail. A ServiceProviderException is wrapped in a RuntimeException, so the
        // request fails instead of rendering.
        if( vsf.getResultType() == 1 ) {
            log.debug( "Querying averaged testrecords" );
            try {
                records = testRecordService.getAveragedTestRecords( fltr, ospec );
            } catch( ServiceProviderException e ) {
                log.error( "Averaged testrecords query failed", e );
                throw new RuntimeException( "Averaged testrecords query failed", e );
            }
            ext = new AveragedDataExtractor();
        } else {
            log.debug( "Querying testrecords" );
            try {
                records = testRecordService.getTestRecords( fltr, ospec );
            } catch( ServiceProviderException e ) {
                log.error( "Testrecords query failed", e );
                throw new RuntimeException( "Testrecords query failed", e );
            }
            ext = new TRDataExtractor();

        }
        long elapsedTime = System.currentTimeMillis() - startTime;

        if( log.isDebugEnabled() ) {
            // %,d groups the count, so 12345 records print as "12,345" in an English locale.
            log.debug( String.format( "Testrecords query complete, %.1f secs, count = %,d",
                                      elapsedTime / 1000.0,
                                      records.size() ) );
        }

        // Unlike the cached path, this path enables export only when the inactive query returned
        // at least one record.
        if( SessionManager.isBBSession( request )  || SessionManager.isVistaSession(request.getSession() )) {
            if( vsf.getActive() == 1 ) {
                if( !records.isEmpty() ) {
                    request.setAttribute( "bbExportEnabled", true );
                }
            }
        }

        OrderedListTabulator tab = new OrderedListTabulator( ext, records );

        request.setAttribute( "gradebook_tabulator", tab );
        // Keeping the tabulator on gradebookRecords lets executeCached hand out the same tabulator
        // on later requests without querying again.
        gradebookRecords.setOrderedListTabulator( tab );

        // Extra per-assignment data: attempt counts and average score columns.

        if( vsf.isShowAsgnAveNumAttempts()
            || vsf.isShowAsgnNumAttempts()
            || vsf.isShowAsgnAveScore() ) {

            log.debug( "Querying extra data" );

            startTime = System.currentTimeMillis();
            List<IdCountScoreDTO> list = new ArrayList<IdCountScoreDTO>();
			try {
				// The query is keyed only by the class id, so it ignores the assignment, user and
				// date filters applied to the records above.
				list = gbkService.getExtraData(classDTO.getCid() );
			} catch (ServiceProviderException e) {
				// If the query throws, list stays the empty list made above, and the request gets
				// an empty map.
				e.printStackTrace();
			}

            if( log.isDebugEnabled() ) {

                elapsedTime = System.currentTimeMillis() - startTime;

                log.debug( String.format( "Extra data query complete, %.1f secs, count = %,d",
                                          elapsedTime / 1000.0,
                                          list.size() ) );
            }

            // Each DTO becomes one map entry keyed by assignment id; if two DTOs share an id, the
            // later one replaces the earlier.
            Map<Long, ExtraDataBean> dataMap = new HashMap<Long, ExtraDataBean>();

            for( IdCountScoreDTO dto : list ) {

                ExtraDataBean b = new ExtraDataBean( dto );
                dataMap.put( b.getAsgnId(), b );

            }

            request.setAttribute( "extra_data_map", dataMap );

        }
    }

    
    
    /**
     * Execute the action using the tabulator already cached in
     * gradebookRecords.
     */
    private void executeCached( ActionMapping mapping,
                                ViewSearchForm vsf,
                                Context cxt,
                                HttpServletRequest request,
                                HttpServletResponse response,
                                GradebookRequestedRecords gradebookRecords ) {

        // Only the class id is needed here, for the extra-data query below.
        ClassDTO classDTO = cxt.getClassDTO();

        // The cached tabulator is published as is, with no new query and no re-sort.
        OrderedListTabulator gradebookTab = gradebookRecords.getOrderedListTabulator();
        request.setAttribute( "gradebook_tabulator", gradebookTab );

        // Extra per-assignment data: attempt counts and average score columns.

        if( vsf.isShowAsgnAveNumAttempts() || vsf.isShowAsgnNumAttempts()
            || vsf.isShowAsgnAveScore() ) {

            log.debug( "Querying extra data" );

            long startTime = System.currentTimeMillis();
            // Unlike the tabulator, the extra data is not cached, so it is queried again on every
            // request that shows these columns; the service is fetched only in that case.
            IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();
            List<IdCountScoreDTO> list = new ArrayList<IdCountScoreDTO>();
			try {
				list = gbkService.getExtraData(classDTO.getCid() );
			} catch (ServiceProviderException e) {
				e.printStackTrace();
			}

            if( log.isDebugEnabled() ) {

                long elapsedTime = System.currentTimeMillis() - startTime;

                log.debug( String.format( "Extra data query complete, %.1f secs, count = %,d",
                                          elapsedTime / 1000.0,
                                          list.size() ) );
            }

            Map<Long, ExtraDataBean> dataMap = new HashMap<Long, ExtraDataBean>();

            for( IdCountScoreDTO x : list ) {
                ExtraDataBean b = new ExtraDataBean( x );
                dataMap.put( b.getAsgnId(), b );
            }

            request.setAttribute( "extra_data_map", dataMap );
            
        }
    }

    /**
     * Return null for a null or zero value, otherwise the corresponding Date.
     */
    private Date getDate( Long l ) {
        // The Long is unboxed for the zero check. For example, null gives null, 0L gives null, and
        // 1000L gives the Date one second after the epoch.
        return ( ( ( l != null ) && ( l != 0 ) ) ? new java.util.Date( l ) : null );
    }

    /**
     * Inner class used when fetching actual testrecord values
     */
    private static class TRDataExtractor implements OrderedListTabulator.DataExtractor {

        /**
         * Each row is a TestRecordDTO; the assignment id becomes the primary key and the user id
         * the secondary key.
         */
        public Object getPrimarySortKey( Object x ) {
            TestRecordDTO t = ( TestRecordDTO ) x;
            return t.getAssignment().getId();
        }

        public Object getSecondarySortKey( Object x ) {
            TestRecordDTO t = ( TestRecordDTO ) x;
            return t.getUser().getId();
        }

    }

    /**
     * Inner class used when fetching average testrecord values
     */
    private static class AveragedDataExtractor implements
            OrderedListTabulator.DataExtractor {

        /**
         * Each averaged row is an Object[] holding the AssignmentDTO at index 0 and the UserDTO at
         * index 1; the assignment id becomes the primary key.
         */
        public Object getPrimarySortKey( Object x ) {
            Object[] t = ( Object[] ) x;
            AssignmentDTO aDTO = (AssignmentDTO) t[0];
            return aDTO.getId();
        }

        /**
         * The secondary key is the user's id from index 1, matching the user key that
         * TRDataExtractor returns for plain rows.
         */
        public Object getSecondarySortKey( Object x ) {
            Object[] t = ( Object[] ) x;
            UserDTO uDTO = (UserDTO) t[1];
            return uDTO.getId();
        }

    }

    /**
     * Per-assignment extra data (attempt count and average score) for the view.
     */
    public static class ExtraDataBean {

        /**
         * Assignment id, used as the key in "extra_data_map".
         */
        private Long asgnId;
        /**
         * Holds the count from the server row (x[1] or getCount()).
         */
        private int numAssignments;
        /**
         * Average score from the server row (x[2] or getScore()).
         */
        private double aveScore;

        /**
         * Constructor with Object array from server
         */
        private ExtraDataBean( Object[] x ) {
            // Expects a Long, an Integer and a Double at indexes 0 to 2; the casts throw
            // ClassCastException on other types, and a null at index 1 or 2 throws
            // NullPointerException on unboxing.
            asgnId = ( Long ) x[0];
            numAssignments = ( Integer ) x[1];
            aveScore = ( Double ) x[2];
        }

        /**
         * Constructor with IdCountScore from server
         */
        private ExtraDataBean( IdCountScoreDTO x ) {
            // Copies the id, count and score from the DTO; this is the constructor both execute
            // paths use when building "extra_data_map".
            asgnId = x.getId();
            numAssignments = x.getCount();
            aveScore = x.getScore();
        }

        public double getAveScore() {
            return aveScore;
        }

        public void setAveScore( double aveScore ) {
            this.aveScore = aveScore;
        }

        public int getNumAssignments() {
            return numAssignments;
        }

        public void setNumAssignments( int numAssignments ) {
            this.numAssignments = numAssignments;
        }

        public Long getAsgnId() {
            return asgnId;
        }

        public void setAsgnId( Long asgnId ) {
            this.asgnId = asgnId;
        }
    }

}
