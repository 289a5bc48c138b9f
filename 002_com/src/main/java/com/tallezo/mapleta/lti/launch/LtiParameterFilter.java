/*
 * Removes launch parameters whose controlling capability is not enabled, using a
 * capability-to-parameter table chosen by LTI version string. LtiLaunchSigner builds one per
 * launch and calls filter on the finished map before signing.
 */
package com.tallezo.mapleta.lti.launch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LtiParameterFilter {

  private Filter filter;
  
  protected LtiParameterFilter () {
    
  }

  /**
   * Only "LTI-1p0" and "LTI-2p0" select a table. Any other version leaves filter null, as the
   * protected constructor does, so a later filter call throws NullPointerException, and a null
   * version throws here.
   */
  public LtiParameterFilter (String version) {
    
    if (version.equals("LTI-1p0")) {
      
        filter = new Filter4Version1();
      
    }
    else if (version.equals("LTI-2p0")) {
      
        filter = new Filter4Version2();
      
    }    
    
  }
  
  /**
   * Edits the given map in place and never touches parameters that are not named in the table.
   */
  public void filter (Map<String, String> parameters, Set<String> enabledCapabilities) {
    
    Collection<String> filtedOutParameters = this.filter.getFiltedOutParameters(enabledCapabilities);
    
    if (filtedOutParameters != null) {
      
      for (String p : filtedOutParameters) {
 
        parameters.remove(p);
      
      } 
      
    }
    
   
  }
  
  private abstract class Filter {
    
    /** Capability name (e.g. Result.sourcedId) mapped to the launch parameter it controls (e.g. lis_result_sourcedid) */
    protected Map<String, String> allCapabilities = new HashMap<String, String> ();
    
    /**
     * all1 keeps the table entries whose capability is enabled, and all2 is the table minus those,
     * so its values are the parameters to drop. E.g. enabling only Result.sourcedId returns the
     * other five parameter names.
     */
    public Collection<String> getFiltedOutParameters (Set<String> enabledCapabilities) {
      
      Map<String, String> all1 = new HashMap<String, String> (allCapabilities);
      
      all1.keySet().retainAll(enabledCapabilities);
      
      Map<String, String> all2 = new HashMap<String, String> (allCapabilities);
      
      all2.keySet().removeAll(all1.keySet());
      
      return all2.values();
      
    }
    
  }
  
  private class Filter4Version1 extends Filter {
    
    protected Filter4Version1 () {
      
      this.allCapabilities.put("Person.name.family", "lis_person_name_family");
      this.allCapabilities.put("Person.name.given", "lis_person_name_given");
      this.allCapabilities.put("Person.name.full", "lis_person_name_full");
      this.allCapabilities.put("Person.email.primary", "lis_person_contact_email_primary");
      this.allCapabilities.put("Result.autocreate", "lis_outcome_service_url");
      this.allCapabilities.put("Result.sourcedId", "lis_result_sourcedid");
      
    }
  
  }

  /**
   * Uses the same six capabilities as version 1.
   */
  private class Filter4Version2 extends Filter4Version1 {
    
    protected Filter4Version2 () {
      
    }
    
  }
  
  
  
}
