/*
 * Holds one logged-in user's session state: the user, the role in force, the selected class id,
 * locale, remote address, an access token, MathApp worksheet keys and an optional LTI launch. The
 * role in force comes from the user and the class id through getCurrentRole(UserDTO,long). It is
 * recomputed in the constructor and in setCid, and every isAuthorized check reads that cached
 * role. The object lives under the session attribute "context", and binding or unbinding it adds
 * it to or removes it from ActiveSessions. The home directory and URL helpers pick a class or user
 * folder and map it onto the server URL by its path below PUBLIC_HTML.
 */
package com.tallezo.mapleta.session;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.lti.launch.LtiLaunch;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.roleprivileges.ClassPrivilege;
import com.tallezo.mapleta.roleprivileges.Privilege;
import com.tallezo.mapleta.roleprivileges.RolePrivileges;
import com.tallezo.mapleta.utilities.struts.ActionUtils;
import com.tallezo.server.router.MapleCall;

import gateway.ClassConf;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Context maintains the role-based state for the currently
 * logged in user; the user's current privileges; and the user's current domain (class).
 * While bound to a session it is registered in ActiveSessions.
 */
public final class Context implements Serializable, HttpSessionBindingListener {

    private static final long serialVersionUID = 1L;

    protected static Log logger = LogFactory.getLog(Context.class);


    private UserDTO user = null;
    /**
     * Cached result of getCurrentRole for user and cid. It is set only by the constructor and
     * setCid, so setUser alone leaves it stale.
     */
    private RolePrivilegesDTO currentRole = null;
    /**
     * -1 means no class is selected, and the role is then the system role.
     */
    private long cid = -1; // class id
    private Locale locale;
    private String module;
    private Date lastLogin;
    private String remoteAddr;
    private String accessToken;
    private boolean usingLockdownBrowser = false;
    private boolean isMultipleSession = false; //should code always be calling getLastLogin() instead?
    private boolean isMultipleSessionWarningDelivered = false;
    private boolean activeAssignment = false;

    private Map<String, String> mathAppKeyMap; //maps MathApp key to worksheet
    /**
     * A non-null value marks this session as started by an LTI launch.
     */
    private LtiLaunch ltiLaunch;

    private Context() {
    }

    /**
     * cid is still -1 when setCurrentRole runs, so a new context starts on the user's system role.
     */
    public Context(UserDTO user, HttpServletRequest request) {
        this.locale = request.getLocale();
        this.user = user;
        remoteAddr = request.getRemoteAddr();
        // For example, a session id "ABC123.node1" gives the token "ABC123".
        accessToken = ActionUtils.getSession(request)
        		.getId().replaceAll("[^\\w].*", "");  /* since we are using the session id
        											   * as access token, we remove
        											   * anything after the first non-word char
        											   */
        setCurrentRole();
    }

    public RolePrivilegesDTO getRole() {
        return getCurrentRole();
    }
    
    public RolePrivilegesDTO getCurrentRole() {
        return currentRole;
    }
    
    /**
     * Read from the user on every call, so this follows setUser while currentRole does not.
     */
    public RolePrivilegesDTO getSystemRole() {
        return user.getSystemRole();
    }

    /**
     * The user's role outside any class, that is the system role, on the Role scale.
     */
    public Role getDefaultRole() {
        return toRole(getSystemRole());
    }

    /**
     * The role the user has in the given class, on the Role scale, resolved as getCurrentRole
     * does: -1 gives the system role, a class without a role of the user GUEST.
     */
    public Role getRoleInClass(long _cid) {
        return toRole(getCurrentRole(getUser(), _cid));
    }

    /**
     * The name of the current role on the Role scale, e.g. "STUDENT".
     */
    public String getRoleName() {
        return toRole(getCurrentRole()).toString();
    }

    /**
     * A built-in role is the Role of its id. Any other role is taken by its type: administrator
     * roles as ADMINISTRATOR, faculty roles as INSTRUCTOR, student roles as STUDENT.
     */
    private static Role toRole(RolePrivilegesDTO role) {
        // A missing role maps to UNSET rather than failing.
        if (role == null) {
            return Role.UNSET;
        }
        // Ids from 0 up to one less than the number of Role constants count as built-in. The Role
        // is then picked by the role's ordinal, not by the id itself.
        if (role.getId() >= 0 && role.getId() < Role.values().length) {
            return Role.getRole(role.getRoleOrdinal());
        }
        if (role.isAdminRole()) {
            return Role.ADMINISTRATOR;
        }
        // Any role that is neither admin nor faculty falls to STUDENT.
        return role.isFacultyRole() ? Role.INSTRUCTOR : Role.STUDENT;
    }

    private void setCurrentRole() {
        currentRole = getCurrentRole(getUser(), getCid());
    }

    /**
     * Resolution order: cid -1 gives the system role. Otherwise the class role from
     * getRolePrivilegesInClass is used, and if that is null, the guest role. A failed lookup in
     * the class service also arrives here as null and so also gives guest.
     */
    public static RolePrivilegesDTO getCurrentRole(UserDTO usr, long _cid) {

        RolePrivilegesDTO systemRole = usr.getSystemRole();

        if (_cid == -1) {
            return systemRole;
        }
        RolePrivilegesDTO role = getRolePrivilegesInClass(usr, _cid);

        if (role == null) {
            role = RolePrivileges.getGuest();
        }
        return role;
    }

    /**
     * Uses the cached currentRole, so it reflects the class chosen through setCid.
     */
    public boolean isAuthorized(Privilege privilege) {
        return privilege.hasPrivilege(getCurrentRole());
    }
    
    /**
     * Returns at the first granted privilege. With no arguments it returns false.
     */
    public boolean isAuthorizedOr(Privilege... privileges) {
    	for (Privilege p : privileges) {
    		if (isAuthorized(p)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * With no arguments it returns true. The && short-circuits, so after the first denial no
     * further privilege is asked, though the loop runs to the end.
     */
    public boolean isAuthorizedAnd(Privilege... privileges) {
        boolean auth = true;
        for (Privilege p : privileges) {
            auth = auth && isAuthorized(p);
        }
        
        return auth;
    }
    
    public boolean notAuthorized(Privilege privilege) {
        return !isAuthorized(privilege);
    }

    /**
     * isStudent, isFaculty and isAdmin test the current role, which follows the selected class.
     * The isSystem variants below test the system role, so the two answers can differ once a class
     * is chosen.
     */
    public boolean isStudent() {
        if (getRole().getRoleType() == 2)
            return true;
        return false;
    }

    public boolean isFaculty() {
        if (getRole().getRoleType() == 1)
            return true;
        return false;
    }

    public boolean isAdmin() {
        if (getRole().getRoleType() == 0)
            return true;
        return false;
    }
    
    public boolean isSystemStudent() {
        if (getSystemRole().getRoleType() == 2)
            return true;
        return false;
    }

    public boolean isSystemFaculty() {
        if (getSystemRole().getRoleType() == 1)
            return true;
        return false;
    }

    public boolean isSystemAdmin() {
        if (getSystemRole().getRoleType() == 0)
            return true;
        return false;
    }   
        
    /**
     * Hex MD5 of the input's bytes in the platform default charset. A null input comes back as
     * null.
     */
    public static String md5(String input) throws NoSuchAlgorithmException {
        String result = input;
        if (input != null) {

            MessageDigest md = MessageDigest.getInstance("MD5"); //or "SHA-1"
            md.update(input.getBytes());
            BigInteger hash = new BigInteger(1, md.digest());
            result = hash.toString(16);
            // BigInteger.toString drops leading zeros, so a digest starting with byte 0x0f first
            // prints as 31 characters. The loop pads it back to 32, starting "0f".
            while (result.length() < 32) { //40 for SHA-1
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * Returns null when nothing is stored. Another type under "context" would fail the cast with
     * ClassCastException.
     */
    public static Context getContext(HttpSession session) {
        Object ctx = session.getAttribute("context");
        if (ctx != null) {
            return (Context) ctx;
        }
        return null;
    }

    /**
     * request.getSession() creates a session when there is none, so a null result here only means
     * no context is stored.
     */
    public static Context getContext(HttpServletRequest request) {
        Object ctx = request.getSession().getAttribute("context");
        if (ctx != null) {
            return (Context) ctx;
        }
        return null;
    }

    /**
     * The container calls valueBound when the context is stored and valueUnbound when it is
     * replaced or removed, which keeps ActiveSessions in step.
     */
    public static void setContext(HttpSession session, Context context) {
        session.setAttribute("context", context);
    }

    /**
     * Registers this context with the session it is bound to in ActiveSessions.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        ActiveSessions.add(event.getSession(), this);
    }

    /**
     * Unregisters this context from the session it was bound to.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        ActiveSessions.remove(event.getSession(), this);
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO udto) {
        user = udto;
    }

    public ClassConf getClassConf() {
        return SystemConf.getClassConf(getClassDTO());
    }

    /**
     * Throws NullPointerException when no class is selected or the class lookup failed, since
     * getClassDTO then returns null.
     */
    public String getClassName() {
        return getClassDTO().getName();
    }

    public ClassDTO getClassDTO() {
        return getClassDTO(cid);
    }

    /**
     * The parameter shadows the field. Any lookup exception is logged and swallowed, giving null
     * just as cid -1 does.
     */
    private ClassDTO getClassDTO(long cid) {

        ClassDTO classDTO = null;
        if (cid != -1) {
            try {
                classDTO = ClassRelationshipManager.getClassDTO(cid);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return classDTO;
    }

    /**
     * Switches to the given class, if one is given; kept for
     * compatibility with legacy code.
     *
     * @param _cid
     * @return always <CODE>TRUE</CODE>
     */
    public synchronized boolean isAuthorized(long _cid) {

        // -1 leaves the current class as it is rather than clearing it.
        if (_cid != -1) {
            setCid(_cid);
        }
        return true;
    }

    /**
     * The field and the role always change. If the profile service throws, the exception is
     * printed and the user object's session class id is not updated.
     */
    public void setCid(long cid) {
        this.cid = cid;
        try {
            ServiceFactory.profileService().setSessionClassId(this.user.getId(), cid);
            this.user.setSessionClassId(cid);
        } catch (ServiceProviderException e) {
            e.printStackTrace();
        }
        // Must run after this.cid is assigned, because setCurrentRole reads getCid().
        setCurrentRole();
    }

    public long getCid() {
        return cid;
    }

    public RolePrivilegesDTO getRolePrivilegesInClass(long _cid) {
        return getRolePrivilegesInClass(getUser(), _cid);
    }

    /**
     * Resolution: an enrolment that is not dropped gives its role. With no class role, a
     * non-student system role with extend-class privileges is used instead, and otherwise the
     * result is null. A service failure returns null at once.
     */
    public static RolePrivilegesDTO getRolePrivilegesInClass(UserDTO usr, long _cid) {
        RolePrivilegesDTO r = null;

        if (_cid != -1) {
            IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();
            UserRolesInClassesDTO uric = null;
            try {
                uric = service.findUserInClass(_cid, usr.getId());
            } catch (ServiceProviderException e) {
                e.printStackTrace();
                return null;
            }

            // A dropped enrolment counts the same as no enrolment.
            if (uric != null && !uric.isDropped()) {
                r = uric.getRolePrivilegesDTO();
            }

            // When the class role exists and is faculty or student, and the system role is admin
            // or faculty, the class role is updated from the system role before it is returned.
            if (r == null) {
                // Non-student system roles with extend class privileges
                // turned on get their system role in the class.
                if (usr.getSystemRole().isExtendClassPrivileges() && !usr.getSystemRole().isStudentRole()) {
                    r = usr.getSystemRole(); // use the system role
                }
            } else if ((r.isFacultyRole() || r.isStudentRole())
                    && (usr.getSystemRole().isAdminRole() || usr.getSystemRole().isFacultyRole())) {
                // For faculty, override student and faculty privileges
                // and apply system faculty roles, if put in place
                // in the company/system edit window.
                r.updateAdminPrivileges(usr.getSystemRole());
            }
        }

        return r;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Two contexts are equal when their users are equal, whatever class or role each has selected.
     * hashCode hashes only the user to match.
     */
    @Override
    public boolean equals(Object value) {
        if (this == value)
            return true;
        if (value == null)
            return false;
        if (!value.getClass().equals(this.getClass())) {
            return false;
        }
        Context ctx = (Context) value;
        UserDTO contextUser = ctx.getUser();
        return this.getUser().equals((contextUser));
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(user).toHashCode();
    }    
            
    /**
     * Read from the user, not from the lastLogin field.
     */
    public Date getLastLogin() {
        return user.getLastLogin();
    }

    public boolean isMultipleSessionWarningDelivered() {
        return isMultipleSessionWarningDelivered;
    }
    
    public void setMultipleSessionWarningDelivered(boolean val) {
        isMultipleSessionWarningDelivered = val;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }
    
    
    public boolean isMultipleSession() {
        return isMultipleSession;
    }
    
    public void setMultipleSession(boolean hasMultipleSession) {
        isMultipleSession = hasMultipleSession;
    }

    /**
     * With no class configuration it falls back to getHomeDir. Otherwise it names a folder after
     * the class instructor's uid under USER_DIR and creates it if absent. Each getClassConf call
     * repeats the class lookup.
     */
    public File getInstructorHomeDir() {
        if (getClassConf() == null) {
            return getHomeDir();
        }
        File homeDir = new File(SystemConf.USER_DIR,
                        getClassConf().getClassDTO().getInstructor().getUid());
        if (!homeDir.exists()) {
            homeDir.mkdirs();
        }
        return homeDir;
    }

    /**
     * Maps the instructor folder onto the server URL by its path below PUBLIC_HTML. Any exception,
     * including a folder outside PUBLIC_HTML, returns null.
     */
    public URL getInstructorHomeURL() {
        URL siteRoot;
        String base;
        String pub_html;
        StringTokenizer stz;
        StringBuffer buff;
        try {
            buff = new StringBuffer();
            base = SystemConf.PUBLIC_HTML.getCanonicalPath();
            pub_html = getInstructorHomeDir().getCanonicalPath();
            if (!pub_html.startsWith(base)) {
                throw new MalformedURLException(MessageUtils.getMessage("Context.Error.IncompatibleURL",
                        new Object[]{base, pub_html}));
            }
            // For example, base /srv/pub and folder /srv/pub/users/abc leave "/users/abc". This
            // tokenises to "users" and "abc" and builds "users/abc/". The trailing slash makes the
            // last segment a directory.
            stz = new StringTokenizer(pub_html.substring(base.length()),
                    File.separator);
            while (stz.hasMoreTokens()) {
                buff.append(stz.nextToken() + "/");
            }
            siteRoot = GatewayService.getServerURL();
            // The relative path is resolved against the server URL by the standard URL rules.
            return new URL(siteRoot, buff.toString());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Users who may view questions in the selected class get the class's public HTML folder.
     * Anyone else, or anyone with no class selected, gets a folder named by their uid under
     * USER_DIR, created on demand.
     */
    public File getHomeDir() {

        if (getClassConf() != null && isAuthorized(ClassPrivilege.VIEW_QUESTION)) {
            return (getClassConf().getPublicHtmlDir());
        }
        File homeDir = new File(SystemConf.USER_DIR,
                        getUser().getUid());
        if (!homeDir.exists()) {
            homeDir.mkdirs();
        }
        return homeDir;
    }

    /**
     * Makes the same choice as getHomeDir. Holders of VIEW_QUESTION get the class URL directly.
     * Otherwise the URL is derived from getHomeDir's path below PUBLIC_HTML, as in
     * getInstructorHomeURL, and is null on any failure.
     */
    public URL getHomeURL() {

        URL siteRoot;
        String base;
        String pub_html;
        StringTokenizer stz;
        StringBuffer buff;

        if (getClassConf() != null && isAuthorized(ClassPrivilege.VIEW_QUESTION)) {
            return (getClassConf().getPublicHtmlURL());
        }

        try {
            buff = new StringBuffer();
            base = SystemConf.PUBLIC_HTML.getCanonicalPath();
            pub_html = getHomeDir().getCanonicalPath();
            if (!pub_html.startsWith(base)) {
                throw new MalformedURLException(base
                        + MessageUtils.getMessage("Context.Error.IncompatibleURL",
                        new Object[]{base, pub_html}));
            }
            stz = new StringTokenizer(pub_html.substring(base.length()),
                    File.separator);
            while (stz.hasMoreTokens()) {
                buff.append(stz.nextToken() + "/");
            }
            siteRoot = GatewayService.getServerURL();
            return new URL(siteRoot, buff.toString());
        } catch (Exception e) {
        }
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

   /**
    * Key layout: random UUID, "__", current milliseconds, "-", then the map size plus one. With
    * two keys registered the suffix is "-3". The key is only returned, and registerMathAppKey must
    * store it.
    */
   public String generateMathAppKey(String worksheet) {
        String randId = UUID.randomUUID().toString();

        // The map is created on first use here. registerMathAppKey does not create it, so a key
        // must be generated before any is registered.
        if (mathAppKeyMap == null) {
            mathAppKeyMap = new HashMap<String, String>();            
        } 
        synchronized (mathAppKeyMap) {
            int c = mathAppKeyMap.size() + 1;
            String wpkey = randId + "__" + System.currentTimeMillis() + "-" + c;
            // Retries while the key is taken. A retry gives a new key only if the clock has moved
            // on, since the UUID and counter stay the same.
            while (mathAppKeyMap.containsKey(wpkey)) {
                wpkey = randId + "__" + System.currentTimeMillis() + "-" + c;
            }
            return wpkey;
        }
    }
    
    /**
     * Precondition: generateMathAppKey has run at least once in this context, or the map is still
     * null.
     */
    public void registerMathAppKey(String worksheet, String wpkey) {
        
        //register key!
        mathAppKeyMap.put(wpkey, worksheet);
    }
    
    /**
     * Removes the key before asking MapleCall to close the worksheet, then returns that call's
     * result. An unknown key or an empty or absent map returns null and closes nothing.
     */
    public String closeMathAppWorksheet(String wpkey) {

        if (mathAppKeyMap == null || mathAppKeyMap.isEmpty()) {
            return null;
        }
        String worksheet = mathAppKeyMap.get(wpkey);

        if (worksheet == null) {
            return null;
        }
       

        if (logger.isDebugEnabled()) {
            logger.debug("closing worksheet: " + wpkey);
        }
        System.err.println("closing worksheet: " + wpkey);
        mathAppKeyMap.remove(wpkey);
        MapleCall mc = new MapleCall();

        return mc.closeWorksheet(worksheet, wpkey);
    }

    /**
     * Closes every registered worksheet and ignores the results, then clears all keys. The map is
     * kept for later keys.
     */
    public void closeAllMathAppWorksheets() {
        if (mathAppKeyMap == null || mathAppKeyMap.isEmpty()) {
            return;
        }
        MapleCall mc = new MapleCall();
        for (Map.Entry<String, String> entry : mathAppKeyMap.entrySet()) {
            mc.closeWorksheet(entry.getValue(), entry.getKey());
        }
        mathAppKeyMap.clear();
    }

    /**
     * True once setLtiLaunch has stored a non-null launch. Setting null makes it false again.
     */
    public boolean isLtiLaunch() {
		if (ltiLaunch != null) {
			return true;
		} else {
			return false;
		}
	}

	public void setLtiLaunch(LtiLaunch ltiLaunch) {
		this.ltiLaunch = ltiLaunch;
	}
	
	public LtiLaunch getLtiLaunch() {
		return ltiLaunch;
	}
}
