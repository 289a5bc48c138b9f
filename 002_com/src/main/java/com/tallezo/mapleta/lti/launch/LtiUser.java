package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIFieldMappingDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.util.WsUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LtiUser implements Serializable {
    private static final long serialVersionUID = 4189882136291944614L;
    
    /**
     * user's id within the tool consumer
     */
    private String id;

    /**
     * array of role names - this will include the small set of pre-defined LIS roles for
     * (Institution/System Role) as well as any vendor-defined roles which may start with
     * a URL
     */
    private List<String> roles;

    /**
     * the built in MapTA role that best fits the user's LTI role.  Clients are discouraged
     * from looking at the roles list. Insead, if a specific behaviour depends on a particular role
     * check to see whether or not the user has the permission that the role implies
     */
    private long role;

    /**
     * first name of user - may be composed of multiple tokens
     */
    private String firstName;

    /**
     * family name of user
     */
    private String lastName;

    /**
     * middle name of user
     */
    private String middleName;

    /**
     * fully qualified name of the user
     */
    private String fullName;

    /**
     * user's email address
     */
    private String email;

    /**
     * the login name that will be used to validate against any existing users
     */
    private String userLogin;

    /**
     * the user's institution-assigned identifier
     */
    private String studentId;
    
    /**
     * the identifier of the course from which the launch has been initiated
     */
    private String courseId;
    
    private String classId;
    private String classUid;
    
    /**
     * the OAuth 1.0 consumer key for the tool consumer
     */
    private String consumerKey;
    
    private String resourceLinkId;
    private String resourceLinkTitle;
    
    /**
     * The preferred language for outcome data etc. 
     * Examples: fr for French or en-US for US English.
     */
    private String locale;
    
    /**
     * the short name of the course or section 
     */
    private String classLabel;
    
    /**
     * the longer, descriptive title of the course or section
     */
    private String classTitle;

    /**
     * the MapleTA assignment associated with the resource link (optional).
     */
    private String assignmentId;
    
    /**
     * The product family code for the tool consumer.
     */
    private String toolConsumerProductFamilyCode;
    
    public LtiUser(HttpServletRequest request) throws LtiException {
        try {
            if ("ToolRoleConsumer".equals(request.getAttribute("ToolRole")))
                constructInstanceForConsumer(request);
            else
                constructInstanceForProvider(request);
        } catch (ServiceProviderException e) {
            e.printStackTrace();
            throw new LtiException(e);
        }
    }

    private void constructInstanceForProvider(HttpServletRequest request) throws ServiceProviderException, LtiException {
        id = request.getParameter("user_id");
        LtiRoles ltiRoles = new LtiRoles(request.getParameter("roles"));
        role = ltiRoles.getLaunchRole();

        firstName = request.getParameter("lis_person_name_given");
        lastName = request.getParameter("lis_person_name_family");
        middleName = "";
        email = request.getParameter("lis_person_contact_email_primary");
        if(firstName == null || lastName == null || email == null) {
            throw new LtiException(MessageUtils.getMessage("lti.missinginfo.msg"));
        }
        
        toolConsumerProductFamilyCode = request.getParameter("tool_consumer_info_product_family_code");
        if(toolConsumerProductFamilyCode != null){
            toolConsumerProductFamilyCode = toolConsumerProductFamilyCode.toLowerCase().trim();
        }
        
        userLogin = trimIfNotNull(new StringBuffer().append(toolConsumerProductFamilyCode)
                .append("_user_").append(id).append("(").append(firstName).append(" ")
                .append(lastName).append(")").toString()).toLowerCase();
        UserDTO user = lookupUser(request);
        if (user != null) {
            userLogin = user.getUid();
            studentId = user.getStudentID();
            email = user.getEmail();
            firstName = user.getGivenName();
            lastName = user.getSn();
        }

        courseId = request.getParameter("context_id");

        consumerKey = request.getParameter("oauth_consumer_key");
        resourceLinkId = request.getParameter("resource_link_id");
        classId = request.getParameter("custom_mapleta_class_id") == null ?  getMappedClass() : request.getParameter("custom_mapleta_class_id");
        assignmentId = request.getParameter("custom_mapleta_assignment_id") == null ?  getMappedAssignment() : request.getParameter("custom_mapleta_assignment_id");
    }

    /**
     * The logged-in user and the open class, as a tool consumer sends them in a launch; the
     * resource link is named by the request parameters resourceLinkId and resourceLinkTitle.
     */
    private void constructInstanceForConsumer(HttpServletRequest request) {
        Context context = Context.getContext(request);
        UserDTO user = context.getUser();
        id = String.valueOf(user.getId());
        userLogin = user.getUid();
        firstName = user.getGivenName();
        lastName = user.getSn();
        fullName = user.getFullName();
        email = user.getEmail();
        switch (context.getRoleInClass(context.getCid())) {
            case ADMINISTRATOR: roles = Collections.singletonList("Administrator"); break;
            case INSTRUCTOR: roles = Collections.singletonList("Instructor"); break;
            case PROCTOR: roles = Collections.singletonList("TeachingAssistant"); break;
            default: roles = Collections.singletonList("Learner");
        }
        // classes keep no short name, so the label is the class name as well
        classUid = String.valueOf(context.getCid());
        classLabel = classTitle = context.getClassName();
        resourceLinkId = request.getParameter("resourceLinkId");
        resourceLinkTitle = request.getParameter("resourceLinkTitle");
    }

    public UserDTO createNewUser(HttpServletRequest request) throws LtiException  {
        UserDTO userDTO = new UserDTO();
        userDTO.setUid(userLogin);
        userDTO.setStudentID(studentId);
        userDTO.setGivenName(firstName);
        userDTO.setSn(lastName);
        userDTO.setCn(new StringBuffer().append(firstName).append(" ").append(lastName).toString());
        userDTO.setEmail(email);
        userDTO.setUserPassword(WsUtils.makeRandomString(8));
        userDTO.setSystemRoleId(getRole());
        userDTO.setValidated(true);
        userDTO.setLastLogin(new Date());
        userDTO.setAnonymous(false);
        
        //check the user LTI mapping table to see if any other fields need to be populated
        try
        {
            List<LTIFieldMappingDTO> fieldMappings = ServiceFactory.ltiFieldMappingService().findAllRecords();
            Collections.sort(fieldMappings, new Comparator<LTIFieldMappingDTO>() {
                @Override
                public int compare(LTIFieldMappingDTO arg0, LTIFieldMappingDTO arg1) {
                    return arg0.getPriority() > arg1.getPriority()?-1:arg0.getPriority() == arg1.getPriority()?0:1;
                }
            });
            
            for(LTIFieldMappingDTO fieldMapping : fieldMappings) {
                String parameterName = fieldMapping.getExternalParameter().toLowerCase();
                String parameterValue = request.getParameter(parameterName);
                if(parameterValue == null)
                {
                    parameterValue = request.getParameter("custom_" + parameterName);
                }
                if(parameterValue != null) {
                    switch (UserDTO.UNIQUE_FIELD.valueOf(fieldMapping.getUserProfileField())) {
                    case USER_NAME:
                        if (ServiceFactory.profileService().findProfileByUid(parameterValue) == null)
                            userDTO.setUid(parameterValue);
                        break;
                    case EMAIL:
                        if (ServiceFactory.profileService().findProfileByEmailAddress(parameterValue) == null)
                            userDTO.setEmail(parameterValue);
                        break;
                    case STUDENT_ID:
                        if (ServiceFactory.profileService().findProfileByStudentId(parameterValue) == null)
                            userDTO.setStudentID(parameterValue);
                        break;
                    default:
                        
                        break;
                    }                    
                }
            }
        }
        catch(ServiceProviderException ex)
        {
            throw new LtiException(ex);
        }
        
        IProfileServiceProvider profileServiceProvider = ServiceFactory.profileService();
        
        try {
            //check that no duplicate email addresses or student ids exist
            if(profileServiceProvider.findProfileByEmailAddress(userDTO.getEmail()) != null)
            {
                throw new LtiException(MessageUtils.getMessage("lti.createuser.duplicateEmail"));
            }
            if(profileServiceProvider.findProfileByStudentId(userDTO.getStudentID()) != null)
            {
                throw new LtiException(MessageUtils.getMessage("lti.createuser.duplicateStudentId"));
            }
            
            ServiceFactory.beginTransaction();

            profileServiceProvider.createProfile(userDTO);

            ServiceFactory.commitTransaction();
        } catch (ServiceProviderException e) {
            ServiceFactory.rollbackTransaction();
            e.printStackTrace();
            throw new LtiException(e);
        }
        return userDTO;
    }

    // Looks up an existing user through the LTI field mappings, falling back to the generated login name
    private UserDTO lookupUser(HttpServletRequest request) throws ServiceProviderException {
        UserDTO user = null;
        List<LTIFieldMappingDTO> fieldMappings = ServiceFactory.ltiFieldMappingService().findAllRecords();

        // Process the field mappings in order of lowest priority to highest
        Collections.sort(fieldMappings, new Comparator<LTIFieldMappingDTO>() {
            @Override
            public int compare(LTIFieldMappingDTO arg0, LTIFieldMappingDTO arg1) {
                return arg0.getPriority() > arg1.getPriority()?1:arg0.getPriority() == arg1.getPriority()?0:-1;
            }
        });
        
        for(LTIFieldMappingDTO fieldMapping : fieldMappings) {
            if(user != null)
            {
                break;
            }
            String parameterName = fieldMapping.getExternalParameter().toLowerCase();
            String parameterValue = request.getParameter(parameterName);
            if(parameterValue == null)
            {
                parameterValue = request.getParameter("custom_" + parameterName);
            }
            if(parameterValue != null) {
                switch (UserDTO.UNIQUE_FIELD.valueOf(fieldMapping.getUserProfileField())) {
                case USER_NAME:
                    user = ServiceFactory.profileService().findProfileByUid(parameterValue);
                    break;
                case EMAIL:
                    user = ServiceFactory.profileService().findProfileByEmailAddress(parameterValue);
                    break;
                case STUDENT_ID:
                    user = ServiceFactory.profileService().findProfileByStudentId(parameterValue);
                    break;
                default:
                    
                    break;
                }                    
            }
        }
        if(user == null) {
            
            user = ServiceFactory.profileService().findProfileByUid(userLogin);
        }
        if (user != null)
        {
            overwriteInformation(user, request);
        }
        return user;
    }

    private void overwriteInformation(UserDTO user, HttpServletRequest request) throws ServiceProviderException {
            user.setGivenName(firstName);
            user.setSn(lastName);
            user.setCn(new StringBuffer().append(firstName).append(" ").append(lastName).toString());
            if (ServiceFactory.profileService().findProfileByEmailAddress(email) == null)
                user.setEmail(email);
            //check the user LTI mapping table to see if any other fields need to be populated
            List<LTIFieldMappingDTO> fieldMappings = ServiceFactory.ltiFieldMappingService().findAllRecords();

            // Process the field mappings in order of highest priority to lowest
            Collections.sort(fieldMappings, new Comparator<LTIFieldMappingDTO>() {
                @Override
                public int compare(LTIFieldMappingDTO arg0, LTIFieldMappingDTO arg1) {
                    return arg0.getPriority() > arg1.getPriority()?-1:arg0.getPriority() == arg1.getPriority()?0:1;
                }
            });
            
            for(LTIFieldMappingDTO fieldMapping : fieldMappings) {
                String parameterName = fieldMapping.getExternalParameter().toLowerCase();
                String parameterValue = request.getParameter(parameterName);
                if(parameterValue == null)
                {
                    parameterValue = request.getParameter("custom_" + parameterName);
                }
                if(parameterValue != null) {
                    switch (UserDTO.UNIQUE_FIELD.valueOf(fieldMapping.getUserProfileField())) {
                    case EMAIL:
                        if (ServiceFactory.profileService().findProfileByEmailAddress(parameterValue) == null)
                            user.setEmail(parameterValue);
                        break;
                    case STUDENT_ID:
                        if (ServiceFactory.profileService().findProfileByStudentId(parameterValue) == null)
                            user.setStudentID(parameterValue);
                        break;
                    default:
                        
                        break;
                    }                    
                }
            }

            ServiceFactory.beginTransaction();
            try
            {
                ServiceFactory.profileService().save(user);
                ServiceFactory.commitTransaction();
            }
            catch(ServiceProviderException ex)
            {
                ex.printStackTrace();
            
                ServiceFactory.rollbackTransaction();
                throw ex;
            }
    }

    private String trimIfNotNull(String value) {
        if (value != null) {
            return value.trim();
        } else
            return null;
    }

    public String getActionId() {
        //we always want to open MapTA to the class home page
        return "classHome";
    }

    public long getRole() {
        return role;
    }

    private String getMappedClass() throws ServiceProviderException {
        try {
            LTIMappingDTO mapping = ServiceFactory.ltiMappingService().findByKey(getResourceGuid());
            return mapping == null ? "-1" : String.valueOf(mapping.getClassId());
        } catch (ServiceProviderException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public String getResourceGuid() {
        return new StringBuffer().append(consumerKey)
                .append("/")
                .append(courseId)
                .append("/")
                .append(resourceLinkId).toString();
    }

    public String getContextGuid()
    {
        return new StringBuffer().append(consumerKey)
                .append("/")
                .append(courseId).toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getEmail() {
        return email;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getResourceLinkId() {
        return resourceLinkId;
    }

    public String getLocale() {
        return locale;
    }

    public String getClassLabel() {
        return classLabel;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public String getFullName() {
        return fullName;
    }

    public String getResourceLinkTitle() {
        return resourceLinkTitle;
    }

    public String getClassUid() {
        return classUid;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }
    
    /**
     * Return the assignment mapped to the current resource link.
     * Called only if "custom_mapleta_assignment_id" is not set.
     */
    private String getMappedAssignment() throws ServiceProviderException {
        try {
            LTIMappingDTO mapping = ServiceFactory.ltiMappingService().findByKey(getResourceGuid());
            return mapping == null ? "-1" : String.valueOf(mapping.getAssignmentId());
        } catch (ServiceProviderException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
