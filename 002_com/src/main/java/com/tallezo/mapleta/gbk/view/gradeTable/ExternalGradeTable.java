package com.tallezo.mapleta.gbk.view.gradeTable;

import com.tallezo.mapleta.gbk.classgrades.gradeline.ClassGradeLine;
import com.tallezo.mapleta.gbk.external.exception.ImportException;
import com.tallezo.mapleta.gbk.view.extradata.ExtraData;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.GradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVStrategy;
import org.apache.struts.upload.FormFile;

/**
 * Builds a grade table from an uploaded CSV. The first three rows are headers: assignment names,
 * total points and passing scores, each starting at column 1. Every later row holds a user
 * identifier in column 0 and one score per assignment column. The column index ties all the maps
 * together.
 */
public class ExternalGradeTable extends GradeTable {
	
    //To maintain state between our parsing of the header and the main body
	private Map<String,ExternalAssignmentDTO> externalMapByName = new HashMap<String,ExternalAssignmentDTO>();
	private Map<Integer,ExternalAssignmentDTO> externalMapByPosition = new HashMap<Integer,ExternalAssignmentDTO>();
	private Map<Integer,ExternalAssignmentDTO> ignoredByPosition = new HashMap<Integer,ExternalAssignmentDTO>();
	private Map<Integer,Double> passingScoreMap = new HashMap<Integer, Double>();
    private List<ExternalTestRecordDTO> externalTestRecords = new ArrayList<ExternalTestRecordDTO>();
    //To hold lines of bad data, which we don't turn into DTOs.
    private List<String[]> malformedLines = new ArrayList<String[]>();
    //To hold lines which refer to an unregistered user
    private List<String[]> unregisteredUsers = new ArrayList<String[]>();

    //the uploaded CSV file to parse
    private FormFile csvFile;
    //identifier type used for users resolution
    private int uniqueIdentifier = 0;

    /**
     * Only reachable through getExternalGradeTable, and the table starts with zero rows.
     */
    private ExternalGradeTable(int numRows, HttpServletRequest request, FormFile csvFile, int unique){
	 super(numRows);
	 this.csvFile = csvFile;
	 this.uniqueIdentifier = unique;
    }

    /* (non-Javadoc)
	 * @see com.tallezo.mapleta.gbk.view.gradeTable.GradeTable#parseRecords(java.util.List)
	 */
	public void parseRecords(List<Object[]> records) {
	}

	public static ExternalGradeTable getExternalGradeTable(HttpServletRequest request, FormFile csvFile, CSVStrategy strategy, boolean override, int unique) throws Exception{
 
        ExternalGradeTable table = new ExternalGradeTable(0, request, csvFile, unique);
        
        //finish building the table after a successful importFromCSV
        table.importFromCSV(table, request, csvFile, strategy, override);
        // initialize runs after the import has added the lines, headers and extra data.
        table.initialize();
                 
        return table;
   }
   
   /**
    * Parses the CSV header and grade lines into assignment and test record DTOs,
    * then builds the table from them.
    * @return the built table
    * @throws ImportException
    */
   private ExternalGradeTable importFromCSV(ExternalGradeTable table, HttpServletRequest request, FormFile csvFile, CSVStrategy strategy, boolean override) throws ImportException{
   	
		Context ctx=Context.getContext(request.getSession());
		
		//Service providers used while processing the records
		IExternalAssignmentServiceProvider externalAssignmentProvider = ServiceFactory.externalAssignmentService();
		IExternalTestRecordServiceProvider externalTRProvider = ServiceFactory.externalTestRecordService();
		InputStream profileInputStream;
		CSVParser parser;
		try {
			profileInputStream = csvFile.getInputStream();
			parser=new CSVParser(profileInputStream);
      		      	
	      	// To support various custom delimiters sent in with the request.
			parser.setStrategy(strategy);
		} catch(Exception ex) {
			//An inability to read the file
			throw new ImportException(ImportException.ERROR_CODE.FILE_ERROR);
		}
      	//parse the three header records
		try{
			/** first the assignment names header, assign position cross reference Ids */
			String[] line = parser.getLine();
			// Any failure in the three header rows, including a missing row or a non-numeric
			// value, becomes INVALID_HEADER.
			for(int i = 1; i < line.length ;i++) {
				//Save in the map, so that creating the test records is easier later
				String name = line[i];
				//Get the DTO from the DB
				ExternalAssignmentDTO asgn = externalAssignmentProvider.findByName(ctx.getCid(), name);
				if(null==asgn){
					asgn = externalMapByName.get(name);
					if(null==asgn){
						asgn = new ExternalAssignmentDTO();
					}
				} 
				//we are unwilling to overwrite an existing entry, ignore it
				else if(!override){
					// With override off, an assignment that already exists is skipped here and in
					// every later row via ignoredByPosition.
					ignoredByPosition.put(i, asgn);
					continue;
				}
				//Use this assignment and save it in a few caches
				externalMapByName.put(line[i], asgn);
				// A repeated new name reuses the DTO of its first column in externalMapByName, which
				// save and table building use. Each column still keeps its own entry by position.
				externalMapByPosition.put(i, asgn);
				asgn.setClassDTO(ctx.getClassDTO());
				asgn.setLastModified(new Date());
				asgn.setName(line[i]);
				// New and overwritten assignments alike get weighting 0.
				asgn.setWeighting(Double.valueOf(0));
				   			
	   		}
	      	/** second assignment total points */
	       	line = parser.getLine();
			for(int i = 1 ; i < line.length ; i++){
				if(null==ignoredByPosition.get(i)){
					ExternalAssignmentDTO asgn = externalMapByPosition.get(i);
			     	// A totals column beyond the names row has no assignment at that position and
			     	// fails the header.
			     	asgn.setTotalPoints( new Double(line[i]) );		
				}
	  		}
			/** third UL passing score */
	       	line = parser.getLine();
			for(int i = 1 ; i < line.length ; i++){
				if(null==ignoredByPosition.get(i)){
					passingScoreMap.put(i, new Double(line[i]));
				}
	  		}
		}
		catch(Exception e){
			//couldn't get through the header problem
			closeQuietly(profileInputStream);
			throw new ImportException(ImportException.ERROR_CODE.INVALID_HEADER);
		}
      				      		
		//We have processed our header fields, start running through our content lines
		try{
			String[] line;
	    	while( (line = parser.getLine()) != null ) {
	    		
	    		UserDTO user;
	    		int recordsBefore = externalTestRecords.size();
				//Lookup the associated user, make the test record, save
	    		user = lookupUser(line[0], ctx.getClassDTO());
	    		//if we didn't find the user, add this to the unregistered bucket
	    		try{
	    			// Unknown users go to unregisteredUsers, not malformedLines. A
	    			// ServiceProviderException from the lookup is outside the per-line catch, so
	    			// it aborts the whole import as INVALID_USER.
	    			if(null==user){
	    				unregisteredUsers.add(line);
	    				continue;
	    			}
		    		
		    		// A failure in any column marks the whole line malformed, and the records from
		    		// its earlier columns are taken out of externalTestRecords again.
		    		for(int i = 1; i < line.length;i++){
		    			//skip assignments we were told to ignore
		    			if(null==ignoredByPosition.get(i)){
		    				// A body column past the header has no assignment at that position, so
		    				// it throws below and the line is marked malformed.
		    				ExternalAssignmentDTO asgn = externalMapByPosition.get(i);
			    			ExternalTestRecordDTO tr = null;
		    				//do a lookup of the existing record, if we are overwriting
		    				if(override && asgn.getId() > 0){
		    					// An existing record is looked up only when overriding and the
		    					// assignment has a positive id. Otherwise a new record is built.
		    					tr = (ExternalTestRecordDTO)externalTRProvider.getRecordByUserAssignment(asgn.getId(), ctx.getCid(), user.getId()); 
		    				}
		    				if(null==tr){
		    					tr = new ExternalTestRecordDTO();
		    				}
			    			tr.setAddedBy(ctx.getUser());
			    			tr.setAssignment(asgn);
			    			tr.setClassDTO(ctx.getClassDTO());
					   		tr.setDate(new Date());
					   		tr.setPassingScore(passingScoreMap.get(i).doubleValue());
					   		tr.setComment("imported grade");
					   		tr.setScore(new Double(line[i]));
					  		tr.setUser(user);
					   		
					   		externalTestRecords.add(tr);
		    			}
				   	} 
	    		}
	    		catch(Exception e){
	    			//malformed line for whatever reason
	    			//add this to the malformedLines collection
	    			malformedLines.add(line);
	    			externalTestRecords.subList(recordsBefore, externalTestRecords.size()).clear();
	    		}
		   	}	   			
		
	    	//Close all input streams
	    	profileInputStream.close();

		}catch(IOException ioe){
			//Other IO errors in the file
			throw new ImportException(ImportException.ERROR_CODE.FILE_ERROR);
		}
		catch(ServiceProviderException spe){
			//Other errors regarding lookup of users
			throw new ImportException(ImportException.ERROR_CODE.INVALID_USER);
		}
		finally{
			closeQuietly(profileInputStream);
		}
		
    	//Now that we have the records, construct what we need for the table
		return buildTableFromExternalRecords(table);
   			
   }

   private static void closeQuietly(InputStream in){
	   try{
		   in.close();
	   }catch(IOException ignored){
	   }
   }

   private UserDTO lookupUser(String unique, ClassDTO classDTO) throws ServiceProviderException{
   	
   	/**
		 * Check for an existing user in the class
		 */
		IProfileServiceProvider profileService = (IProfileServiceProvider)ServiceFactory.profileService();
		// uniqueIdentifier selects which user field the column-0 value is matched against.
		UserDTO user = profileService.findProfileInClass(unique, classDTO.getCid(), uniqueIdentifier);
		
		return user;
  
   }
   
   /**
    * Inspects the list of external test records to build up the table lines and headers
    * @param table
    * @return ExternalGradeTable
    */
   private ExternalGradeTable buildTableFromExternalRecords(ExternalGradeTable table){
	   //First, get a distinct list of users for the lines
	   //Also get a distinct list of assignment for the headers
	   //then recreate the GradeLines extraData and headers
       Map<String,Long> asgnNameMap = new HashMap<String,Long>();
       Map<String,GradeLine> lineMap = new HashMap<String,GradeLine>();
       long pos = 1;
       GradeLine lineObj;
       for (ExternalTestRecordDTO tr : externalTestRecords){
           UserDTO user = tr.getUser();

           //User line
           UserData userData = new UserData(new Integer("" + user.getId()), user.getGivenName(), user
				.getMi(), user.getSn(), user.getUid(), user.getEmail(), user.getStudentID());

           // There is one GradeLine per user uid, reused across all of that user's records.
           lineObj = (GradeLine)lineMap.get(user.getUid());
           if(null==lineObj){
	           lineObj = new ClassGradeLine(userData, new Integer("" + tr.getClassId()), tr.getClassDTO().getName());
	           lineMap.put(user.getUid(), lineObj);
           }
           
           table.addGradeLine(lineObj);
			
           ExternalAssignmentDTO asgn = externalMapByName.get(tr.getAssignment().getName());
           //Grade position
           //look up the id of the assignment
           Long existingPos = asgnNameMap.get(asgn.getName());
           if(null==existingPos){
               // Header keys are negative and assigned in first-seen order: the first assignment
               // gets -1, the second -2, and so on. The same key indexes extraDataMap, the grade
               // on each line, and the header.
               asgnNameMap.put(asgn.getName(), -pos++);
           }
           //Extra data
           ExtraData data = (ExtraData)extraDataMap.get(asgnNameMap.get(asgn.getName()));
           Double total = asgn.getTotalPoints();
           if(null==data){
               data = new ExtraData();
               data.setTotalPoints(total);
               extraDataMap.put(asgnNameMap.get(asgn.getName()), data);
           }

	       //Grade
	        Grade grade = new Grade(-1,
					new Float("" + tr.getScore()),
					total);
	        
    	   // Each grade has id -1 and the assignment's total points as its total.
    	   lineObj.addGrade(asgnNameMap.get(asgn.getName()), grade);
    	   table.addHeader(new HeaderData(asgnNameMap.get(asgn.getName()), asgn.getName()));
       }
       	       
       return table;
   }
   
	/**
	 * Save the resulting assignment and test record entities
	 */
	public void save() throws Exception{
		IExternalAssignmentServiceProvider asgnService = (IExternalAssignmentServiceProvider)ServiceFactory.externalAssignmentService();
		IExternalTestRecordServiceProvider trService = (IExternalTestRecordServiceProvider)ServiceFactory.externalTestRecordService();

		// Assignments are saved before the test records that refer to them, and a single commit
		// follows both.
		asgnService.save(externalMapByName.values());
		trService.save(externalTestRecords);
		ServiceFactory.commitTransaction();
	}

	public FormFile getCsvFile() {
		return csvFile;
	}

	public void setCsvFile(FormFile csvFile) {
		this.csvFile = csvFile;
	}

	public List<String[]> getMalformedLines() {
		return malformedLines;
	}

	public void setMalformedLines(List<String[]> malformedLines) {
		this.malformedLines = malformedLines;
	}

	public List<String[]> getUnregisteredUsers() {
		return unregisteredUsers;
	}

	public void setUnregisteredUsers(List<String[]> unregisteredUsers) {
		this.unregisteredUsers = unregisteredUsers;
	}

}
