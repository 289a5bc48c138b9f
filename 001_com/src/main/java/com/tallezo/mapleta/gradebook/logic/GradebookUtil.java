/*
 * Static helpers that compute gradebook statistics for one class and assignment: each score as a
 * fraction of the assignment total, counts of distinct users, user lists and counts chosen by a
 * search form, and attempt figures. Every method fetches its service provider from ServiceFactory
 * when called, so the logger is the only shared state. The id-based getAssignmentAverages works
 * out whether the id is an internal or an external assignment and hands off to the matching
 * overload. getAttemptMap builds a per-user map; getNumAttempts, getAverageNumAttempts and
 * getAverageScore read its entries and return 0 for a missing (null) entry.
 */
package com.tallezo.mapleta.gradebook.logic;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GradebookUtil {

    private static Log log = LogFactory.getLog(GradebookUtil.class);
    private static final String MAX_USER_ASSIGNMENT_SCORE_DTO = "MaxUserAssignmentScoreDTO";
    private static final String AVG_USER_ASSIGNMENT_SCORE_DTO = "AvgUserAssignmentScoreDTO";
    private static final String LATEST_USER_ASSIGNMENT_SCORE_DTO = "LatestUserAssignmentScoreDTO";

    /**
     * @param scores
     *            the scores to average
     * @return the arithmetic mean of the given scores
     */
    public static Double calcClassAvg(ClassDTO classDTO, AssignmentDTO asgnDTO,
            List<Double> scores) {

        // Adds every score, then divides by the count, e.g. 0.5, 0.7 and 0.9 sum to 2.1 and give
        // 0.7. An empty list gives 0.0 divided by 0, which is NaN for a Double, and a null entry
        // throws NullPointerException when unboxed.
        Double sum = 0d;

        for (Double score : scores) {
            sum = sum + score;
        }
        sum /= scores.size();

        return sum;
    }

    /**
     * Counts distinct user ids in the rows of the chosen query. A resultStyle of 0 or 1 queries
     * per-user max or average scores, and any other value queries most-recent scores. For example,
     * rows for ids 5, 5 and 9 give 2.
     */
    public static int countUniqueUsers(ClassDTO classDTO,
            AssignmentDTO asgnDTO, int resultStyle, List<Short> roles) {
        IGradeBookServiceProvider gbkService = ServiceFactory
                .gradeBookService();
        // A set, so an id returned in several rows is counted once; any query failure is rethrown
        // unchecked.
        Set<Long> seenIds = new HashSet<Long>();

        switch (resultStyle) {

        case 0: // Max
            try {
                List<IdScoreDTO> data1 = gbkService.getMaxAssignmentScores(asgnDTO
                        .getId(), classDTO.getCid(), roles);

                for (IdScoreDTO d : data1) {
                    seenIds.add(d.getId());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            break;
        case 1: // average
            try {
                List<IdScoreDTO> data1 = gbkService.getAverageAssignmentScores(asgnDTO
                        .getId(), classDTO.getCid(), roles);
                for (IdScoreDTO d : data1) {
                    seenIds.add(d.getId());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            break;
        default: // latest
            try {
                // This query takes the class id first and the assignment id second, the reverse of
                // the max and average queries above.
                List<IdScoreDateDTO> data2 = gbkService.getMostRecentAssignmentScores(classDTO
                        .getCid(), asgnDTO.getId(), roles);
                for (IdScoreDateDTO d : data2) {
                    seenIds.add(d.getId());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            break;
        }

        return seenIds.size();
    }

    public static List<Double> getAssignmentAverages(ClassDTO classDTO,
            Long asgnId, int resultStyle, List<Short> roles) {
        AssignmentDTO asgnDTO = null;
        // Internal assignments are tried first, then external ones with the same id; a failed
        // internal lookup is rethrown, a failed external lookup is printed and treated as not
        // found, and when neither exists the result is empty.
        try {
            asgnDTO = ServiceFactory.assignmentService().findById(asgnId);
        } catch (ServiceProviderException e) {
            throw new IllegalStateException(e);
        }
        if (asgnDTO != null) {
            // The result style and roles reach only the internal path, because the external
            // overload takes neither.
            return getAssignmentAverages(classDTO, asgnDTO, resultStyle, roles);
        }
        ExternalAssignmentDTO exAsgnDTO = null;
        try {
            exAsgnDTO = ServiceFactory.externalAssignmentService().findByID(asgnId);
        } catch (ServiceProviderException e) {
            e.printStackTrace();
        }

        if (exAsgnDTO != null) {
            // Reached only when no internal assignment has this id.
            return getExternalAssignmentAverages(classDTO, exAsgnDTO);
        }

        return new ArrayList<Double>();
    }

    public static List<Double> getAssignmentAverages(ClassDTO classDTO,
            AssignmentDTO asgnDTO, int resultStyle, List<Short> roles) {

        List<Double> averages = new ArrayList<Double>();
        IGradeBookServiceProvider gbkService = ServiceFactory
                .gradeBookService();
	    ServiceFactory
        	.externalAssignmentService();

        // get the total points for the assignment once
        ClassConf cc = SystemConf.getClassConf(classDTO);
        // The total comes from the class configuration's view of this assignment, so every
        // fraction below shares one divisor.
        Assignment asgn = cc.getAssignment(asgnDTO);
        Double total = asgn.getTotal();

	    // The guard skips building the localized message when debug logging is off.
	    if (log.isDebugEnabled()) {
            log.debug(MessageUtils.getMessage("GradebookUtil.AssignmentAvgs",
                    new Object[] { asgnDTO.getName(), classDTO.getName(),
                            resultStyle }));
        }
        
	// resultStyle 0 is max, 1 average, 2 one score per user, and anything else every row. Each
	// score becomes a fraction of the assignment total, e.g. 7 of 10 points gives 0.7; a zero
	// total yields 0.0 instead of Infinity or NaN. A failed query is rethrown unchecked.
	switch (resultStyle) {
	case 0: // Max
		try {
		    List<IdScoreDTO> max = gbkService.getMaxAssignmentScores(asgnDTO.getId(),
			    classDTO.getCid(), roles);
		    for (IdScoreDTO dto : max) {
			averages
			    .add(total == 0.0 ? 0.0 : dto.getScore()/total);
		    }
		} catch (Exception e) {
		    // DB down
		    throw new IllegalStateException(e);
		}
		break;
	    case 1: // average
		try {
		    List<IdScoreDTO> avg = gbkService.getAverageAssignmentScores(asgnDTO
			    .getId(), classDTO.getCid(), roles);
		    for (IdScoreDTO dto : avg) {
			averages
			    .add(total == 0.0 ? 0.0 : dto.getScore() / total);
		    }
		} catch (Exception e) {
		    // DB down
		    throw new IllegalStateException(e);
		}
		break;
	    case 2: // most recent
		try {
		    List<IdScoreDateDTO> last = gbkService.getMostRecentAssignmentScores(
			    classDTO.getCid(), asgnDTO.getId(), roles);
		    // The first row seen for each user id is kept and later rows for that id are skipped,
		    // so which score survives depends on the order the service returns rows in. For
		    // example, rows for user 4 scoring 6 then 9 out of 10 add only 0.6.
		    Set<Long> seen = new HashSet<Long>();
		    Long userid;
		    double scr;
		    int count = 0;
		    for (IdScoreDateDTO dto : last) {
			userid = dto.getId();
			scr = dto.getScore();
			if (!seen.contains(userid)) {
			    seen.add(userid);
			    averages.add(total == 0.0 ? 0.0
				    : (scr / total));
			    count++;
			}
		    }
		} catch (Exception e) {
		    // DB down
		    throw new IllegalStateException(e);
		}
		break;
	    default: // ALL attempts
		try {
		    // Uses the same query as case 2 but keeps every row, so a user with three rows adds
		    // three fractions.
		    List<IdScoreDateDTO> all = gbkService.getMostRecentAssignmentScores(
			    classDTO.getCid(), asgnDTO.getId(), roles);
		    double scr;
		    for (IdScoreDateDTO dto : all) {
			scr = dto.getScore();
			averages.add(total == 0.0 ? 0.0
				: (scr / total));
		    }
		} catch (Exception e) {
		    // DB down
		    throw new IllegalStateException(e);
		}
		break;
	    }

	    return averages;
    }

    public static List<Double> getExternalAssignmentAverages(ClassDTO classDTO, ExternalAssignmentDTO asgnDTO) {

    	// The guard skips building the message when debug logging is off.
    	if (log.isDebugEnabled()) {
    		log.debug(MessageUtils.getMessage("GradebookUtil.ExternalAssignmentAvgs",
    				new Object[] { asgnDTO.getName(), classDTO.getName() }));
    	}

    	List<Double> averages = new ArrayList<Double>();

    	// resultStyle and roles do not apply to external assignments. A ServiceProviderException
    	// is rethrown unchecked; other exceptions propagate.
    	try {
    		// The list built above is replaced by whatever the service returns.
    		averages = ServiceFactory.gradeBookService()
    		.getExternalAssignmentAverages(asgnDTO.getId(), classDTO.getCid());
    	} catch (ServiceProviderException e) {
    		throw new IllegalStateException(e);
    	}

    	return averages;
    }

    /**
     *
     * @param vsf -
     *            the search form holding the role ids and filters
     * @return the list of UserDTOs of enrolled and active.
     */
    public static List<UserDTO> getUserList(long classId, ViewSearchForm vsf) throws Exception {
            // Returns the service's list directly. Any exception from the form or the service
            // propagates to the caller.
            List<UserDTO> userList = new ArrayList<UserDTO>();

            Long[] asgnIdList = vsf.getAssignmentSelection();
            IProfileServiceProvider profileService = ServiceFactory.profileService();

            // A user-list value of 1 selects users with grades, filtered by the selected
            // assignments, the date range and the active flag. Any other value selects active
            // users by role. getUserCount switches on the same value, so a change to one branch
            // needs the matching change there.
            switch (vsf.getUserList()) {
            case 1:
                    userList = profileService.findUsersWithGrades(classId, asgnIdList, vsf.getRoleIds(), vsf.getUserFilter(), vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive());
                    break;
            default:
                    userList = profileService.findActiveUsersByRole(classId, vsf.getRoleIds(), vsf.getUserFilter());
                    break;
            }

            return userList;
    }

    public static int getUserCount(long classId, ViewSearchForm vsf) throws Exception {
            Long[] asgnIdList = vsf.getAssignmentSelection();
            IProfileServiceProvider profileService = ServiceFactory.profileService();

            // Mirrors getUserList's choice of query, but returns the service's count instead of
            // the rows.
            switch (vsf.getUserList()) {
            case 1:
                    return profileService.countUsersWithGrades(classId, asgnIdList, vsf.getRoleIds(), vsf.getUserFilter(), vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive());
            default:
                    return profileService.countActiveUsersByRole(classId, vsf.getRoleIds(), vsf.getUserFilter());
            }
    }

    public static Map<Long, IdCountCountScoreDTO> getAttemptMap(long classId, Long assignmentId, ViewSearchForm vsf) throws Exception {
            IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();
            // The form's date-range strings are converted by ActionUtils.getDate before the query.
            // Unlike the user-list queries, this one takes the form's filter text.
            List<IdCountCountScoreDTO> numAttempts = gbkService.countAttempts(classId, assignmentId, vsf.getRoleIds(), ActionUtils.getDate(vsf.getDateRangeStart()), ActionUtils.getDate(vsf.getDateRangeEnd()), vsf.getActive(), vsf.getUserFilterText());
            Map<Long, IdCountCountScoreDTO> attemptMap = new HashMap<Long, IdCountCountScoreDTO>();
            // Keyed by user id; if two rows share an id, the later row replaces the earlier one.
            for (IdCountCountScoreDTO attempt : numAttempts) {
                    attemptMap.put(attempt.getId(), attempt);
            }
            return attemptMap;
    }

    public static int getNumAttempts(IdCountCountScoreDTO dto) {
            // A null entry, such as a map lookup for a user with no row, counts as zero attempts.
            if (dto == null)
                    return 0;
            return dto.getCount1();
    }

    public static double getAverageNumAttempts(IdCountCountScoreDTO dto, Integer totalUserCount, ViewSearchForm vsf) {
            if (dto == null)
                    return 0;
            // With user-list value 1, the divisor is the entry's own second count. Otherwise it is
            // the caller's total user count.
            Integer numUsers = (vsf.getUserList() == 1) ? dto.getCount2() : totalUserCount;
            // A null divisor returns 0 rather than unboxing and throwing.
            if (numUsers == null)
                    return 0;
            // Casting before the division keeps the fraction, e.g. 10 attempts over 4 users gives
            // 2.5 rather than 2.
            return ((double)getNumAttempts(dto)/numUsers);
    }

    public static double getAverageScore(IdCountCountScoreDTO dto) {
            // A null entry yields 0 so callers can pass a map lookup directly.
            if (dto == null)
                    return 0;
            // Divides the entry's score by its first count, the attempt count, e.g. a score of 18
            // over 6 attempts gives 3.
            return dto.getScore()/getNumAttempts(dto);
    }
}
