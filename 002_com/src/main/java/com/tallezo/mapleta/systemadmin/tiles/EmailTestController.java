/*
 * Tests whether mail can be sent with settings taken from request parameters, and publishes the
 * outcome to the tile as the attribute emailEnabled. execute builds a sender through
 * getMailSender, then picks either an MX-lookup host or a generic host listing the given servers.
 * It initializes that host and asks the sender to test a connection to it. Any exception along the
 * way yields false rather than propagating.
 */
package com.tallezo.mapleta.systemadmin.tiles;

import com.tallezo.mapleta.mail.mailhost.IMailHost;
import com.tallezo.mapleta.mail.mailhost.MXMailHostImpl;
import com.tallezo.mapleta.mail.mailhost.MailHostFactory;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class EmailTestController extends ControllerSupport { 
	
	private Log log = LogFactory.getLog(EmailTestController.class);
	
	public void execute(ComponentContext tileContext,
						HttpServletRequest request,
						HttpServletResponse response,
						ServletContext servletContext) throws Exception {
		
		String mailHost = request.getParameter("mailHost");
		
		String mailDomain = request.getParameter("mailDomainName");
		String mailHostname = request.getParameter("mailServers");
		
		String mailFormat = request.getParameter("mailFormat");
		String mailUserName = request.getParameter("mailUserName");
		String mailPassword = request.getParameter("mailPassword");
		
		// Stays false unless a connection test completes, and the catch resets it to false.
		boolean status = false;
		
		try{
			
			// get a mail sender without specifying host info
			IMailSender mailSender = getMailSender(mailFormat, mailUserName, mailPassword); 
			IMailHost host = null;
			
			// For determining the mail host, we perform an MX lookup on the 
			// domain name if "mx_lookup" is selected. Otherwise, we use the 
			// given mail servers. 
			if("mx_lookup".equalsIgnoreCase(mailHost)){
				host = MailHostFactory.mxHost();
				
				((MXMailHostImpl)host).setDomainName(mailDomain);
				status = mailSender.testConnection(host); 
			} else {
				// Any mailHost value other than mx_lookup in any letter case, including a missing
				// one, takes this branch.
				host = MailHostFactory.genericHost();
				host.setMailServers(mailHostname);
			}
			
			host.initialize();

			// Runs on both branches after initialize, and its result replaces the one from the MX
			// branch.
			status = mailSender.testConnection(host);
			
		} catch (Exception e){
			status = false;
		}
		
		tileContext.putAttribute("emailEnabled", status);
	}
	
	private IMailSender getMailSender(String mailFormat, String userName, String password) 
		throws Exception{
		
		IMailSender mailSender = MailSenderFactory.sender();
		
		int intFormat;
		
		try {
		   // A missing or non-numeric format falls back to 0, so null or "abc" gives text-only
		   // mail; any other number, such as 1, does not.
		   intFormat = Integer.parseInt(mailFormat);
		} catch (Exception e){
		   intFormat = 0; 
		}
		
		// Determine the mail format
        mailSender.setTextOnly((intFormat == 0) ? true : false);
        mailSender.setFromAddress("");
        mailSender.setUserName(userName);
        mailSender.setPassword(password);
        
        return mailSender; 
	}

}
