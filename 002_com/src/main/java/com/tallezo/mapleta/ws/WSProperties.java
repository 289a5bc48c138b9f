package com.tallezo.mapleta.ws;

import com.tallezo.mapleta.ws.session.WsSession;

import edu15.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WSProperties {
    
    public static final String WS_SESSION = "WS_SESSION";
    /**
     * Ordinals are compared with the configured WS_SERVER_TYPE integer and used as array indexes.
     * Reordering the constants changes what existing configured values mean, for example 2 is
     * MOODLE.
     */
    public static enum wsServerType { UNDEFINED, CUSTOM, MOODLE, BLACKBOARD, WEBCT };
    /**
     * Not the ordinal of any wsServerType constant.
     */
    public static int WS_UNSET = -1;
    public static long WS_REQUEST_TIMEOUT = 120;
    public static final String WS_ASSIGNMENT_LAUNCHER_BEAN = "wsAssignmentLauncherBean";
    
    private static String WS_GRADE_URI_MOODLE = "mod/mapleta/grade_receiver.php";
    private static String WS_GRADELIST_URI_MOODLE = "mod/mapleta/gradelist_receiver.php"; 
    /**
     * The Blackboard and WebCT defaults are empty, so their URI getters return "" unless the
     * property is set.
     */
    private static String WS_GRADE_URI_BLACKBOARD = "";
    private static String WS_GRADELIST_URI_BLACKBOARD = "";
    private static String WS_GRADE_URI_WEBCT = "";
    private static String WS_GRADELIST_URI_WEBCT = "";
    
    
    /**
     * Returns true if passive web services are allowed in this deployment
     * @return boolean
     */
    public static boolean passiveWSAllowed() {
        return Properties.WS_PASSIVE_ALLOWED;
    }
    
    /**
     * Returns true if active web services are allowed in this deployment
     * @return boolean
     */
    public static boolean activeWSAllowed() {
        return Properties.WS_ACTIVE_ALLOWED;
    }
    
   /**
    * Returns true if pushing an individual grade is allowed in this deployment 
    * @return boolean
    */
    public static boolean pushGradeAllowed() {
        // A grade push needs active web services as well as its own flag, so the push flag alone
        // never enables it.
        if((activeWSAllowed()) && (Properties.WS_PUSH_GRADE_ALLOWED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true if pushing the gradelist is allowed in this deployment
     * @return boolean
     */
    public static boolean pushGradeListAllowed() {
        if((activeWSAllowed()) && (Properties.WS_PUSH_GRADELIST_ALLOWED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the integer associated with the current web services server type
     * @return int
     */
    public static int getWSServerType() {
        // Compared against wsServerType ordinals by the server checks below. A value of 0
        // (UNDEFINED) or one outside 0 to 4 makes all of them false.
        return Properties.WS_SERVER_TYPE;
    }
    
    public static boolean inWSSession(HttpServletRequest request) {
        
        // The session may be null. Both the session and its WS_SESSION attribute must be present
        // to count as a web services session.
        HttpSession ws_session = WsSession.getSession(request);
        
        if((ws_session != null) && (ws_session.getAttribute(WSProperties.WS_SESSION) != null)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true if this server is a Custom Web Services server
     * @return boolean
     */
    public static boolean customServer() {
        // Each check compares the same integer to a different ordinal, so at most one of them is
        // true.
        if(getWSServerType() == wsServerType.CUSTOM.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true if this server is a Moodle server
     * @return boolean
     */
    public static boolean moodleServer() {
        if(getWSServerType() == wsServerType.MOODLE.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true if this server is a Blackboard server
     * @return boolean
     */
    public static boolean blackboardServer() {
        if(getWSServerType() == wsServerType.BLACKBOARD.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean webctServer() {
        if(getWSServerType() == wsServerType.WEBCT.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
   /**
    * Returns the URI that should be used when attempting to push an
    * individual grade to the custom endpoint
    * @return String
    */
   public static String getGradeUriCustom() {
       // Only the custom getters check push permission and return "" when pushing is disallowed.
       // The Moodle, Blackboard and WebCT getters do not check it.
       if(pushGradeAllowed()) {
           return Properties.WS_GRADE_URI;
       } else {
           return "";
       }
   }
   
   /**
    * Returns the URI that should be used when attempting to push a
    * gradelist to the custom endpoint
    * @return String
    */
   public static String getGradeListUriCustom() {
       if(pushGradeListAllowed()) {
            return Properties.WS_GRADELIST_URI;
        } else {
            return "";
        }
   }
   
   /**
    * Returns the URI that should be used when attempting to push an
    * individual grade to the moodle endpoint
    * @return String
    */
    public static String getGradeUriMoodle() {
   	// A configured WS_GRADE_URI overrides the built-in relative path. The default is used only
   	// when the property is unset.
   	if(Properties.isPropertySet(Properties.WS_GRADE_URI)) {
   		return Properties.WS_GRADE_URI;
   	} else {
    	return WS_GRADE_URI_MOODLE;
   	} 
    }
    
    /**
     * Returns the URI that should be used when attempting to push an
     * gradelist to the moodle endpoint
     * @return String
     */
     public static String getGradeListUriMoodle() {
    	if(Properties.isPropertySet(Properties.WS_GRADELIST_URI)) {
    		return Properties.WS_GRADELIST_URI;
    	} else {
    		return WS_GRADELIST_URI_MOODLE;
    	}
     }
     
     /**
     * Returns the URI that should be used when attempting to push an
     * individual grade to the blackboard endpoint
     * @return String
     */
     public static String getGradeUriBlackboard() {
    	if(Properties.isPropertySet(Properties.WS_GRADE_URI)) {
    		return Properties.WS_GRADE_URI;
    	} else {
    		return WS_GRADE_URI_BLACKBOARD;
    	}
     }
     
     /**
     * Returns the URI that should be used when attempting to push an
     * gradelist to the blackboard endpoint
     * @return String
     */
     public static String getGradeListUriBlackboard() {
    	if(Properties.isPropertySet(Properties.WS_GRADELIST_URI)) {
    		return Properties.WS_GRADELIST_URI;
    	} else {
    		return WS_GRADELIST_URI_BLACKBOARD;
    	}
     }
     
     /**
     * Returns the URI that should be used when attempting to push an
     * individual grade to the webct endpoint
     * @return String
     */
     public static String getGradeUriWebct() {
    	if(Properties.isPropertySet(Properties.WS_GRADE_URI)) {
    		return Properties.WS_GRADE_URI;
    	} else {
    		return WS_GRADE_URI_WEBCT;
    	}
     }
     
     /**
     * Returns the URI that should be used when attempting to push an
     * gradelist to the webct endpoint
     * @return String
     */
     public static String getGradeListUriWebct() {
    	if(Properties.isPropertySet(Properties.WS_GRADELIST_URI)) {
    		return Properties.WS_GRADELIST_URI;
    	} else {
    		return WS_GRADELIST_URI_WEBCT;
    	}
     }
     
     public static boolean emailAllowed() {
     	
     	return Properties.WS_EMAIL_ON_ERROR;
     }
    
}
