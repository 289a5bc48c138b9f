/*
 * Static helpers shared by Struts actions. They store popup alert and confirm text as request
 * attributes and reach the per-session Context and class configuration without creating a session.
 * They also turn an absolute URL into a redirecting ActionForward and map a nullable millisecond
 * count to a Date.
 */
package com.tallezo.mapleta.utilities.struts;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;

import gateway.ClassConf;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;

public class ActionUtils {

	private static final String REQUEST_ATTRIBUTE_POPUP_ALERT = "popupAlert";
	private static final String REQUEST_ATTRIBUTE_POPUP_CONFIRM = "popupConfirm";

	public static void setAlert( HttpServletRequest request, String message ) {
		// Each double quote becomes backslash plus quote, e.g. say "hi" is stored as say \"hi\".
		message = message.replaceAll("\"", "\\\\\"");
		request.setAttribute(REQUEST_ATTRIBUTE_POPUP_ALERT, message);
	}
	
	public static void setConfirm( HttpServletRequest request, String message ) {
		message = message.replaceAll("\"", "\\\\\"");
		request.setAttribute(REQUEST_ATTRIBUTE_POPUP_CONFIRM, message);
	}
	
	/**
	 * Find the ClassConf based on the user's session
	 * 
	 * @return the ClassConf for the given user
	 */
	public static ClassConf getClassConf(HttpServletRequest request) {
		// Goes from the session's Context to its class DTO, then asks SystemConf for the matching
		// ClassConf.
		Context context = Context.getContext(request.getSession(false));
		ClassDTO classDTO = context.getClassDTO();
		ClassConf classConf = SystemConf.getClassConf(classDTO);
		return classConf;
	}

	public static Context getContext(HttpServletRequest request) {
		return Context.getContext(request.getSession(false));
	}
	
	public static ClassDTO getResourceOwner(HttpServletRequest request){
		Context context = Context.getContext(request.getSession(false));
		// Unlike getClassConf, this takes the ClassDTO from the Context's ClassConf rather than
		// from context.getClassDTO().
		return context.getClassConf().getClassDTO();
	}

	public static HttpSession getSession(HttpServletRequest request) {
		return request.getSession(false);
	}
	
	/**
	 * Constructs and returns an ActionForward object from the given url string
	 * @param urlString The url to convert into a struts forward
	 * @return A new ActionForward object
	 * @throws MalformedURLException
	 */
	public static ActionForward getStrutsForwardFromURL(String urlString) throws MalformedURLException{
		URL url = new URL(urlString);
		// getFile gives the path with any query, and splitting it on "/" leaves an empty first
		// element. For example "/ctx/page.do" gives 3 parts, the forward path "/page.do" and
		// module "/". "/ctx/mod/page.do" gives 4 parts, path "/page.do" and module "/mod". Any
		// other depth throws.
		String [] str = url.getFile().split("/");
		ActionForward forward = null;
		switch(str.length) {
			case 3:
				forward = new ActionForward("", "/" + str[str.length-1], true,"/");
			break;
			case 4:
				forward = new ActionForward("", "/" + str[str.length-1], true, "/" +  str[2]);
			break;
			default: throw new MalformedURLException();
		} 
		return forward;
		
	}
	public static Date getDate(Long l) {
		// Both null and 0 yield null, so a value of 0 never becomes the epoch date.
		return l!= null && l != 0 ? new Date(l) : null;
	}
	

}
