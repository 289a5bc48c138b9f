/*
 * Pushes grades from this application into a remote course gradebook reached through the WebCT
 * Context and GradeBook SDK clients at the address in Properties.BB_SERVER. Each public method
 * follows the same steps. It finds an instructor of the class and that instructor's login, and
 * normalises the server URL. It then opens a Context session signed with an lg/ts/md5 setting
 * triple built by getSignature and encode. Next it works on gradebook columns labelled "MapleTA -
 * " plus the test name, and it logs the session out in a finally block. No state is kept between
 * calls, so every call logs in and out on its own.
 */
package com.tallezo.mapleta.bbvista;

import blackboard.plugin.datatransfer.GradeList;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.utilities.web.UTF8Encoder;
import com.tallezo.mapleta.ws.util.WsUtils;
import com.webct.platform.sdk.context.client.ContextSDK;
import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.context.gen.SettingVO;
import com.webct.platform.sdk.context.gen.SubjectVO;
import com.webct.platform.sdk.gradebook.MemberAttrValueVO;
import com.webct.platform.sdk.gradebook.SectionColumnVO;
import com.webct.platform.sdk.gradebook.client.GradeBookSDK;
import com.webct.platform.sdk.gradebook.exceptions.MemberGradeBookException;
import com.webct.platform.sdk.gradebook.utils.GradeBookSDKUtils;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Student;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Base64;

public class VistaGradebook {

	/**
	 * Exports a whole GradeList in one batch write and reports the outcome as a status string
	 * instead of throwing. Line items whose login matches no section member are skipped without
	 * notice.
	 */
	public static String submitGradeView(ClassConf cc, GradeList l){
		try{

			// Find Instructor

			//find the company ID of the course
			ClassDTO classDTO = cc.getClassDTO();
			String courseid = classDTO.getCourseId();
			long cid = classDTO.getCid();

			// find an instructor in the class
			IUserRolesInClassesServiceProvider userInClassService = ServiceFactory
	                .userRolesInClassesService();
			// Asks for users with role code 2 in the class, then keeps the first whose external
			// role is "SINS", so the order of the returned list decides which instructor signs the
			// login.
			List<UserRolesInClassesDTO> instructorsInClass = userInClassService.findByRoleInClass(cid, (short) 2);
			UserRolesInClassesDTO instructor = null;
			for(UserRolesInClassesDTO userRolesInClassesDTO : instructorsInClass)
				if(userRolesInClassesDTO.getExternalRole().equals("SINS")){
					instructor = userRolesInClassesDTO;
					break;
				}

			// Returns before any remote call is made, so no session is opened when the class has
			// no matching instructor.
			if(instructor == null)
				return "No instructor found in the class.";
			//get instructor id
			long instructorId = instructor.getUserId();
			UserDTO user = null;
			IProfileServiceProvider userService = ServiceFactory.profileService();
			user = userService.findProfileById(instructorId);

			//get instructor webctid
			String instructorLg = user.getUid();

			String vistaLink = Properties.BB_SERVER;
			//http:// server:port /webct

			vistaLink = vistaLink.trim();
			if(!vistaLink.startsWith("http://") && !vistaLink.startsWith("https://"))
				vistaLink = "http://" + vistaLink;
			if(vistaLink.endsWith("/"))//no forward slash at end
				vistaLink = vistaLink.substring(0, vistaLink.length()-1);
			if(!vistaLink.endsWith("/webct"))
				vistaLink += "/webct";

			ContextSDK ctxt = new ContextSDK(new URL( vistaLink+"/axis/Context"));

			//find the course id
			long lcid = Long.parseLong(courseid);

			// The three settings go in the order lg, ts, md5. The md5 value signs the login
			// followed by the timestamp, so the receiving authentication module must concatenate
			// the same values in the same order with the same shared secret.
			SettingVO[] settings = new SettingVO[3];

			SettingVO s0 = new SettingVO();
			s0.setName("lg");
			s0.setValue(instructorLg);
			settings[0] = s0;

			SettingVO s1 = new SettingVO();
			// The timestamp is the current time in milliseconds as a decimal string. It is sent in
			// clear and also folded into the signature.
			String ts = System.currentTimeMillis()+"";
			s1.setName("ts");
			s1.setValue(ts);
			settings[1] = s1;

			SettingVO s2 = new SettingVO();

			String md5 = getSignature(new String[]{instructorLg, ts});
			s2.setName("md5");
			s2.setValue(UTF8Encoder.escape(md5, false));
			settings[2] = s2;


			// The returned session authenticates every later GradeBook call in this method and
			// must be passed to logout in the finally block.
			SessionVO session = ctxt.login("/DeployableComponents/AuthenticationModules_MapleTAAuthenticationModule", lcid, settings);
			session.getLoginInsName();
			SubjectVO subject = session.getSubject();
			subject.getFirstName();



			// The try starts only after a successful login, so logout runs only for a session that
			// exists.
			try{
			GradeBookSDK gb = new GradeBookSDK(new URL( vistaLink+"/axis/GradeBook"));
			ArrayList<MemberAttrValueVO> memberValuesList = new ArrayList<MemberAttrValueVO>();

			// When the section has no students, the batch is skipped entirely and the method
			// reports "Exported 0 grades.".
			long[] memberIDs = gb.getSectionStudentIDs(session, lcid);


			int size = memberIDs.length;
			if(size>0){
				SubjectVO[] members = gb.getMemberDescriptions(session, memberIDs);

				// Pairs each member description with its ID by array index, which relies on
				// getMemberDescriptions returning members in the same order as memberIDs. If two
				// members share a WebCT ID, the later one wins.
				Map<String, Long> loginToMemberID = new HashMap<String, Long>();
				for(int i=0; i<size; i++)
					loginToMemberID.put(members[i].getWebctID(), memberIDs[i]);

				for(int i=0; i<l.size(); i++){
					GradeList.LineItem item = l.get(i);
					String login = item.getLogin();
					Long memberIdLong = loginToMemberID.get(login);
					//Run this code if the student's webct/blackboard ID is known
					if(memberIdLong!=null){
						long studentId = memberIdLong;

						//get test value
						String tn = item.getTitle();
						double pt = item.getPointsPossible();

						//find java test name in gradebook
						String tnPrefixed = "MapleTA - "+tn;
						long colId = 0;
						// The column list is fetched again for every matched line item. Columns
						// are found by exact label, and an id of 0 means not found.
						SectionColumnVO[] gbColumns = gb.getSectionColumns(session, lcid, 2);
						for(SectionColumnVO gbCol: gbColumns){
							String gbColLabel = gbCol.getLabel();
							if(gbColLabel.equals(tnPrefixed)){
								colId = gbCol.getId();
								break;
							}
						}

						//if not found, make the column
						if(colId==0){
							SectionColumnVO colVO = GradeBookSDKUtils.createNewNumericColumn();
							colVO.setGradeColumn(true);
							colVO.setLabel(tnPrefixed);
							colVO.setMaxValue(pt);
							colVO.setDecimalScale(2);//only 2 decimal places
							gb.createColumn(session, lcid, colVO);

							//try again to find the column
							gbColumns = gb.getSectionColumns(session, lcid, 2);
							for(SectionColumnVO gbCol: gbColumns){
								String gbColLabel = gbCol.getLabel();
								if(gbColLabel.equals(tnPrefixed)){
									colId = gbCol.getId();
									break;
								}
							}

						}

						//if column available, add score
						if(colId!=0){
							MemberAttrValueVO memberValue = new MemberAttrValueVO();
							memberValue.setSectionColumnId(colId);
							memberValue.setMemberId(studentId);
							String sc = item.getScore();
							memberValue.setValue(sc);
							memberValuesList.add(memberValue);
						}
					}
				}

				//actually write grades
				if(memberValuesList.size()>0){
					MemberAttrValueVO[] memberValues = new MemberAttrValueVO[memberValuesList.size()];
					memberValues = memberValuesList.toArray(memberValues);
					gb.setMemberValues(session, lcid, memberValues);
				}

			}

			// The count is the number of values handed to the gradebook, not a count confirmed by
			// the server.
			return "Exported "+memberValuesList.size()+" grades.";
			}finally{
				ctxt.logout(session);
			}
		}catch(RemoteException e){
			e.printStackTrace();
			return "A RemoteException occurred.";
		}catch(MalformedURLException e){
			e.printStackTrace();
			return "A MalformedURLException occurred.";
		}catch(MemberGradeBookException e){
			e.printStackTrace();
			return "A MemberGradeBookException occurred.";
		}catch(ServiceProviderException e){
			e.printStackTrace();
			return "A ServiceProviderException occurred.";
		}catch(Exception e){
			e.printStackTrace();
			return "An exception occurred of type "+e.getClass();
		}
	}

	/**
	 * Writes one test record's score for one student into the gradebook. When gradeType is "best"
	 * or "ave", the score sent is replaced with the student's best or average over fully graded
	 * records for the same assignment. Failures are reported to the administrator rather than
	 * thrown.
	 */
	public static void add(ClassConf cc, Student.TestRecord active, String gradeType){
		try{

			// Find Instructor

			//find the company ID of the course
			ClassDTO classDTO = cc.getClassDTO();
			String courseid = classDTO.getCourseId();
			long cid = classDTO.getCid();

			// find an instructor in the class
			IUserRolesInClassesServiceProvider userInClassService = ServiceFactory
	                .userRolesInClassesService();
			List<UserRolesInClassesDTO> instructorsInClass = userInClassService.findByRoleInClass(cid, (short) 2);
			UserRolesInClassesDTO instructor = null;
			for(UserRolesInClassesDTO userRolesInClassesDTO : instructorsInClass)
				if(userRolesInClassesDTO.getExternalRole().equals("SINS")){
					instructor = userRolesInClassesDTO;
					break;
				}

			//get instructor id
			long instructorId = instructor.getUserId();
			UserDTO user = null;
			IProfileServiceProvider userService = ServiceFactory.profileService();
			user = userService.findProfileById(instructorId);

			

			//get instructor webctid
			String instructorLg = user.getUid();

			// get test value
			Assignment asgn = active.getAnswerSheet().getAssignment();
			String tn = asgn.getName();
			// The total is kept as a string and parsed back to a double only if a new column has
			// to be created.
			String pt = asgn.getTotal()+"";

			//get grade
			String studentLg = active.getLogin();
			// This record's own score is the default, and it is kept for any gradeType other than
			// "best" or "ave".
			String sc = active.getGrade().score()+"";
			// Worked example: fully graded records for this assignment with scores 6, 8 and 10
			// give count 3, totSc 24.0, bestSc 10.0 and aveSc 8.0, so "ave" sends "8.0" and "best"
			// sends "10.0". With no qualifying records both stay 0.0. Because bestSc starts at
			// 0.0, a best below zero is reported as 0.0.
			if(gradeType.equals("best") || gradeType.equals("ave")){
				//get best or average score
				AssignmentClassDTO asgnClsDTO = asgn.getAssignmentClass();
				long asgnId = asgnClsDTO.getAssignmentId();
		
				UserDTO studenDTO = userService.findProfileByLogin(studentLg);
				long studenId = studenDTO.getId();
				ITestRecordServiceProvider testRecordService = ServiceFactory.testRecordService();
				List<TestRecordDTO> testsByUserInClass = testRecordService.findByUserAndClass(studenId, cid);
				double totSc = 0.0;
				double bestSc = 0.0;
				double aveSc = 0.0;
				int count = 0;
				for(TestRecordDTO testRecordDTO : testsByUserInClass)
					//count if assignment is the right one and the student is fully graded in the assignment
					if(testRecordDTO.getAssignmentId()==asgnId && testRecordDTO.isFullyGraded()){
						count++;
						double score = testRecordDTO.getScore();
						totSc += score;
						if(score>bestSc)
							bestSc = score;
					}
				if(count>0)
					aveSc = totSc/count;
				if(gradeType.equals("best"))
					sc = Double.toString(bestSc);
				else if(gradeType.equals("ave"))
					sc = Double.toString(aveSc);
			}

			String vistaLink = Properties.BB_SERVER;
			vistaLink = vistaLink.trim();
			if(!vistaLink.startsWith("http://") && !vistaLink.startsWith("https://"))
				vistaLink = "http://" + vistaLink;
			if(vistaLink.endsWith("/"))//no forward slash at end
				vistaLink = vistaLink.substring(0, vistaLink.length()-1);
			if(!vistaLink.endsWith("/webct"))
				vistaLink += "/webct";

			ContextSDK ctxt = new ContextSDK(new URL( vistaLink+"/axis/Context"));

			//find the course id
			long lcid = Long.parseLong(courseid);

			SettingVO[] settings = new SettingVO[3];

			SettingVO s0 = new SettingVO();
			s0.setName("lg");
			s0.setValue(instructorLg);
			settings[0] = s0;

			SettingVO s1 = new SettingVO();
			String ts = System.currentTimeMillis()+"";
			s1.setName("ts");
			s1.setValue(ts);
			settings[1] = s1;

			SettingVO s2 = new SettingVO();

			String md5 = getSignature(new String[]{instructorLg, ts});
			s2.setName("md5");
			s2.setValue(UTF8Encoder.escape(md5, false));
			settings[2] = s2;


			SessionVO session = ctxt.login("/DeployableComponents/AuthenticationModules_MapleTAAuthenticationModule", lcid, settings);
			session.getLoginInsName();
			SubjectVO subject = session.getSubject();
			subject.getFirstName();



			try{
			GradeBookSDK gb = new GradeBookSDK(new URL( vistaLink+"/axis/GradeBook"));
			//match students

			long[] memberIDs = gb.getSectionStudentIDs(session, lcid);
			SubjectVO[] members = gb.getMemberDescriptions(session, memberIDs);

			// Finds the student by a linear scan comparing WebCT IDs with the local login. A
			// studentId of 0 means no match, and then nothing is written.
			int size = members.length;
			long studentId = 0;
			for(int i=0; i<size; i++){
				SubjectVO member = members[i];
				member.getFirstName();
				member.getLastName();
				member.getPersonID();
				member.getRemoteUserID();
				String memberLg = member.getWebctID();
				if(memberLg.equals(studentLg)){
					studentId = memberIDs[i];
					break;
				}
			}

			//check that match found
			if(studentId!=0){
				//find java test name in gradebook
				String tnPrefixed = "MapleTA - "+tn;
				long colId = 0;
				SectionColumnVO[] gbColumns = gb.getSectionColumns(session, lcid, 2);
				for(SectionColumnVO gbCol: gbColumns){
					String gbColLabel = gbCol.getLabel();
					if(gbColLabel.equals(tnPrefixed)){
						colId = gbCol.getId();
						break;
					}
				}

				//if not found, make the column
				if(colId==0){
					SectionColumnVO colVO = GradeBookSDKUtils.createNewNumericColumn();
					colVO.setGradeColumn(true);
					colVO.setLabel(tnPrefixed);
					colVO.setMaxValue(Double.parseDouble(pt));
					colVO.setDecimalScale(2);//only 2 decimal places
					gb.createColumn(session, lcid, colVO);

					//again try to find the column
					gbColumns = gb.getSectionColumns(session, lcid, 2);
					for(SectionColumnVO gbCol: gbColumns){
						String gbColLabel = gbCol.getLabel();
						if(gbColLabel.equals(tnPrefixed)){
							colId = gbCol.getId();
							break;
						}
					}

				}

				//if column available, add score
				if(colId!=0){
					MemberAttrValueVO memberValue = new MemberAttrValueVO();
					memberValue.setMemberId(studentId);
					memberValue.setValue(sc);
					memberValue.setSectionColumnId(colId);
					// Writes just this one value with setMemberValue instead of a batch.
					gb.setMemberValue(session, lcid, memberValue);
				}
			}

			}finally{
				ctxt.logout(session);
			}
			return;
		}catch(Exception e){
			e.printStackTrace();
			WsUtils.notifyAdmin(MessageUtils.getMessage(
	                "WS.FailureNotification.Message", new Object[] {cc.getClassName(), 
	                        active.getLogin(), active.getAssignmentClassName(),
	                        e.getMessage()}), cc);	
		}

	}

	/**
	 * Renames an existing "MapleTA - " column and/or changes its maximum value when a test's name
	 * or points change. A column is never created here, so if no column carries the old label,
	 * nothing is changed.
	 */
	public static void updateTest(ClassConf cc, String oldTN, String newTN, double oldPT, double newPT){
		try{

			// Find Instructor

			//find the company ID of the course
			ClassDTO classDTO = cc.getClassDTO();
			String courseid = classDTO.getCourseId();
			long cid = classDTO.getCid();

			// find an instructor in the class
			IUserRolesInClassesServiceProvider userInClassService = ServiceFactory
	                .userRolesInClassesService();
			List<UserRolesInClassesDTO> instructorsInClass = userInClassService.findByRoleInClass(cid, (short) 2);
			UserRolesInClassesDTO instructor = null;
			for(UserRolesInClassesDTO userRolesInClassesDTO : instructorsInClass)
				if(userRolesInClassesDTO.getExternalRole().equals("SINS")){
					instructor = userRolesInClassesDTO;
					break;
				}

			//get instructor id
			long instructorId = instructor.getUserId();
			UserDTO user = null;
			IProfileServiceProvider userService = ServiceFactory.profileService();
			user = userService.findProfileById(instructorId);

			

			//get instructor webctid
			String instructorLg = user.getUid();

			String vistaLink = Properties.BB_SERVER;
			vistaLink = vistaLink.trim();
			if(!vistaLink.startsWith("http://") && !vistaLink.startsWith("https://"))
				vistaLink = "http://" + vistaLink;
			if(vistaLink.endsWith("/"))//no forward slash at end
				vistaLink = vistaLink.substring(0, vistaLink.length()-1);
			if(!vistaLink.endsWith("/webct"))
				vistaLink += "/webct";

			ContextSDK ctxt = new ContextSDK(new URL( vistaLink+"/axis/Context"));

			//find the course id
			long lcid = Long.parseLong(courseid);

			SettingVO[] settings = new SettingVO[3];

			SettingVO s0 = new SettingVO();
			s0.setName("lg");
			s0.setValue(instructorLg);
			settings[0] = s0;

			SettingVO s1 = new SettingVO();
			String ts = System.currentTimeMillis()+"";
			s1.setName("ts");
			s1.setValue(ts);
			settings[1] = s1;

			SettingVO s2 = new SettingVO();

			String md5 = getSignature(new String[]{instructorLg, ts});
			s2.setName("md5");
			s2.setValue(UTF8Encoder.escape(md5, false));
			settings[2] = s2;


			SessionVO session = ctxt.login("/DeployableComponents/AuthenticationModules_MapleTAAuthenticationModule", lcid, settings);
			session.getLoginInsName();
			SubjectVO subject = session.getSubject();
			subject.getFirstName();



			// The GradeBook client is built before the try, but logout in the finally still runs
			// for any failure after that point.
			GradeBookSDK gb = new GradeBookSDK(new URL( vistaLink+"/axis/GradeBook"));
			
			try{
			// find java test name in gradebook
			String oldTNPrefixed = "MapleTA - "+oldTN;
			String newTNPrefixed = "MapleTA - "+newTN;
			long colId = 0;
			SectionColumnVO[] gbColumns = gb.getSectionColumns(session, lcid, 2);
			for(SectionColumnVO gbCol: gbColumns){
				String gbColLabel = gbCol.getLabel();
				if(gbColLabel.equals(oldTNPrefixed)){
					colId = gbCol.getId();
					break;
				}
			}

			// if found, update name and maybe the maximum grade
			if (colId != 0) {
				// The label is set only when the name actually changed. The maximum is set only
				// when the two doubles differ exactly.
				if (!newTN.equals(oldTN))
					gb.setColumnLabel(session, lcid, colId, newTNPrefixed);
				if (oldPT != newPT)
					gb.setColumnMaxValue(session, lcid, colId, newPT);
			}
			}finally{
				ctxt.logout(session);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(MemberGradeBookException e){
			e.printStackTrace();
		}catch(ServiceProviderException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the signature by joining the values with no separator and then the shared secret
	 * before hashing. Because there is no separator, {"ab","c"} and {"a","bc"} produce the same
	 * signature.
	 */
	static String getSignature(String[] values)
	{
		StringBuffer sb = new StringBuffer();

		for ( int i=0; i<values.length; i++ )
			sb.append(values[i]);

		// shared secret appended so the signature can be verified by the other side
		sb.append(Properties.BB_TO_EDU_PASSWORD);
				
		return encode(sb.toString());
	}

	/**
	 * Hashes the string with MD5 over its ISO-8859-1 bytes and returns the 16-byte digest as
	 * Base64 text. Characters outside ISO-8859-1 are replaced during byte conversion, so they do
	 * not reach the hash unchanged.
	 */
	private static String encode(String s)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5sum = md.digest(s.getBytes("ISO-8859-1"));
			String b64string = Base64.encode(md5sum);
			return(b64string);
		} catch (UnsupportedEncodingException e) {
			// The checked exceptions are turned into an Error, which is why callers never have to
			// handle them. Java platforms are required to support both ISO-8859-1 and MD5.
			throw new NoClassDefFoundError("JVM does not support ISO-8859-1 encoding");
		} catch (NoSuchAlgorithmException e) {
			throw new NoClassDefFoundError("JVM does not support MD5 encoding");
		}
	}

}
