/*
 * Builds a zip module for one class from a deployment descriptor and is meant to run on its own
 * thread. run calls createModule, which writes the manifest, question banks, assignments and web
 * folders in that order, followed by an ERRORS.txt entry when problems were recorded. Banks come
 * before assignments because exporting them fills questionMap, which each assignment's saveTo
 * receives. Problems with single resources go to errorBuffer instead of aborting. Volatile flags
 * let another thread request a stop and poll for progress and completion. The patterns from
 * setRootURLs are read by both bank and assignment output.
 */
package configureTest;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.DeploymentDescriptor;
import gateway.Test;
import gateway.Topic;
import gateway.question.Question;
import gateway.util.ResourceLocator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.ConfigReader;

import util.FileUtilities;

public class CreateModule implements Runnable {
	private static final Log logger = LogFactory.getLog(CreateModule.class);

	private ClassConf cc;
	private File module;
	private DeploymentDescriptor dd;
	/**
	 * Set by requestStop from another thread; checked between steps and before each resource, so a
	 * stop takes effect at the next resource.
	 */
	private volatile boolean stopRequested = false;
	private StringBuffer errorReport = new StringBuffer();
	private String[] rootURLs;
	private String moduleName;
	private volatile boolean isCreateComplete = false;
	private volatile boolean isProcessing = true;
	/**
	 * One compiled pattern per root URL; matches in saved output are replaced by "__BASE_URI__".
	 */
	private Pattern [] pattns;

	//mapping for questions in question banks, indexed by absolute ids
	Map<Long, QuestionMapEntry> questionMap = new HashMap<Long, QuestionMapEntry>();

	/**
	 * Errors collect here while the module is built. When written to ERRORS.txt the buffer is
	 * cleared, so those errors land in the archive and do not by themselves keep isCreateComplete
	 * false. getError returns whatever remains, such as the message of an exception that escaped
	 * createModule.
	 */
	StringBuffer errorBuffer = new StringBuffer();

    /**
     * data for question bank/topic/question export
     */
    public class BankDef{
        /**
         * List positions of these topics are the zero-based topic indexes stored in questionMap.
         */
        String name;
        List<TopicDef> topics;
        
        public BankDef(String name, List<TopicDef> topics){
            this.name = name;
            this.topics = topics;
        }
        
        public String getName() {
            return name;
        }
        public List<TopicDef> getTopics() {
            return topics;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setTopics(List<TopicDef> topics) {
            this.topics = topics;
        }
    }
    
    public class TopicDef{
        String name;
        /**
         * Question ids in the order the group query returned them; a position here is the question
         * index kept in questionMap.
         */
        List<Long> questions;
        
        public TopicDef(String name, List<Long> questions){
            setName(name);
            setQuestions(questions);
        }
        
        /**
         * Returns -1 when the id is absent, and the first position when it occurs more than once.
         */
        public int getQuestionIndex(Long questionId){
            return questions.indexOf(questionId);
        }
        
        public String getName() {
            return name;
        }
        public List<Long> getQuestions() {
            return questions;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setQuestions(List<Long> questions) {
            this.questions = questions;
        }
    }
    
    /**
     * Where a question first appears: bank name plus zero-based topic and question positions
     * within that bank.
     */
    public class QuestionMapEntry{
        String bankName;
        int topicindex;
        int questionIndex;
        
        public QuestionMapEntry(String bankName, int topicindex, int questionIndex){
            this.bankName = bankName;
            this.topicindex = topicindex;
            this.questionIndex = questionIndex;
        }

        public String getBankName() {
            return bankName;
        }

        public int getTopicindex() {
            return topicindex;
        }

        public int getQuestionIndex() {
            return questionIndex;
        }
        
        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setTopicindex(int topicindex) {
            this.topicindex = topicindex;
        }

        public void setQuestionIndex(int questionIndex) {
            this.questionIndex = questionIndex;
        }

    }

	public CreateModule(ClassConf cc, File module, DeploymentDescriptor dd) {
		this.cc = cc;
		this.module = module;
		this.dd = dd;
	}

    /**
     * calculates and returns the homeDir
     * 
     * @return relative path of the class home directory, or an empty string if it cannot be calculated
     */
    public String getHomeDir(){
    	try{
    		// Both paths are canonicalised before the relative path is made; canonicalisation can
    		// throw IOException, which leads to the empty-string fallback.
    		String relPath = ResourceLocator.makeRelativePath(cc.getHomeDir().getCanonicalPath(), SystemConf.RECORDS.getCanonicalPath());
    		return relPath;
    	}catch(IOException iox){
    		return ""; //return a place holder if the above calculation fails
    	}
    }
	
	public void setRootURLs(String [] roots){
		rootURLs = roots;

		// Patterns are compiled once and reused for every bank and assignment. Root URLs are
		// treated as regular expressions, so a "." in one matches any character.
		pattns = new Pattern [rootURLs.length];
		for(int i = 0; i < rootURLs.length; i++)
			pattns[i] = Pattern.compile(rootURLs[i].toString());

	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String name) {
		moduleName = name;
	}

	public void run() {
		try{
			// isProcessing is cleared in finally so a poller sees the end even when createModule
			// throws. The exception's message is then appended to errorBuffer.
			isProcessing = true;
			createModule();
			// Completion needs both an empty buffer and no stop request.
			if(errorBuffer.length() == 0 && (!stopRequested)){
				//create complete, but without error
				this.isCreateComplete = true;
			}
		}catch(Exception e){
			errorBuffer.append(e.getMessage());
		}finally{
			this.isProcessing = false;
		}
	}

	public File getModule() {
		return module;
	}

	public boolean isCreateComplete() {
		return isCreateComplete;
	}

	private void setCreateComplete(boolean complete) {
		this.isCreateComplete = complete;
	}

	public void requestStop() {
		stopRequested = true;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	private void setProcessing(boolean processing) {
		this.isProcessing = processing;
	}

	public String getError(){
		return errorBuffer.toString();
	}

	private void createModule() throws IOException {

		FileOutputStream fout = new FileOutputStream(module);
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(fout));
		boolean written = false;
		try {
			// Each step is skipped once a stop is requested, and the step loops check the flag
			// again before each resource.
			if(!stopRequested){
				addManifest(zout);
			}
			if(!stopRequested){
			    // Must run before addAssignments, because it rebuilds questionMap at its end.
			    addQuestionBanks(zout);
			}
			if(!stopRequested){
				addAssignments(zout);
			}
			if(!stopRequested){
				addWebFolders(zout);
			}
			if(!stopRequested && errorBuffer.length() > 0){
				//output error stream to the zipOutputStream
				zout.putNextEntry(new ZipEntry("ERRORS.txt"));
				// The writer is flushed but not closed, since closing it would close zout; the
				// flush moves the text into the open entry before closeEntry.
				PrintWriter pw = new PrintWriter(zout);
				pw.print(errorBuffer.toString());
				pw.flush();
				zout.closeEntry();
				errorBuffer.delete(0, errorBuffer.length());
			}
			zout.close();
			// written marks a normal close. Otherwise the finally closes the file stream and
			// deletes the partial file, and the exception reaches run.
			written = true;
		} finally {
			if (!written) {
				fout.close();
				module.delete();
			}
		}

		// A stopped module is deleted even though it was written in full; a finished one is kept
		// only until the JVM exits.
		if (stopRequested) {
			module.delete();
		} else {
			module.deleteOnExit();	// it is a temporary file
		}
	}

	private void addManifest(ZipOutputStream zout) throws IOException {
		zout.putNextEntry(new ZipEntry("manifest.xml"));
		dd.writeTo(new ManageModules.UnclosableOutputStream(zout));
		zout.closeEntry();
	}

	private void addAssignments(ZipOutputStream zout) throws IOException {
		// Each assignment becomes an entry named by its resource URI; an id of 0 means it is
		// looked up by name instead.
		for (int i = 0; i < dd.getAssignmentsSize() && !stopRequested; i++) {
			DeploymentDescriptor.Resource res = dd.getAssignment(i);
			zout.putNextEntry(new ZipEntry(res.getURI().toString()));
			Assignment asgn;
			if (res.getId() != 0)
				asgn = cc.getAssignmentByAssignmentClassId(res.getId());
			else
				asgn = cc.getAssignmentByName(res.getName());
			asgn = asgn.cloneForEdit(cc.getClassDTO()); // clone assignment
			try {
				Properties p = new Properties();
				// saveTo is given questionMap, which is already filled by addQuestionBanks.
				asgn.saveTo(p, questionMap);
				for (Map.Entry<Object, Object> entry : p.entrySet()) {
					String k = (String)entry.getKey();
					String v = entry.getValue().toString();
					// Only keys ending in ".annotation" have root URLs replaced, applying each
					// pattern in turn to the result of the previous one.
					if (k.endsWith(".annotation")) {
						for (int j = 0; j < pattns.length; j++) {
							Matcher m = pattns[j].matcher(v);
							v = m.replaceAll("__BASE_URI__");
						}
					}
					// Each property becomes one line holding the escaped key, a tab, and the
					// escaped value, using the platform's default charset. Lines follow the
					// Properties hash order, not insertion order.
					zout.write((ConfigReader.escape(k) + "\t" + ConfigReader.escape(v) + "\n").getBytes());
				}
			} catch (ClassConf.AssignmentSaveException cse) {
				errorBuffer.append("Error while saving assignment \"" + asgn.getName() + "\"\nError message: " + cse.getMessage() + "\n");
				cse.printStackTrace();
			} catch (Exception e) {
				StringBuffer sb=new StringBuffer("Error when creating a module in class \"");
				sb.append(cc.getClassName());
				sb.append("\" while saving assignment \"");
				sb.append(asgn.getName());
				sb.append("\"\nError message: ");
				sb.append(e.getMessage());
				logger.error(sb.toString());
				errorBuffer.append(sb).append("\n");
				e.printStackTrace();
			} finally {
				zout.closeEntry();
			}
		}
	}

	private void getQuestionMap(List<BankDef> banks){
	    //build questionMap from question bank data and refresh map if necessary
	    questionMap.clear();
	    for (BankDef bank : banks) {
	        List<TopicDef> topics = bank.getTopics();
	        for (int topicIndex=0;topicIndex<topics.size();++topicIndex) {
	            TopicDef topic = topics.get(topicIndex);
	            List<Long> questions = topic.getQuestions();
	            for (int questionIndex=0;questionIndex<questions.size();++questionIndex) {
	                Long questionId = questions.get(questionIndex);
	                if (questionMap.get(questionId) == null) { //first instance of question id
	                    questionMap.put(questionId, new QuestionMapEntry(bank.getName(),topicIndex,questionIndex));
	                }
	            }
	        }
	    }
	}
	
	private void addQuestionBanks(ZipOutputStream zout) throws IOException {
	    IQuestionServiceProvider service = ServiceFactory.questionService();
	    List<BankDef> banks = new ArrayList<BankDef>();
	    // Banks are read in descriptor order; for each one, getTopics walks its group tree before
	    // the entry is opened.
	    for (int i = 0; i < dd.getQuestionBanksSize() && !stopRequested; i++) {
	        List<TopicDef> topics = new ArrayList<TopicDef>();
	        DeploymentDescriptor.Resource res = dd.getQuestionBank(i);
	        getTopics(res.getId(), res.getName(), topics);
	        BankDef bank = new BankDef(res.getName(), topics);
	        banks.add(bank);
	        try {
	            zout.putNextEntry(new ZipEntry(res.getURI().toString()));
	            // Everything written for the bank goes through
	            // FileUtilities.getSubstitutingOutputStream with the root patterns and the
	            // "__BASE_URI__" placeholder.
	            PrintWriter subst = new PrintWriter(FileUtilities.getSubstitutingOutputStream(new ManageModules.UnclosableOutputStream(zout), pattns, "__BASE_URI__"));
	            // Topic keys count from 1 ("qu.1.", "qu.2.", ...), while questionMap topic indexes
	            // count from 0, so map index t pairs with prefix "qu.(t+1).".
	            int topicIndex =1;
	            
	            for(TopicDef topicDef:topics){
	            	// Each topic is built on a fresh Test, and its questions are fetched one by
	            	// one by id.
	            	Topic topic = new Topic(new Test());
                    topic.init("topic", topicDef.getName());
                    for(Long questionId:topicDef.getQuestions()){
                        QuestionDTO questionDTO = service.getQuestion(questionId);
                        Question question = Question.getQuestion(questionDTO);

                        topic.add(question);
                    }
                    topic.saveTo(subst, "qu." + topicIndex + ".",null);
                    topicIndex++;
	            }	            
	            subst.flush();
	        } catch (Exception e) {
				StringBuffer sb=new StringBuffer("Error when creating a module in class \"");
				sb.append(cc.getClassName());
				sb.append("\" while saving question bank \"");
				sb.append(res.getName());
				sb.append("\"\nError message: ");
				sb.append(e.getMessage());
				logger.error(sb.toString());
				errorBuffer.append(sb).append("\n");
				e.printStackTrace();
	        } finally {
	            zout.closeEntry();
	        }
	    }
	    // Built only after the loop, from every bank gathered so far; after a stop, that means
	    // only the banks reached.
	    getQuestionMap(banks);
	}

	private void addWebFolders(ZipOutputStream zout) throws IOException {
		File dir = cc.getPublicHtmlDir();
		for (int i = 0; i < dd.getWebFoldersSize() && !stopRequested; i++) {
			DeploymentDescriptor.Resource res = dd.getWebFolder(i);
			writeToZip(ManageModules.getWebFolder(cc, res.getURI()), zout, dir, "web_folders");
		}
	}

	private void writeToZip(File f, ZipOutputStream zout, File root, String baseURI) throws IOException {
		try {
			if (f.isFile()) {
				// Separators are normalised to "/" so the prefix test and entry names work on any
				// OS. For example, root /pub and file /pub/img/a.png give "web_folders/img/a.png".
				String rootPath = root.getAbsolutePath().replace(File.separatorChar, '/');
				String path = f.getAbsolutePath().replace(File.separatorChar, '/');
				// A file outside the root throws IllegalArgumentException, which is not caught
				// here, so module creation ends through run.
				if (!path.startsWith(rootPath))
					throw new IllegalArgumentException();
				path = path.substring(rootPath.length());
				if (path.startsWith("/"))
					path = baseURI + path;
				else
					path = baseURI + "/" + path;
				zout.putNextEntry(new ZipEntry(path));
				FileInputStream fin = new FileInputStream(f);
				try {
					byte[] buf = new byte[8192];
					int k;
					while ((k = fin.read(buf)) != -1) {
						zout.write(buf, 0, k);
					}
					zout.flush();
				} finally {
					fin.close();
				}
			} else if (f.isDirectory()) {
				File[] contents = f.listFiles();
				// Children are recursed with the same root, so nested folders keep their relative
				// paths.
				for (int i = 0; i < contents.length; i++) {
					writeToZip(contents[i], zout, root, baseURI);
				}
			}
		} catch (ZipException e) {
			StringBuffer sb=new StringBuffer("Exception adding static web resource to module in class \"");
			sb.append(cc.getClassName());
			sb.append("\"\nError message: ");
			sb.append(e.getMessage());
			logger.error(sb.toString());
		} finally {
			zout.closeEntry();
		}
	}

	//recursive method to build topic/question list for a question bank
	private void getTopics(long groupId, String groupName, List<TopicDef> topics){
		// If a service call fails, the error goes to errorBuffer and the list stays empty: the group
		// adds no topic, or its children are not visited. Only groups holding questions become
		// topics, so topic positions count non-empty groups only.
		List<Long> questions = new ArrayList<Long>();
		List<IdNameDTO> children = new ArrayList<IdNameDTO>();

		try{
			questions = ServiceFactory.questionService().getQuestionsIdsByGroup(groupId);
		}catch(ServiceProviderException e){
			StringBuffer sb=new StringBuffer("Error when creating a module in class \"");
			sb.append(this.cc.getClassName());
			sb.append("\" while saving topic \"");
			sb.append(groupName);
			sb.append("\"\nError message: ");
			sb.append(e.getMessage());
			logger.error(sb.toString());
			errorBuffer.append(sb).append("\n");
			e.printStackTrace();
		}

		//only add topic if it has questions in it
		if(!questions.isEmpty()){
			TopicDef topic = new TopicDef(groupName,questions);
			topics.add(topic);
		}

		try{
			children = ServiceFactory.questionGroupService().getTopicGroupNamesByParent(groupId);
		}catch(ServiceProviderException e){
			StringBuffer sb=new StringBuffer("Error when creating a module in class \"");
			sb.append(this.cc.getClassName());
			sb.append("\" while saving topic \"");
			sb.append(groupName);
			sb.append("\"\nError message: ");
			sb.append(e.getMessage());
			logger.error(sb.toString());
			errorBuffer.append(sb).append("\n");
			e.printStackTrace();
		}

		// Depth-first recursion adds each child's topics after its parent's. For example, a bank
		// group with questions, an empty child X and a grandchild Y with questions gives topics
		// [bank, Y].
		for(IdNameDTO child : children){
			getTopics(child.getId(), child.getName(),topics);
		}
	}

}
