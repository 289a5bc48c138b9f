/*
 * Supplies fixed lists of capability names: a required list, a list of alternative groups and an
 * optional list. Each call builds new lists.
 */
package com.tallezo.mapleta.lti.v2.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Capability {

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on the result throws
	 * UnsupportedOperationException.
	 */
	public static List<String> getRequiredCapabilities(){
		return Arrays.asList("Person.name.given",
                "Person.name.family",
                "Person.email.primary",
                "User.id",
                "Membership.role");
	}
	
	/**
	 * Puts both names into a single inner group inside a new ArrayList, so callers can add further
	 * groups to the outer list.
	 */
	public static List<List<String>> getAtLeastOneCapabilitites(){
		List<String> innerList = Arrays.asList("Context.id",
                "CourseSection.sourcedId");
		List<List<String>> outerList = new ArrayList<>();
		outerList.add(innerList);
		return outerList;
	}
	
	public static List<String> getOptionalCapabilities(){
		return Arrays.asList("Result.sourcedId",
                "Result.autocreate");
	}
}
