package com.tallezo.mapleta.gradebook.struts.actionform;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.role.IRoleServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.RoleDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.utilities.users.AnyAttributeStartsWithUserFilter;
import com.tallezo.mapleta.utilities.users.UserFilter;

import gateway.Assignment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form behind the gradebook search and view pages. Struts fills it from the request, and
 * the getters turn the raw selections, dates and role checkboxes into the values the queries use.
 */
public class ViewSearchForm extends ActionForm
{
    private static final long serialVersionUID = 1L;
    
	private boolean showStartDate;
	private boolean showStartTime;
	private boolean showEndDate;
	private boolean showEndTime;
	private boolean showNumAttempts;
	private boolean showDuration;
	/**
	 * This default and the one for showGivenName are cleared by reset, so a submitted request
	 * shows these columns only when their boxes are checked.
	 */
	private boolean showLastName = true;
	private boolean showGivenName = true;
	private boolean showMi;
	private boolean showUid;
	private boolean showEmail;
	private boolean showStudentId;
	private int gradingStyle;
	// only students box should be checked on load
	private boolean showStudents = true;
	private boolean showProctors = false;
	private boolean showInstructors = false;
	private int userList;
	
	private boolean showAsgnWeighting;
	private boolean showAsgnNumAttempts;
	private boolean showAsgnAveNumAttempts;
	private boolean showAsgnTotalPoints;
	private boolean showAsgnAveScore;
	private Long dateRangeStart;
	private Long dateRangeEnd;
	private int resultType;
	private String userFilterText = "";

	private Long[] assignmentSelection;
	private Long[] externalSelection;
	private Integer[] modeSelection;
	private long assignmentId;
	private long trId;
	private int quGroup;
	private int quRef;
	private int active;
	private String uid;
	private int actionID;
	private String[] selectedItemStatsItems;

	public String getUserFilterText() {
		return userFilterText;
	}

	public void setUserFilterText(String userFilterText) {
		this.userFilterText = userFilterText;
	}

	public UserFilter getUserFilter(){
		// A new filter is built on each call from the current text, so it always matches the last
		// value set.
		return new AnyAttributeStartsWithUserFilter(userFilterText);
	}
	

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clear the options before the request populates them.
		showStudents = false;
		showProctors = false;
		showInstructors = false;
		showGivenName = false;
		showLastName = false;
		showMi = false;
		showStartDate = false;
		showStartTime = false;
		showEndDate = false;
		showEndTime = false;
		showNumAttempts = false;
		showDuration = false;
		showUid = false;
		showEmail = false;
		showStudentId = false;
		showAsgnWeighting = false;
		showAsgnNumAttempts = false;
		showAsgnAveNumAttempts = false;
		showAsgnTotalPoints = false;
		showAsgnAveScore = false;
    	// active starts at 1 on each request unless the request supplies another value.
    	active = 1;
		// These arrays are left empty rather than null, so a request without these parameters
		// reads as "nothing selected".
		selectedItemStatsItems = new String[0];
    	//The selected assignments are stored in the assignmentSelection attribute.
		assignmentSelection = new Long[0];
		externalSelection = new Long[0];
	}

	
	public AssignmentDTO[] getAssignmentDTOSelection(ClassDTO classDTO)
	{
	    AssignmentDTO[] asgns;
		Long[] assignmentSelection = getAssignmentSelection();
		if(assignmentSelection.length > 0){
		// The result has one slot per selected id. Any slot the service list does not fill stays
		// null.
		asgns = new AssignmentDTO[assignmentSelection.length];			
			try {
				IAssignmentServiceProvider assignmentServiceProvider = ServiceFactory.assignmentService();
				// The lookup is limited to the given class, so ids from other classes are not
				// returned.
				List<AssignmentDTO> assignmentList = assignmentServiceProvider.findByIdsInClass(classDTO.getCid(),assignmentSelection);
				assignmentList.toArray(asgns);
			}
			catch (Exception e) {
				asgns = new AssignmentDTO[0];
				e.printStackTrace();
			}
		}
		else
		{
			asgns = new AssignmentDTO[0];
		}
		
		return asgns;
	}

    public ExternalAssignmentDTO[] getExternalAssignmentDTOSelection(ClassDTO classDTO) 
    {
        IExternalAssignmentServiceProvider exService = ServiceFactory.externalAssignmentService();
        ExternalAssignmentDTO[] asgns;
        Long [] selection = getExternalSelection();
        if (selection.length > 0)
        {
            asgns = new ExternalAssignmentDTO[selection.length];
            // One lookup per id, in selection order, so asgns[i] matches selection[i].
            for (int i = 0; i < selection.length; i++)
            {
                long id = selection[i];
                try
                {
                    asgns[i] = exService.findByID(id);
                } catch (ServiceProviderException e)
                {
                    // The first failed lookup throws away every result so far and returns an empty
                    // array, not a partial one.
                    asgns =  new ExternalAssignmentDTO[0];
                    e.printStackTrace();
                    break;
                }
                
            }
            
        } else
        {
            asgns =  new ExternalAssignmentDTO[0];
        }
        return asgns;
    }
	
	private Assignment.Mode[] getModeObjectSelection() {
		Integer[] modeSelections = getModeSelection();
		Assignment.Mode [] modes = new Assignment.Mode[modeSelections.length];

		for (int x=0; x < modeSelections.length; x++) {
			int tempSelection = modeSelections[x];
            modes[x] = Assignment.Mode.getByModeOrdinal(tempSelection);
        }
		return modes;
	}

	/**
	 * @return the assignmentSelection
	 */
	public Long[] getAssignmentSelection() {
		// Never returns null. Callers can read length without a check.
		return assignmentSelection == null ? new Long[0] : assignmentSelection;
	}

	/**
	 * Splits the selection: negative ids are external assignments, the rest are assignments.
	 *
	 * @param assignmentSelection
	 *            the assignmentSelection to set
	 */
	public void setAssignmentSelection(Long[] assignmentSelection) {
	    // Negative ids stand for external assignments and are stored negated. For example, {5, -3,
	    // 0} gives assignmentSelection {5, 0} and externalSelection {3}. Zero counts as a regular
	    // assignment. A null array or a null element throws a NullPointerException while unboxing
	    // or iterating.
	    List<Long> asgn = new ArrayList<Long>();
	    List<Long> ext = new ArrayList<Long>();
	    for (Long l:assignmentSelection)
	    {
	        if (l < 0)
	        {
	            ext.add((l * -1));
	        } else
	        {
	            asgn.add(l);
	        }
	    }
	    // Every call replaces externalSelection as well, so the two arrays always come from the
	    // same submitted list.
	    setExternalSelection(ext.toArray(new Long[0]));
		this.assignmentSelection = asgn.toArray(new Long[0]);
	}

	/**
	 * @return the dateRangeEnd
	 */
	public Long getDateRangeEnd() {
    	// Set to end of day of given date.
	    if ((dateRangeEnd == null) || (dateRangeEnd == 0))
	        return dateRangeEnd;
	    // Moves the stored instant to 23:59:59.999 of the same day in the default time zone, so
	    // the whole end day falls inside the range. For example, 10:15 on a day becomes
	    // 23:59:59.999 that day. A null or 0 value is returned unchanged.
	    Calendar calendar = Calendar.getInstance();
    	calendar.setTime(new Date(dateRangeEnd));
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 59);
    	calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	/**
	 * @param dateRangeEnd
	 *            the dateRangeEnd to set
	 */
	public void setDateRangeEnd(Long dateRangeEnd) {
		this.dateRangeEnd = dateRangeEnd;
	}

	/**
	 * @return the dateRangeStart
	 */
	public Long getDateRangeStart() {
		// Set to start of day, from beginning of day.
		if ((dateRangeStart == null) || (dateRangeStart == 0))
	        return dateRangeStart;
        // Moves the stored instant to 00:00:00.000 of its day in the default time zone, so the
        // whole start day is included. A null or 0 value is returned unchanged.
        Calendar calendar = Calendar.getInstance();
	    calendar.setTime(new Date(dateRangeStart));
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @param dateRangeStart
	 *            the dateRangeStart to set
	 */
	public void setDateRangeStart(Long dateRangeStart) {
		this.dateRangeStart = dateRangeStart;
	}

	/**
	 * @return the modeSelection
	 */
	public Integer[] getModeSelection() {
		// Never returns null. An unset selection is an empty array.
		return modeSelection == null ? new Integer[0] : modeSelection;
	}

	/**
	 * @param modeSelection
	 *            the modeSelection to set
	 */
	public void setModeSelection(Integer[] modeSelection) {
		this.modeSelection = modeSelection;
	}

	/**
	 * @return the showAsgnAveNumAttempts
	 */
	public boolean isShowAsgnAveNumAttempts() {
		return showAsgnAveNumAttempts;
	}

	/**
	 * @param showAsgnAveNumAttempts
	 *            the showAsgnAveNumAttempts to set
	 */
	public void setShowAsgnAveNumAttempts(boolean showAsgnAveNumAttempts) {
		this.showAsgnAveNumAttempts = showAsgnAveNumAttempts;
	}

	/**
	 * @return the showAsgnAveScore
	 */
	public boolean isShowAsgnAveScore() {
		return showAsgnAveScore;
	}

	/**
	 * @param showAsgnAveScore
	 *            the showAsgnAveScore to set
	 */
	public void setShowAsgnAveScore(boolean showAsgnAveScore) {
		this.showAsgnAveScore = showAsgnAveScore;
	}

	/**
	 * @return the showAsgnNumAttempts
	 */
	public boolean isShowAsgnNumAttempts() {
		return showAsgnNumAttempts;
	}

	/**
	 * @param showAsgnNumAttempts
	 *            the showAsgnNumAttempts to set
	 */
	public void setShowAsgnNumAttempts(boolean showAsgnNumAttempts) {
		this.showAsgnNumAttempts = showAsgnNumAttempts;
	}

	/**
	 * @return the showAsgnTotalPoints
	 */
	public boolean isShowAsgnTotalPoints() {
		return showAsgnTotalPoints;
	}

	/**
	 * @param showAsgnTotalPoints
	 *            the showAsgnTotalPoints to set
	 */
	public void setShowAsgnTotalPoints(boolean showAsgnTotalPoints) {
		this.showAsgnTotalPoints = showAsgnTotalPoints;
	}

	/**
	 * @return the showAsgnWeighting
	 */
	public boolean isShowAsgnWeighting() {
		return showAsgnWeighting;
	}

	/**
	 * @param showAsgnWeighting
	 *            the showAsgnWeighting to set
	 */
	public void setShowAsgnWeighting(boolean showAsgnWeighting) {
		this.showAsgnWeighting = showAsgnWeighting;
	}

	/**
	 * @return the showEmail
	 */
	public boolean isShowEmail() {
		return showEmail;
	}

	/**
	 * @param showEmail
	 *            the showEmail to set
	 */
	public void setShowEmail(boolean showEmail) {
		this.showEmail = showEmail;
	}

	/**
	 * @return the showEndDate
	 */
	public boolean isShowEndDate() {
		return showEndDate;
	}

	/**
	 * @param showEndDate
	 *            the showEndDate to set
	 */
	public void setShowEndDate(boolean showEndDate) {
		this.showEndDate = showEndDate;
	}

	/**
	 * @return the showEndTime
	 */
	public boolean isShowEndTime() {
		return showEndTime;
	}

	/**
	 * @param showEndTime
	 *            the showEndTime to set
	 */
	public void setShowEndTime(boolean showEndTime) {
		this.showEndTime = showEndTime;
	}

	/**
	 * @return the showStudentId
	 */
	public boolean isShowStudentId() {
		return showStudentId;
	}

	/**
	 * @param showStudentId
	 *            the showStudentId to set
	 */
	public void setShowStudentId(boolean showStudentId) {
		this.showStudentId = showStudentId;
	}

	/**
	 * @return the showGivenName
	 */
	public boolean isShowGivenName() {
		return showGivenName;
	}

	/**
	 * @param showFirstName
	 *            the showGivenName to set
	 */
	public void setShowGivenName(boolean showFirstName) {
		this.showGivenName = showFirstName;
	}

	/**
	 * @return the showLastName
	 */
	public boolean isShowLastName() {
		return showLastName;
	}

	/**
	 * @param showLastName
	 *            the showLastName to set
	 */
	public void setShowLastName(boolean showLastName) {
		this.showLastName = showLastName;
	}

	/**
	 * @return the showMi
	 */
	public boolean isShowMi() {
		return showMi;
	}

	/**
	 * @param showMi
	 *            the showMi to set
	 */
	public void setShowMi(boolean showMi) {
		this.showMi = showMi;
	}

	/**
	 * @return the showNumAttempts
	 */
	public boolean isShowNumAttempts() {
		return showNumAttempts;
	}

	/**
	 * @param showNumAttempts
	 *            the showNumAttempts to set
	 */
	public void setShowNumAttempts(boolean showNumAttempts) {
		this.showNumAttempts = showNumAttempts;
	}

	/**
	 * @return the showStartDate
	 */
	public boolean isShowStartDate() {
		return showStartDate;
	}

	/**
	 * @param showStartDate
	 *            the showStartDate to set
	 */
	public void setShowStartDate(boolean showStartDate) {
		this.showStartDate = showStartDate;
	}

	/**
	 * @return the showStartTime
	 */
	public boolean isShowStartTime() {
		return showStartTime;
	}

	/**
	 * @param showStartTime
	 *            the showStartTime to set
	 */
	public void setShowStartTime(boolean showStartTime) {
		this.showStartTime = showStartTime;
	}

	/**
	 * @return the showUid
	 */
	public boolean isShowUid() {
		return showUid;
	}

	/**
	 * @param showUid
	 *            the showUid to set
	 */
	public void setShowUid(boolean showUid) {
		this.showUid = showUid;
	}

	/**
	 * @return the gradingStyle
	 */
	public int getGradingStyle() {
		return gradingStyle;
	}

	/**
	 * @param gradingStyle
	 *            the gradingStyle to set
	 */
	public void setGradingStyle(int gradingStyle) {
		this.gradingStyle = gradingStyle;
	}

	/**
	 * @return the resultType
	 */
	public int getResultType() {
		return resultType;
	}

	/**
	 * @param resultType
	 *            the resultType to set
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * @return the actionID
	 */
	public int getActionID() {
		return actionID;
	}

	/**
	 * @param action
	 *            the actionID to set
	 */
	public void setActionID(int action) {
		actionID = action;
	}
	
	/**
	 * @return the assignmentId
	 */
	public long getAssignmentId() {
		return assignmentId;
	}
	
	/**
	 * @param assignmentId the assignmentId to set
	 */
	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}

	/**
	 * @return the quGroup
	 */
	public int getQuGroup() {
		return quGroup;
	}

	/**
	 * @param quGroup the quGroup to set
	 */
	public void setQuGroup(int quGroup) {
		this.quGroup = quGroup;
	}
	
	/**
	 * @return the quRef
	 */
	public int getQuRef() {
		return quRef;
	}

	/**
	 * @param quRef the quRef to set
	 */
	public void setQuRef(int quRef) {
		this.quRef = quRef;
	}
	
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}	

	/**
	 * @return the trId
	 */
	public long getTrId() {
		return trId;
	}
	
	/**
	 * @param trId the trId to set
	 */
	public void setTrId(long trId) {
		this.trId = trId;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int value) {
		active = value;
	}

	public boolean isShowDuration() {
		return showDuration;
	}

	public void setShowDuration(boolean showDuration) {
		this.showDuration = showDuration;
	}

	public int getUserList() {
		return userList;
	}

	public void setUserList(int userList) {
		this.userList = userList;
	}

	public boolean isShowInstructors() {
		return showInstructors;
	}

	public void setShowInstructors(boolean showInstructors) {
		this.showInstructors = showInstructors;
	}

	public boolean isShowProctors() {
		return showProctors;
	}

	public void setShowProctors(boolean showProctors) {
		this.showProctors = showProctors;
	}

	public boolean isShowStudents() {
		return showStudents;
	}

	public void setShowStudents(boolean showStudents) {
		this.showStudents = showStudents;
	}

    public Long[] getExternalSelection()
    {
        // Never returns null, even after setExternalSelection(null).
        return externalSelection == null ? new Long[0] : externalSelection;
    }

    public void setExternalSelection(Long[] externalSelection)
    {
        this.externalSelection = externalSelection;
    }

	public String[] getSelectedItemStatsItems() {
		// Unlike the selection getters, this returns whatever was last set, which may be null.
		return selectedItemStatsItems;
	}

	public void setSelectedItemStatsItems(String[] selectedItemStatsItems) {
		this.selectedItemStatsItems = selectedItemStatsItems;
	}
    
    public List<RoleDTO> getRoles()
    {
        IRoleServiceProvider roleService = ServiceFactory.roleService();
        List<RoleDTO> roles = new ArrayList<RoleDTO>();
        // Roles are added in the order students, proctors, instructors. A lookup that fails is
        // skipped and the others are still added.
        if (this.showStudents)
        {
            try
            {
                roles.add(roleService.findByName(Role.STUDENT.toString()));
            }
            catch (ServiceProviderException e)
            {
                e.printStackTrace();
            }
        }
        if (this.showProctors)
        {
            try
            {
                roles.add(roleService.findByName(Role.PROCTOR.toString()));
            }
            catch (ServiceProviderException e)
            {
                e.printStackTrace();
            }
        }
        if (this.showInstructors)
        {
            try
            {
                roles.add(roleService.findByName(Role.INSTRUCTOR.toString()));
            }
            catch (ServiceProviderException e)
            {
                e.printStackTrace();
            }
        }
        // This runs when no box is checked or every lookup failed. The list then holds the UNSET
        // role, so callers never get an empty list unless this lookup fails too.
        if (roles.isEmpty())
        {
            try
            {
                roles.add(roleService.findByName(Role.UNSET.toString()));
            }
            catch (ServiceProviderException e)
            {
                e.printStackTrace();
            }
        }
        return roles;
    }

    /**
     * Gives the same role choice as getRoles, but as ordinals, with no service call. The two
     * methods must stay in step.
     */
    public List<Short> getRoleIds()
    {
        List<Short> rolesIds = new ArrayList<Short>();
        if (this.showStudents)
        {
            rolesIds.add((short) Role.STUDENT.getRoleOrdinal());
        }
        if (this.showProctors)
        {
            rolesIds.add((short) Role.PROCTOR.getRoleOrdinal());
        }
        if (this.showInstructors)
        {
            rolesIds.add((short) Role.INSTRUCTOR.getRoleOrdinal());
        }
        // With no role box checked, the UNSET ordinal is used so the list is never empty.
        if (rolesIds.isEmpty())
        {
            rolesIds.add((short) Role.UNSET.getRoleOrdinal());
        }
        
        return rolesIds;
    }
    
    /**
     * Test whether the summary data item header should be output, and the summary data items.
     */
    public boolean showSummaryData()
    {
        // Only the attempt-count, average-attempt and average-score flags count here. Weighting
        // and total points alone do not turn on the summary header.
        return (isShowAsgnAveNumAttempts() || isShowAsgnNumAttempts() || isShowAsgnAveScore());
    }
}
