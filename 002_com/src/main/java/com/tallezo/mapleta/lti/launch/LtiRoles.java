/*
 * Maps a comma-separated list of LTI roles to one internal role id, using the role mapping records
 * loaded at construction. The id is computed once in the constructor and afterwards only read
 * through getLaunchRole.
 */
package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.util.List;

public class LtiRoles {
  
  private long launchRole;

  public LtiRoles(String rolesStr) throws ServiceProviderException {
    checkRoles(rolesStr);
  }

  private void checkRoles (String roles) throws ServiceProviderException {

    // All mappings are fetched on each construction, and a persistence failure propagates out of
    // the constructor.
    List<LTIRoleMappingDTO> rolesList = ServiceFactory.ltiRoleMappingService().findAllRecords();
    launchRole = checkRole(rolesList, roles);
  }

  /**
   * Check Role
   * 
   * Return the mapped role id for the comma-separated LTI roles. When several roles match,
   * role 1 wins over 6, 6 over 2, and 2 over 3; with no match the result is 4.
   * 
   * @param rlist
   * @param rttRoles
   * @return
   */
  private long checkRole (List<LTIRoleMappingDTO> rlist, String rttRoles) {

    long matchedRole = 4L;
    // Each role is trimmed and then matched exactly and case-sensitively against the stored LMS
    // role, so "Learner, Instructor" can match both names.
    for (String singleLaunchRole : rttRoles.split(",")) {
      for (LTIRoleMappingDTO rl : rlist) {
        if (singleLaunchRole.trim().equals(rl.getLmsRole())) {
          // Mapped ids other than 1, 2, 3 and 6 are ignored and never replace the default 4. The
          // precedence checks make the result independent of role and record order; e.g. Learner
          // mapped to 3 and Instructor mapped to 2 give 2 either way.
          switch ((int) rl.getMapletaRoleId()) {
            case 1:
              matchedRole = rl.getMapletaRoleId();
            break;
            case 2:
              if (matchedRole != 1L && matchedRole != 6L) matchedRole = rl
                  .getMapletaRoleId();
            break;
            case 3:
              if (matchedRole != 1L
                  && matchedRole != 6L
                  && matchedRole != 2L)
                matchedRole = rl.getMapletaRoleId();
            break;
            case 6:
              if (matchedRole != 1L) matchedRole = rl.getMapletaRoleId();
            break;
          }
        }
      }
    }
    return matchedRole;
  }

  public long getLaunchRole () {
    return launchRole;
  }

}
