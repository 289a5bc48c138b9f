/*
 * Serves the question bank over REST under /questions. It lists and counts questions, loads
 * headers, revisions and previews, and handles cloning, export, soft and permanent deletion, and
 * links to subjects, groups, assignments and attribution. Reads pass through canView, which weighs
 * the question's privacy and class against the request. Edits pass through isAllowed, which
 * requires the current class to be the question's author. Most endpoints load the current revision
 * through getLatestQuestionRevision, which throws a 404 response rather than returning null.
 * Publishing hands linked instances an exportmodule URL to download, and restricting privacy above
 * linked-server level posts a privacy change to each instance.
 */
package com.tallezo.mapleta.rest.resources;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.DisplayQuestionAction;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.monitor.QuestionCache;
import com.tallezo.mapleta.gbk.questionStatistics.beans.QuestionStatistics;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.author.IAuthorServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.hint.IHintServiceProvider;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.question.QuestionSearcher;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.questionheader.IQuestionHeaderServiceProvider;
import com.tallezo.mapleta.persistence.service.school.ISchoolServiceProvider;
import com.tallezo.mapleta.persistence.service.subject.ISubjectServiceProvider;
import com.tallezo.mapleta.pm.Constants.PRIVACY_LEVEL;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.AuthorDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.HintDTO;
import com.tallezo.mapleta.pm.dto.InstanceDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.QuestionHeaderDTO;
import com.tallezo.mapleta.pm.dto.SchoolDTO;
import com.tallezo.mapleta.pm.dto.SubjectDTO;
import com.tallezo.mapleta.qbeditor.mathml.MathRenderer;
import com.tallezo.mapleta.rest.helpers.Attribution;
import com.tallezo.mapleta.rest.helpers.NamedSubject;
import com.tallezo.mapleta.rest.helpers.PrivacyChangeRequest;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import gateway.question.Fields;
import gateway.question.InitException;
import gateway.question.Question;
import gateway.question.UnknownModeException;
import gateway.question.Version;
import gateway.question.xml.CM;
import gateway.question.xml.CMUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Bound to the /questions path; every endpoint returns JSON unless its own Produces annotation
 * says otherwise, and the request, response and context used throughout are inherited from
 * RestResource.
 */
@Path("/questions")
@Produces({MediaType.APPLICATION_JSON})
public class QuestionsResource extends RestResource {
	
    // Shared class-wide logger; most debug calls below check isDebugEnabled first, so their
    // message strings are built only when debug output is on.
    private static Log log = LogFactory.getLog(QuestionsResource.class);

	// Lists question headers that match the search the inherited getQuestionSearcher builds from
	// the current request; the inherited getQuestions overload does the querying.
	@GET
	public List<QuestionHeaderDTO> getQuestions() throws ServiceProviderException {
		QuestionSearcher searcher = getQuestionSearcher();
		return getQuestions(searcher);
	}

	// Counts with the same kind of searcher as the list endpoint, so a client paging through the
	// list can learn the total.
	@GET
	@Path("/count")
	public Integer countQuestions() throws ServiceProviderException {
		QuestionSearcher searcher = getQuestionSearcher();
		return countQuestions(searcher);
	}

	// Lists the current class's soft-deleted questions: the context's class id, PRIVATE level and
	// the deleted flag true, sorted and paged from the request. ensureAuthorized runs before any
	// query is made.
	@GET
	@Path("/deleted")
	public List<QuestionHeaderDTO> getDeletedQuestions() throws ServiceProviderException {
		ensureAuthorized();
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		return service.getQuestionsByClassIds(new Long[] { getContext().getCid() }, PRIVACY_LEVEL.PRIVATE, true, this.getQuestionSorterPager());
	}

	// Same filter as the deleted list but with no sorter-pager, so the number is the total across
	// all pages.
	@GET
	@Path("/deleted/count")
	public Integer countDeletedQuestions() throws ServiceProviderException {
		ensureAuthorized();
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		return service.countQuestionsByClassIds(new Long[] { getContext().getCid() }, PRIVACY_LEVEL.PRIVATE, true);
	}

	// Lists the current class's non-deleted questions that belong to no group, with the same class
	// id, PRIVATE level and request paging as the deleted list but the deleted flag false.
	@GET
	@Path("/notingroups")
	public List<QuestionHeaderDTO> getQuestionsNotInGroups() throws ServiceProviderException {
		ensureAuthorized();
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		return service.getQuestionNotInGroups(new Long[] { getContext().getCid() }, PRIVACY_LEVEL.PRIVATE, false, this.getQuestionSorterPager());
	}

	// Total behind the not-in-groups list, with identical filters and no pager.
	@GET
	@Path("/notingroups/count")
	public Integer countQuestionsNotInGroups() throws ServiceProviderException {
		ensureAuthorized();
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		return service.countQuestionNotInGroups(new Long[] { getContext().getCid() }, PRIVACY_LEVEL.PRIVATE, false);
	}

	// Returns the revision named by revisionId as plain text from
	// DisplayQuestionAction.serializeQuestion. An empty string comes back when the revision is
	// missing, belongs to another uid, is not viewable, or no gateway Question is built from it.
	@GET
	@Path("{questionUid}/{revisionId}/serialize")
	@Produces(MediaType.TEXT_PLAIN)
	public String serializeLatestRevision(@PathParam("questionUid") UUID questionUid, @PathParam("revisionId") long revisionId) throws ServiceProviderException, UnknownModeException, InitException, IOException {
		QuestionDTO revision = this.getQuestionRevision(questionUid, revisionId);
		if (revision != null) {
			// A Question that reports it is not OK is initialized before serializing; one that is
			// already OK is used as built.
			Question question = Question.getQuestion(revision); 
		    if (question != null && !question.isQuestionOK()) {
		        question.initialize();
		    }    
	        if (question != null) {
	        	return DisplayQuestionAction.serializeQuestion(question, false);
	        } else {
	        	return "";
	        }
		} else {
			return "";
		}
	}
	
	// Public read of the current revision, with its HTML fields passed through the math renderer
	// and link rewriting.
	@GET
	@Path("{questionUid}/latestrevision")
	public QuestionDTO getLatestQuestionRevision(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		return this.getLatestQuestionRevision(questionUid, true);
	}

	// Central loader for the current revision. A missing question and one the caller cannot view
	// both end in a WebApplicationException carrying 404, so callers never get null from here and
	// the response does not tell the two cases apart. With filterQuestion false the stored HTML
	// comes back unrendered, which export, preview and the revision list use.
	private QuestionDTO getLatestQuestionRevision( @PathParam("questionUid") UUID questionUid, boolean filterQuestion) throws ServiceProviderException {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Loading question ").append(questionUid.toString()).toString());
		}

		IQuestionServiceProvider service = ServiceFactory.questionService();
		QuestionDTO question = null;
		if (question == null) {
			// The current revision is looked up by the question uid, not by a revision id.
			question = service.getCurrentRevision(questionUid);
		}
		if (question != null) {
			if (this.canView(question.getQuestionHeader())) {
				if (log.isDebugEnabled()) {
					log.debug("loaded ok");
				}
				if (filterQuestion) {
					return filterQuestionHtml(question);
				} else {
					return question;
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Permission denied");
				}
				throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Permission denied to view question with id ").append(questionUid).toString()).build());
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Question not found");
			}
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question with id ").append(questionUid).append(" not found").toString()).build());

		}
	}
	
	// Rewrites the four HTML-bearing fields of the DTO in place and returns the same object, so
	// every holder of that reference sees the rendered text.
	private static QuestionDTO filterQuestionHtml(QuestionDTO question) {
		question.setQuestionText(filterQuestionHtml(question.getQuestionText()));
		question.setComment(filterQuestionHtml(question.getComment()));
		question.setSolution(filterQuestionHtml(question.getSolution()));
		question.setAlgorithm(filterQuestionHtml(question.getAlgorithm()));
		return question;
	}
	
	// Null and empty strings pass through untouched; anything else is parsed by MathRenderer, and
	// the rendered question text then has its root-relative links made absolute.
	private static String filterQuestionHtml(String html) {
		if (html != null && html.length() != 0) {
			return fixUrls(MathRenderer.parse(html, 0).getQuestion());
		} else {
			return html;
		}
	}
	
	// Turns root-relative quoted links into absolute ones against the gateway server URL. For
	// instance, if that URL ends in the context name ctx and a slash, a value "/ctx/img/a.png"
	// first becomes the URL followed by ctx/img/a.png, and the second replacement collapses the
	// doubled ctx/ctx into one ctx.
	private static String fixUrls(String input) {
		URL baseUrl = GatewayService.getServerURL();
		String contextName = GatewayService.getContextName().replace("/", "");
		// Matches a double quote, a slash, then one or more characters other than a quote, caret,
		// < or >, up to the next quote; the slash is dropped and the captured rest is appended to
		// the base URL inside the quotes.
		String output = input.replaceAll("\"/([^\"^>^<]+?)\"", new StringBuilder("\"").append(baseUrl.toString()).append("$1\"").toString());
		// Both halves of the pattern are the context name with its slashes removed, so every
		// ctx/ctx in the whole output becomes ctx, including occurrences the first replacement did
		// not create.
		output = output.replaceAll(String.format("%s/%s", contextName, contextName), contextName);
		return output;
	}
	
	// Visibility is decided by the inherited canView from the request, the header's privacy level
	// and its owning class id.
	private boolean canView(QuestionHeaderDTO question) throws ServiceProviderException {
		return this.canView(request, question.getPrivacy(), question.getClassId());
	}

	// Returns the header only when it exists and canView allows it; both failures give the same
	// 404, which makes this method the visibility gate for many endpoints below.
	@GET
	@Path("{questionUid}")
	public QuestionHeaderDTO getQuestionHeader(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		QuestionHeaderDTO header = service.getQuestionHeader(questionUid);
		if (header != null && canView(header)) {
			return header;
		} else {
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question with id ").append(questionUid).append(" not found").toString()).build());
		}
	}
	
	// Publishes to linked instances only when the current class id equals the header's class id;
	// otherwise nothing is sent and 0 is returned. The header lookup throws 404 first if the
	// question is not viewable.
	@POST
	@Path("{questionUid}/publish")
	public int publishQuestion(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		ClassDTO cls = this.ensureClass();
		if (cls.getId() == header.getClassId()) {
			return publishQuestion(header, cls);
		} else {
			return 0;
		}
	}

	// Returns how many instances accepted the module. With three instances of which two downloads
	// succeed, the result is 2 and the header gets a new lastPublished time; with no successes the
	// header is not saved.
	private int publishQuestion(QuestionHeaderDTO header, ClassDTO cls) throws ServiceProviderException {
		// You cannot publish a private question. Change its privacy setting to public
		if (header.getPrivacy().id() > PRIVACY_LEVEL.PUBLIC.id()) {
			// Privacy is lifted to PUBLIC with updateLinkedServers false, so this step sends no
			// unpublish requests to the instances.
			this.updateQuestionPrivacy(header, PRIVACY_LEVEL.PUBLIC, false);
		}
		// Build the URL the instances download the question from
		URL downloadUrl = getQuestionDownloadUrl(header);
		// Each instance pulls the question itself from the exportmodule URL built above, which
		// carries this request's authorization parameters.
		List<InstanceDTO> instances = getPublishToInstances();
		int published = 0;
		for (InstanceDTO curInstance : instances) {
			boolean result = this.publishQuestionToInstance(downloadUrl, cls, curInstance);
			if (result) {
				published++;
			}
		}
		if (published > 0) {
			this.markQuestionAsPublished(header);
		}
		return published;
	}
	
	// Stamps the current time and saves the whole header through the header service.
	private void markQuestionAsPublished(QuestionHeaderDTO header) throws ServiceProviderException {
		header.setLastPublished(new Date());
		ServiceFactory.questionHeaderService().save(header);
	}

	// Delegates to ModulesResource.downloadModuleToInstance; a true result counts as one success
	// in publishQuestion.
	private boolean publishQuestionToInstance(URL downloadUrl, ClassDTO cls, InstanceDTO curInstance) throws ServiceProviderException {
		log.debug(new StringBuilder("Publishing Question ").append(downloadUrl.getPath()).append(" to instance ").append(curInstance.getUid().toString()).toString());
		return ModulesResource.downloadModuleToInstance(curInstance, cls, downloadUrl, this.getContext());
	}

	// Takes a comma-separated list of question uids and streams their current revisions as one
	// zip. A malformed uid makes UUID.fromString throw IllegalArgumentException, and any missing
	// or hidden question aborts the whole export with a 404 from the loader.
	@GET
	@Path("{questionUids}/exportmodule")
	public Response exportQuestionsAsCourseModule(@PathParam("questionUids") String questionUids) throws ServiceProviderException {
		String[] uidStrings = questionUids.split(",");
		List<QuestionDTO> questions = new ArrayList<QuestionDTO>(uidStrings.length);
		for (String curUidString : uidStrings) {
			UUID curUid = UUID.fromString(curUidString);
			// filterQuestion is false, so the exported content keeps its stored HTML instead of
			// the rendered text with absolute links.
			questions.add(this.getLatestQuestionRevision(curUid, false));
		}
		if (questions.size() > 0) {
			return exportQuestionsAsCourseModule(questions);
		} else {
			return null;
		}
	}

	private Response exportQuestionsAsCourseModule(final List<QuestionDTO> questions) throws ServiceProviderException {
		if (questions.size() > 0) {
			// The zip is produced lazily: the container calls write only when it sends the
			// response body, after this method has returned.
			StreamingOutput stream = new StreamingOutput() {
				
				public void write(OutputStream outputStream) throws IOException {
					try {
						exportQuestionsToStream(questions, outputStream);
					} catch (ServiceProviderException ex) {
						// StreamingOutput.write may only throw IOException, so the service
						// exception is wrapped to pass through that signature.
						throw new IOException(ex);
					}
				}
			};
	        ResponseBuilder resp = Response.ok(stream);
	        resp.type("application/zip");
	        // Inline disposition with the fixed file name group.zip, whatever the number of
	        // questions.
	        resp.header("Content-Disposition", "inline; filename=group.zip;");
	        return resp.build();
			
		} else {
			return null;
		}
	}

	// Builds the course-module model from the DTOs and writes it into a zip around the given
	// stream; mode and initialization failures from the model become ServiceProviderException.
	private void exportQuestionsToStream(List<QuestionDTO> questions, OutputStream outputStream) throws ServiceProviderException, IOException {
		CM cm;
		try {
			cm = CMUtils.cmFromQuestionDTOs(questions);
		} catch (UnknownModeException e) {
			throw new ServiceProviderException(e);
		} catch (InitException e) {
			throw new ServiceProviderException(e);
		}
		
		ZipOutputStream zip = new ZipOutputStream(outputStream);
        CMUtils.writeToZip(cm, zip);
        
        // Closing the ZipOutputStream writes the archive's central directory, without which the
        // zip cannot be read; it also closes the wrapped response stream.
        zip.flush();
        zip.close();

        outputStream.flush();
	}
	
	
    // Exports the current revision as a question-bank file download. The loader throws 404 for a
    // missing or hidden question, and the exported text is gathered in memory before the response
    // is built.
    @GET
    @Path("{questionUid}/export")
    public Response exportQuestion(@PathParam("questionUid") UUID questionUid)
            throws ServiceProviderException, InitException, IOException {
        QuestionDTO question = this.getLatestQuestionRevision(questionUid);
        if (question != null) {
            IQuestionServiceProvider questionService = ServiceFactory
                    .questionService();
            Calendar cal = Calendar.getInstance();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(out);
            // exportToQUFile takes an array of revision ids; here it holds only the current
            // revision's id.
            questionService
                    .exportToQUFile(new long[] { question.getId() }, writer);

            ResponseBuilder rb = Response.ok(out.toString());
            // The Date header comes from the current time; Server and the content type are fixed
            // strings, and the attachment is always named questions.qu.
            rb.header("Date", cal.getTime());
            rb.header("Server", "Maple T.A. 9.5");
            rb.type("text/x-edu15-questionbank");
            rb.header("Content-Disposition",
                    "attachment; filename=" + "questions.qu");

            return rb.build();
        } else {
            return null;
        }
    }
	
	// Clones the current revision into a new question owned by the caller's class; a hidden or
	// missing source gives 404 from the loader. Because the filtering loader is used, the clone
	// receives the rendered text with absolute links rather than the stored HTML.
	@POST
	@Path("{questionUid}/clone")
	public QuestionHeaderDTO cloneQuestion(@PathParam("questionUid") UUID parentQuestionUid) throws ServiceProviderException, IllegalAccessException, InvocationTargetException {
		QuestionDTO parent = this.getLatestQuestionRevision(parentQuestionUid);
		if (parent != null) {
			return cloneQuestionRevision(parent.getQuestionHeader(), parent);
		} else {
			return null;
		}
	}
	
	// Clones one specific revision. getQuestionRevision yields null for a missing, mismatched or
	// hidden revision, and this endpoint then returns null; here the stored HTML is copied
	// unrendered.
	@POST
	@Path("{questionUid}/revisions/{revisionId}/clone")
	public QuestionHeaderDTO cloneQuestionRevision(@PathParam("questionUid") UUID parentQuestionUid, @PathParam("revisionId") long revisionId) throws ServiceProviderException, IllegalAccessException, InvocationTargetException {
		QuestionDTO parent = this.getQuestionRevision(parentQuestionUid, revisionId);
		if (parent != null) {
			return cloneQuestionRevision(parent.getQuestionHeader(), parent);
		} else {
			return null;
		}
	}
	
	// Makes an older revision current by saving its content as the question's new state. Returns
	// null when that revision is already current, is missing, belongs to another uid, is hidden,
	// is not editable by the current class, or describes an incomplete question.
	@POST
	@Path("{questionUid}/revisions/{revisionId}/makeCurrent")
	public QuestionHeaderDTO makeQuestionRevisionCurrent(@PathParam("questionUid") UUID parentQuestionUid, @PathParam("revisionId") long revisionId) throws ServiceProviderException, IllegalAccessException, InvocationTargetException {
		QuestionDTO currentRevision = this.getLatestQuestionRevision(parentQuestionUid);
		if (currentRevision.getId() != revisionId) { // don't allow making the current revision current
			QuestionDTO oldRevision = this.getQuestionRevision(parentQuestionUid, revisionId);
			if (oldRevision != null) {
				// updateQuestion overwrites oldRevision's id and uid with those of the current
				// revision before saving, so the header returned belongs to the same question.
				if (updateQuestion(oldRevision) == null) {
					return null;
				}
				return oldRevision.getQuestionHeader();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// Loads a revision by numeric id and accepts it only if its uid equals the path's uid and
	// canView passes, so a revision id from another question cannot be reached through this uid.
	// Failure is reported as null, not as an exception.
	private QuestionDTO getQuestionRevision(UUID parentQuestionUid, long revisionId) throws ServiceProviderException {
		IQuestionServiceProvider service = ServiceFactory.questionService();
		// Get the parent question
		QuestionDTO parent = service.getQuestion(revisionId);
		// Verify that the revision belongs to the requested question and may be viewed
		if (parent != null && parent.getUid().equals(parentQuestionUid) && this.canView(parent.getQuestionHeader())) { 
			return parent;
		} else {
			return null;
		}
	}

	// Order matters: the header and question are saved first, and the group, subject and hint
	// links are added afterwards because they refer to the saved clone. The caller's author uid
	// and current class are fetched before any copying.
	private QuestionHeaderDTO cloneQuestionRevision(QuestionHeaderDTO parentHeader, QuestionDTO parent) throws IllegalAccessException, InvocationTargetException, ServiceProviderException {
		IQuestionServiceProvider service = ServiceFactory.questionService();
		UUID authorUid = ensureAuthorized();
		ClassDTO currentClass = ensureClass();
		// Do the cloning
		QuestionDTO cloned = new QuestionDTO();
		// Commons BeanUtils copies every readable property of parent onto the new DTO (destination
		// first, origin second); the copied values are the same object references, not deep
		// copies.
		BeanUtils.copyProperties(cloned, parent);
		
		// The parent's own header object is reused and reset: id 0, a null uid and a null creation
		// date mark it as new, and it moves to the current class, so the parent DTO's header
		// changes in memory too.
		QuestionHeaderDTO header = parentHeader;
		header.setId(0L);
		header.setUid(null);
		header.setCreated(null);
		header.setClassId(currentClass.getId());
		cloned.setId(0L);
		cloned.setUid(null);
		cloned.setAuthor(currentClass);
		cloned.setLatestRevision(null); // reset because we want the clone to be the first revision of a new question
		cloned.setCreated(new Date());
		cloned.setLastModified(new Date());
		// String.valueOf keeps a null name from failing; a parent named Quadratics becomes
		// Quadratics - clone.
		cloned.setName(new StringBuilder(String.valueOf(parent.getName())).append(" - clone").toString());
		cloned.setDeleted(false);
		cloned.setAnnotation("");
		// Create the header for the new question
		cloned.createQuestionHeader(header);
		// Create the question itself
		service.saveQuestion(cloned);

		// Check for groups
		cloned.setGroups(new ArrayList<QuestionGroupDTO>());
		// The clone starts with an empty group list and is added only to the parent's groups whose
		// creator is the current class; groups created by other classes are skipped.
		IQuestionGroupMapServiceProvider questionGroupMapService = ServiceFactory.questionGroupMapService();
		for (QuestionGroupDTO group : parent.getGroups()) {
			if (group.getCreator().equals(currentClass)) {
				questionGroupMapService.addQuestionToGroup(cloned, group);
			}
		}
		// Check for subjects
		ISubjectServiceProvider subjectService = ServiceFactory.subjectService();
		// Subjects are found by the parent's uid, and each one is attached to the clone's header
		// and recorded under the caller's author uid.
		List<SubjectDTO> subjects = subjectService.findByQuestionUid(parent.getUid());
		for (SubjectDTO subject : subjects) {
			subjectService.addQuestionToSubject(cloned.getQuestionHeader(), subject, authorUid);
		}
		// Check for hints
		IHintServiceProvider hintService = ServiceFactory.hintService();
		// The id is read only after saveQuestion, so it reflects whatever the save stored on the
		// clone.
		long clonedQId = cloned.getId();
		List<HintDTO> hints = parent.getHints();		
		if (hints != null && !hints.isEmpty()) {
		    // The parent's hint objects themselves are reused: each gets id 0 and the clone's id
		    // as its question id, and the whole list is saved in one call. Nothing is saved when
		    // the parent has a null or empty hint list.
		    for (HintDTO hint : hints) {
		        hint.setId(0L);
		        hint.setQuestionId(clonedQId);
		    }
		    hintService.save(hints);
		}
	    
		return cloned.getQuestionHeader();
	}
	
	// Asks the question service to create uids for the current class's questions and returns the
	// count it reports.
	@GET
	@Path("/createuids")
	public int createUids() throws ServiceProviderException {
		ClassDTO cls = this.ensureClass();
		IQuestionServiceProvider service = ServiceFactory.questionService();
		return service.createUids(cls.getId());
	}
	
	// Runs the question service's hint update, which takes no class argument, and returns its
	// count.
	@GET
	@Path("/updatehints")
	public int updateHints() throws ServiceProviderException {
		IQuestionServiceProvider service = ServiceFactory.questionService();
		return service.updateHints();
	}
	
	// Builds the distinct author-and-school credits across the question's revisions. The revisions
	// come from getQuestionRevisions, so a missing or hidden question ends in 404 there, and
	// revisions within six seconds of a kept one count once.
	@GET
	@Path("{questionUid}/attribution")
	public List<Attribution> getQuestionAttribution(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		// We want all the revisions so we can find the authors and the schools (and the attribution rules)
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Loading attribution for question ").append(questionUid.toString()).toString());
		}
		List<QuestionDTO> revisions = this.getQuestionRevisions(questionUid);
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Got ").append(revisions.size()).append(" revisions").toString());
		}
		// An empty revision list is answered with 401 UNAUTHORIZED and a not-able-to-view message.
		if (revisions != null && revisions.size() > 0) {
			// We need to load all the authors and schools so we can find them in a simple list.
			List<AuthorDTO> allAuthors = new ArrayList<AuthorDTO>();
			List<SchoolDTO> allSchools = new ArrayList<SchoolDTO>();
			// First pass loads each distinct author and school once from their services, so the
			// second pass resolves them from memory. Authors are loaded only for revisions flagged
			// to credit their author; schools for every revision.
			for (QuestionDTO curRevision : revisions) {
				if (curRevision.isAttributeAuthor()) {
					addAuthor(allAuthors, curRevision.getModifiedBy());
				}
				addSchool(allSchools, curRevision.getSchool());
			}
			// Now make our list of unique attributions. If attribute author is selected we include the author uids in the actual uniqueness criteria
			List<Attribution> allAttributions = new ArrayList<Attribution>();
			// Second pass keeps one attribution per combination, and order counts. Revision A
			// crediting author X at school S, then revision B at S with no author credit, yields
			// only (X, S), since a null author matches any entry at S. With B first, (no author,
			// S) is added, and A then adds (X, S) as well.
			for (QuestionDTO curRevision : revisions) {
				UUID authorUid = null;
				if (curRevision.isAttributeAuthor()) {
					authorUid = curRevision.getModifiedBy();
				}
				// Revisions with no school add no attribution, even when they credit an author.
				if (curRevision.getSchool() != null) {
					if (findAttribution(allAttributions, authorUid, curRevision.getSchool()) == null) {
						allAttributions.add(new Attribution(findAuthor(allAuthors, authorUid), findSchool(allSchools, curRevision.getSchool())));
					}
				} 
			}
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Got ").append(allAttributions.size()).append(" attributions").toString());
			}
			return allAttributions;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Cannot view attribution");
			}
			throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).entity("Not able to view question").build());
		}
	}

	// Returns the first entry at the same school; the author check is skipped when authorUid is
	// null, and otherwise only an entry with an equal author uid matches. Entries with a null
	// school never match.
	private Attribution findAttribution( List<Attribution> allAttributions, UUID authorUid, UUID schoolUid ) {			
		for (Attribution curAttribution : allAttributions) {
			boolean matchesAuthor;
			if (authorUid == null) {
				matchesAuthor = true; // If we're not attributing an author then everything passes.
			} else {
				matchesAuthor = curAttribution.getAuthorUid() != null && curAttribution.getAuthorUid().compareTo(authorUid) == 0;
			}
			if (matchesAuthor && curAttribution.getSchoolUid() != null && curAttribution.getSchoolUid().compareTo(schoolUid) == 0) {
				return curAttribution;
			}
		}
		return null;
	}

	// Loads a school into the list once per uid and ignores a null uid; whatever getSchool
	// returns, null included, is appended.
	private static void addSchool(List<SchoolDTO> allSchools, UUID schoolUid) throws ServiceProviderException {
		if (schoolUid != null && findSchool(allSchools, schoolUid) == null) {
			ISchoolServiceProvider service = ServiceFactory.schoolService();
			allSchools.add(service.getSchool(schoolUid));
		}
	}


	// Linear search by uid equality through compareTo; null entries, such as an unknown school
	// appended by addSchool, are skipped.
	private static SchoolDTO findSchool(List<SchoolDTO> allSchools, UUID schoolUid) {
		for (SchoolDTO curSchool : allSchools) {
			if (curSchool != null && curSchool.getUid().compareTo(schoolUid) == 0) {
				return curSchool;
			}
		}
		return null;
	}

	// Loads an author into the list once per uid and ignores a null uid; whatever getAuthor
	// returns is appended.
	private static void addAuthor( List<AuthorDTO> allAuthors, UUID authorUid) throws ServiceProviderException {
		if (authorUid != null) {
			if (findAuthor(allAuthors, authorUid) == null) {
				IAuthorServiceProvider service = ServiceFactory.authorService();
				allAuthors.add(service.getAuthor(authorUid));
			}
		}
	}

	// Linear search by uid; a null uid finds nothing, which gives a no-author Attribution for
	// revisions that do not credit their author.
	private static AuthorDTO findAuthor(List<AuthorDTO> allAuthors, UUID modifiedByUid) {
		if (modifiedByUid != null) {
			for (AuthorDTO curAuthor : allAuthors) {
				if (curAuthor != null && curAuthor.getUid().compareTo(modifiedByUid) == 0) {
					return curAuthor;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	// Chooses how private the returned groups may be from the caller's relation to the question. A
	// current class whose cid equals the question's class id gets PRIVATE, another logged-in user
	// gets INSTANCE, and a request with no context or no user gets PUBLIC. The header lookup
	// throws 404 first for a hidden question.
	@GET
	@Path("{questionUid}/groups")
	public List<QuestionGroupDTO> getQuestionGroups(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionHeaderDTO question = this.getQuestionHeader(questionUid); 
		PRIVACY_LEVEL groupPrivacy;
		if (this.getContext() != null) {
			ClassDTO currentClass = this.getContext().getClassDTO();
			if (currentClass != null && currentClass.getCid() == question.getClassId()) {
				groupPrivacy = PRIVACY_LEVEL.PRIVATE;
			} else if (this.getContext().getUser() != null) {
				groupPrivacy = PRIVACY_LEVEL.INSTANCE;
			} else {
				groupPrivacy = PRIVACY_LEVEL.PUBLIC;
			}
		} else {
			groupPrivacy = PRIVACY_LEVEL.PUBLIC;
		}
		IQuestionGroupServiceProvider groupService = ServiceFactory.questionGroupService();
		if (question != null) {
			return groupService.getGroupsByQuestion(question, groupPrivacy);
		} else {
			return null;
		}
	}
	
	// Lists assignments that use the current revision, found by that revision's numeric id; the
	// header lookup enforces visibility first.
	@GET
	@Path("{questionUid}/assignments")
	public List<AssignmentDTO> getQuestionAssignments(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		IAssignmentServiceProvider service = ServiceFactory.assignmentService();
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		if (header != null) {
			return service.findByQuestionId(header.getCurrentRevision().getId());
		} else {
			return null;
		}
		
	}
	
	
	// The current revision is loaded only to enforce visibility; subjects are found by the
	// question uid and given display names by SubjectsResource for this request.
	@GET
	@Path("{questionUid}/subjects")
	public List<NamedSubject> getQuestionSubjects(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		if (question != null) {
			ISubjectServiceProvider service = ServiceFactory.subjectService();
			return SubjectsResource.getSubjectNames(service.findByQuestionUid(questionUid), this.request);
		} else {
			return null;
		}
	}
	
	// Attaches a subject to the question's header under the caller's author uid, using only the
	// subject inside the posted NamedSubject. When the current class may not edit the question,
	// the request returns with no change and no error.
	@POST
	@Path("{questionUid}/subjects")
	public void addQuestionSubject(@PathParam("questionUid") UUID questionUid, NamedSubject subject) throws ServiceProviderException {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Got request to add subject ").append(subject.getUid().toString()).append(" to question ").append(questionUid).toString());
		}
		UUID authorUid = ensureAuthorized();
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		if (question != null && this.isAllowed(question)) {
			ISubjectServiceProvider service = ServiceFactory.subjectService();
			service.addQuestionToSubject(question.getQuestionHeader(), subject.getSubject(), authorUid);
		}
	}
	
	// Removes the subject link from the question's header. The header and revision loads each
	// throw 404 for a hidden question; an unknown subject uid gives 404, and a class that may not
	// edit the question gets 401.
	@DELETE
	@Path("{questionUid}/subjects/{subjectUid}")
	public boolean removeQuestionSubject(@PathParam("questionUid") UUID questionUid, @PathParam("subjectUid") UUID subjectUid) throws ServiceProviderException {
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		SubjectDTO subject = ServiceFactory.subjectService().getSubject(subjectUid);
		if (subject == null) {
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Subject with uid ").append(subjectUid).append(" not found").toString()).build());
		} else if (!this.isAllowed(question)) {
			throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).entity(new StringBuilder("Editing question ").append(questionUid).append(" not permitted").toString()).build());
		}  else { 
			ISubjectServiceProvider service = ServiceFactory.subjectService();
			service.removeQuestionFromSubject(header, subject);
			return true;
		}
	}

	// Only the uid of the posted group is used; the stored group is fetched through
	// GroupsResource.getGroup for this request. Returns false when the question is not editable or
	// the group is not found.
	@POST
	@Path("{questionUid}/groups")
	public boolean addQuestionToGroup(@PathParam("questionUid") UUID questionUid, QuestionGroupDTO group) throws ServiceProviderException {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Got request to add group ").append(group.getUid().toString()).append(" to question ").append(questionUid).toString());
		}
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		QuestionGroupDTO actualGroup = GroupsResource.getGroup(request, group.getUid());
		if (question != null && this.isAllowed(question) && actualGroup != null) {
			IQuestionGroupMapServiceProvider service = ServiceFactory.questionGroupMapService();
			// The question's author id must equal the group's creator id, otherwise a
			// ServiceProviderException is thrown before any link is made.
			if (question.getAuthorId() != actualGroup.getCreatorId()) {
				throw new ServiceProviderException("Question must belong to the same class as its group");
			} 
			service.addQuestionToGroup(question, actualGroup);
			return true;
		} else {
			return false;
		}
	}
	
	// Unlinks the question from a group, reporting each failed check separately: 404 for a missing
	// question or group, 401 when the class may not edit the question.
	@DELETE
	@Path("{questionUid}/groups/{groupUid}")
	public boolean removeQuestionFromGroup(@PathParam("questionUid") UUID questionUid, @PathParam("groupUid") UUID groupUid) throws ServiceProviderException {
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		QuestionGroupDTO group = GroupsResource.getGroup(request, groupUid);
		if (question != null && group != null && this.isAllowed(question)) { 
			IQuestionGroupMapServiceProvider service = ServiceFactory.questionGroupMapService();
			service.removeQuestionFromGroup(question, group);
			return true;
		} else {
			if (question == null) {
				throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question with uid ").append(questionUid).append(" not found").toString()).build());
			} else if (group == null) {
				throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question Group with uid ").append(groupUid.toString()).append(" not found").toString()).build());
			} else if (!this.isAllowed(question)) {
				throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).entity(new StringBuilder("Editing question ").append(questionUid).append(" not permitted").toString()).build());
			}
			return false;
		}
	}

	// Returns gradebook statistics for the current revision's id. includeRevisions is on only for
	// the exact lowercase string true, which is also the default when the parameter is absent;
	// True or 1 count as off.
	@GET
	@Path("{questionUid}/statistics")
	public QuestionStatistics getQuestionStatistics(@PathParam("questionUid") UUID questionUid, @DefaultValue("true") @QueryParam("includeRevisions") String includeRevisions) throws ServiceProviderException {
		
		QuestionDTO question = this.getLatestQuestionRevision(questionUid);
		if (question != null) {
			return ServiceFactory.gbkService().getIndividualQuestionStatistics(question.getId(), includeRevisions.compareTo("true") == 0);
		} else {
			return null;
		}
	}
	
	// Lists earlier revisions after the unfiltering loader confirms the question exists and is
	// viewable. The list passes through filterRevisions, which drops near-duplicates and renders
	// the HTML of those kept.
	@GET
	@Path("{questionUid}/revisions")
	public List<QuestionDTO> getQuestionRevisions(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionDTO question = this.getLatestQuestionRevision(questionUid, false);
		if (question != null) {
			IQuestionServiceProvider service = ServiceFactory.questionService();
			return filterRevisions(service.getPreviousRevisions(questionUid));
		} else {
			return null;
		}
	}
	
	// Repeated revisions should be filtered from the list
	private List<QuestionDTO> filterRevisions(List<QuestionDTO> revisions) {
		// Keeps a revision only if no already-kept revision was last modified strictly within six
		// seconds of it, checked in the service's list order. With revisions at 0 s, 4 s and 12 s,
		// the second is dropped as within 6000 ms of the first, and the third is kept.
		List<QuestionDTO> output = new ArrayList<QuestionDTO>();
		
		long ONE_MINUTE_IN_MILLIS = 60000;
		for (QuestionDTO curRevision : revisions) {
			Date curDate = curRevision.getLastModified();
			// The window is 0.1 of a minute on each side, 6000 ms; the bounds are exclusive, so
			// two revisions exactly 6000 ms apart are both kept.
			Date minDate = new Date((long)(curDate.getTime() - (1.0E-1 * ONE_MINUTE_IN_MILLIS)));
			Date maxDate = new Date((long)(curDate.getTime() + (1.0E-1  * ONE_MINUTE_IN_MILLIS)));
			// If we haven't already seen it, add it to the output list
			if (findDateRevision(output, minDate, maxDate) == null) {
				output.add(filterQuestionHtml(curRevision));
			}
		}
		return output;
	}

	// Returns the first revision whose last-modified time lies strictly between the two bounds, or
	// null.
	private static QuestionDTO findDateRevision(List<QuestionDTO> revisions, Date minDate, Date maxDate) {
		for (QuestionDTO curRevision : revisions) {
			if (curRevision.getLastModified().after(minDate) && curRevision.getLastModified().before(maxDate)) {
				return curRevision;
			} 
		}
		return null;
	}
	
	// Renders the current revision as HTML text. The unfiltered DTO becomes a gateway Question,
	// which is initialized if it is not OK and posed through poseInHtml with the argument "0", a
	// null argument, its own version and this request. The resulting HTML then goes through the
	// math renderer and link rewriting.
	@GET
	@Path("{questionUid}/preview")
	@Produces(MediaType.TEXT_PLAIN)
	public String getQuestionPreview(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException, UnknownModeException, InitException {
		QuestionDTO dto = this.getLatestQuestionRevision(questionUid, false);
		if (dto != null) {
			Question qu = Question.getQuestion(dto);
			if (!qu.isQuestionOK()) {
				qu.initialize();
			}
			Version version = qu.getVersion();
			String quInHtml = qu.poseInHtml("0", null, version, this.request);
			return filterQuestionHtml(quInHtml);
		} else {
			return "";
		}
	}
	
	// Saves a DTO as the new state of the question with the same uid. The current class must own
	// it, and the DTO's id and uid are replaced with the current revision's so saveToDB targets
	// that question. Returns null when not allowed or when the gateway Question is not complete;
	// any other failure is wrapped in ServiceProviderException.
	private QuestionDTO updateQuestion(QuestionDTO question) throws ServiceProviderException {
		QuestionDTO localQuestion = this.getLatestQuestionRevision(question.getUid());
		if (localQuestion != null && this.isAllowed(question)) {
			question.setId(localQuestion.getId());
			question.setUid(localQuestion.getUid());
			try {
		        Question ques = Question.getQuestion(question);
				if (!ques.isComplete()) {
					return null;

				} 
				// Fields builds the property set from the gateway Question, which saveToDB stores
				// under the current revision id for the DTO's author.
				Properties properties = new Fields(ques);
				QuestionDTO result = gateway.question.Question.saveToDB(question.getId(), properties, question.getAuthor());
				return result;
			} catch (Exception ex) {
				throw new ServiceProviderException(ex);
			} 
		} else {
			return null;
		}
	}
	
	// Saves a posted header over the stored one with the same uid. The stored id replaces any id
	// in the body, modifiedBy is set to the caller, and the question cache entry for the current
	// revision id is purged. Returns null when the uid is absent, unknown, or not editable by the
	// current class.
	@PUT
	@Path("{questionUid}")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public QuestionHeaderDTO updateQuestionHeader(QuestionHeaderDTO question) throws ServiceProviderException {
		UUID authorUid = ensureAuthorized();
		IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		QuestionHeaderDTO stored = question.getUid() != null ? service.getQuestionHeader(question.getUid()) : null;
		if (stored != null && this.isAllowed(stored)) {
			question.setId(stored.getId());
			question.setModifiedBy(authorUid);
			// Every field of the posted header is saved as sent, apart from the id and modifiedBy
			// set above.
			service.save(question);
			QuestionDTO latestRevision = this.getLatestQuestionRevision(question.getUid());
			if (latestRevision != null) {
				QuestionCache.purgeQuestion(latestRevision.getId());
			}
			return question;
		} else {
			return null;
		}
	}
	
	// Handles a privacy change posted as a PrivacyChangeRequest. The header is found by uid, or by
	// the uid it was cloned from, within the current class. This is the path shape that
	// unpublishQuestionFromInstance posts to.
	@POST
	@Path("{questionUid}/privacy")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public boolean updateQuestionPrivacy(PrivacyChangeRequest request) throws ServiceProviderException {
		 ClassDTO cls = this.ensureClass();
		 IQuestionHeaderServiceProvider service = ServiceFactory.questionHeaderService();
		 QuestionHeaderDTO question = service.getQuestionHeaderByUidOrClonedFrom(request.getQuestionUid(), cls.getId());
		 return updateQuestionPrivacy(question, request.getNewPrivacy());
	}
	
	
	// Two-argument form that also unpublishes from linked instances when the new level calls for
	// it.
	public boolean updateQuestionPrivacy(QuestionHeaderDTO question, @FormParam("privacy") PRIVACY_LEVEL newPrivacy) throws ServiceProviderException {
		return updateQuestionPrivacy(question, newPrivacy, true);	
	}

	// Returns false without saving when the level is unchanged. Otherwise the level is saved
	// through updateQuestionHeader, which checks edit rights, and the result tells whether that
	// save happened. Only after a successful save and with updateLinkedServers true does the
	// linked-instance step run.
	public boolean updateQuestionPrivacy(QuestionHeaderDTO question, PRIVACY_LEVEL newPrivacy, boolean updateLinkedServers) throws ServiceProviderException {
		if (question.getPrivacy() != newPrivacy) {
			question.setPrivacy(newPrivacy);
			boolean result = this.updateQuestionHeader(question) != null;
			if (result) {
				QuestionDTO latestRevision = this.getLatestQuestionRevision(question.getUid());
				if (updateLinkedServers) {
					try {
						// Only levels whose id is above LINKED_SERVERS trigger the unpublish;
						// LINKED_SERVERS and lower ids leave the instances untouched.
						if (newPrivacy.id() > PRIVACY_LEVEL.LINKED_SERVERS.id()) {
							unpublishQuestion(latestRevision);
						}
					} catch (UniformInterfaceException ex) {
						ex.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return false;
		}
	}

	// Sends the privacy change to each linked instance in turn; an IOException from one is wrapped
	// and thrown, so instances later in the list are not contacted.
	private void unpublishQuestion(QuestionDTO question) throws ServiceProviderException {
		List<InstanceDTO> instances = getPublishToInstances();
		if (log.isDebugEnabled()) {
			log.debug("Unpublishing question from linked instances");
		}
		for (InstanceDTO curInstance : instances) {
			try {
				this.unpublishQuestionFromInstance(question, curInstance);
			} catch (IOException e) {
				throw new ServiceProviderException(e);
			}
		}
	}

	// Posts a JSON body asking the remote instance to set this question to PRIVATE, at its
	// /questions/{uid}/privacy path with this request's authorization parameters appended as the
	// query. A JSONException while building the body is printed and the body is sent anyway. The
	// remote response text is printed to standard output and returned.
	private String unpublishQuestionFromInstance(QuestionDTO question, InstanceDTO curInstance) throws ServiceProviderException, IOException {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("Unpublishing Question ").append(question.getUid().toString()).append(" from instance ").append(curInstance.getUid().toString()).toString());
		}
		// Build the URL and post request to interact with the remote instance
		StringBuilder urlBuilder = new StringBuilder(curInstance.getRestUrl().toString());
		urlBuilder.append("/questions/").append(question.getUid().toString()).append("/privacy").append("?").append(getAuthorizationUrlParams());
		// A new Jersey Client is created for each call.
		Client client = Client.create();
		WebResource webResource = client.resource(urlBuilder.toString());
		JSONObject input = new JSONObject();
		try {
			input.put("questionUid", question.getUid());
			input.put("newPrivacy", "PRIVATE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ClientResponse response = webResource.type("application/json").post(ClientResponse.class, input.toString());
		System.out.println("Output from Server .... \n");
		String output = response.getEntity(String.class);
		System.out.println(output);
		return output;
	}

	// Soft delete: the header's deleted flag is set and saved, so undelete can restore it and
	// permanentlydelete can remove it. Hidden, missing and non-editable questions all get the same
	// 404.
	@DELETE
	@Path("{questionUid}")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public QuestionHeaderDTO deleteQuestion(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		if (header != null && this.isAllowed(header)) {
			setQuestionDeleted(header, true);
			return header;
		} else {
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question with id ").append(questionUid).append(" not found").toString()).build());
		}
	}
	
	// Removes the header for good, but only for a question that is already soft-deleted and
	// editable by the current class; anything else gets the text Not found. The question service's
	// canDelete check on the current revision id decides between Deleted and Referenced by
	// Assignment.
	@DELETE
	@Path("{questionUid}/permanentlydelete")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces(MediaType.TEXT_PLAIN)
	public String permanentlyDeleteQuestion(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		if (header != null && isAllowed(header) && header.isDeleted()) {
			IQuestionHeaderServiceProvider headerService = ServiceFactory.questionHeaderService();
			IQuestionServiceProvider questionService = ServiceFactory.questionService();
			QuestionDTO latestRevision = questionService.getCurrentRevision(questionUid);
			if (questionService.canDelete(latestRevision.getId())) {
				headerService.delete(header);
				return "Deleted";
			} else {
				return "Referenced by Assignment";
			}
		} else {
			return "Not found";
		}
	}
	

	// Permanently removes every soft-deleted question the current class may edit and canDelete
	// allows, returning how many went. For example, five deleted headers, two of them owned by the
	// class, one of which fails canDelete, give 1.
	@POST
	@Path("cleanup")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public int cleanupDeletedQuestions() throws ServiceProviderException {
		IQuestionHeaderServiceProvider headerService = ServiceFactory.questionHeaderService();
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		QuestionSearcher searcher = new QuestionSearcher();
		searcher.setDeleted(true);
		int deleted = 0;
		// The searcher asks only for deleted questions, with null passed for the sorter-pager;
		// class ownership is checked afterwards by isAllowed.
		List<QuestionHeaderDTO> allDeleted = headerService.searchQuestions(searcher, null);
		for (QuestionHeaderDTO curHeader : allDeleted) {
			QuestionDTO latestRevision = questionService.getCurrentRevision(curHeader.getUid());
			if (this.isAllowed(curHeader) && questionService.canDelete(latestRevision.getId())) {
				headerService.delete(curHeader);
				deleted++;
			}
		}
		return deleted;
	}
	
	// Clears the deleted flag; the same 404 covers hidden, missing and non-editable questions.
	@POST
	@Path("{questionUid}/undelete")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public QuestionHeaderDTO undeleteQuestion(@PathParam("questionUid") UUID questionUid) throws ServiceProviderException {
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		if (header != null && this.isAllowed(header)) {
			setQuestionDeleted(header, false);
			return header;
		} else {
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(new StringBuilder("Question with id ").append(questionUid).append(" not found").toString()).build());
		}
	}

	// Checks edit rights again before saving, so every caller of this helper goes through the same
	// check.
	private void setQuestionDeleted(QuestionHeaderDTO question, boolean deleted) throws ServiceProviderException {
		if (question != null && this.isAllowed(question)) {
			IQuestionHeaderServiceProvider questionService = ServiceFactory.questionHeaderService(); 
			question.setDeleted(deleted);
			questionService.save(question);
		}		
	}

	// Sets which school is credited and whether the author is. The author recorded is the caller
	// from ensureAuthorized, not any author in the body. The school is loaded by uid when one is
	// given, otherwise created from the posted name. A question the class may not edit gives 401.
	@POST
	@Path("{questionUid}/attribution")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public void updateAttribution(@PathParam("questionUid") UUID questionUid, Attribution attribution) throws ServiceProviderException {
		UUID authorUid = this.ensureAuthorized(request);
		QuestionHeaderDTO header = this.getQuestionHeader(questionUid);
		if (header != null && this.isAllowed(header)) {
			IQuestionServiceProvider service = ServiceFactory.questionService();
			SchoolDTO school = getCreateSchool(attribution.getSchoolUid(), attribution.getSchoolName());
			service.updateQuestionAttribution(header.getUid(), authorUid, school.getUid(), attribution.isAttributeAuthor());
		} else {
			throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).entity("Not able to edit question").build());
		}
	}

	// With a null uid a new school is made under the top school uid from edu15.Properties, named
	// as given, recorded as created by the current user's create-author uid, then saved and
	// returned.
	private SchoolDTO getCreateSchool(UUID schoolUid, String schoolName) throws ServiceProviderException {
		ISchoolServiceProvider service = ServiceFactory.schoolService();
		if (schoolUid != null) {
			return service.getSchool(schoolUid);
		} else {
			SchoolDTO school = new SchoolDTO();
			school.setCreatedBy(this.getContext().getUser().getCreateAuthorUid());
			school.setName(schoolName);
			school.setParentUid(edu15.Properties.getCreateTopSchoolUid());
			service.saveSchool(school);
			return school;
		}
	}
	
	// Builds a gateway Question from the posted DTO without saving it, stores it in the request
	// attribute questionPart, and forwards to the display action, which writes the response; the
	// attribute is set before the forward so the action can find it.
	@POST
	@Path("/preview")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public void previewQuestion(QuestionDTO question) throws ServletException, IOException, UnknownModeException, InitException, ServiceProviderException {

		Question q = Question.getQuestion(question);
		
		request.setAttribute("questionPart", q);
		String path = "/contentmanager/DisplayQuestion.do?actionID=display";     
		request.getRequestDispatcher(path).forward(request, response);
	}
	
	// Sends an administrator message naming the reporting author uid, the question's name and uid,
	// and the posted message. The header lookup throws 404 for a hidden question before anything
	// is sent.
	@POST
	@Path("/{questionUid}/report")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public void reportQuestion(@PathParam("questionUid") UUID questionUid, String message) throws ServiceProviderException {
		UUID authorUid = this.ensureAuthorized(request);
		StringBuilder emailBody = new StringBuilder();
		QuestionHeaderDTO question = this.getQuestionHeader(questionUid);
		emailBody.append("The user with Author ID ").append(authorUid).append(" has reported the question \n")
		.append(question.getName())
		.append(" (").append(questionUid).append(")\n with the message \n")
		.append(message);
		sendAdministratorMessage("Maple T.A. Question Reported", emailBody.toString());
	}
	

	// Exposes the same math rendering and link rewriting to clients; null or empty input comes
	// back unchanged.
	@POST
	@Path("/filter")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
	public String filterHtml(String html) {
		return filterQuestionHtml(html);
	}

	// Edit rights: the current class id must equal the question's author id, so ownership is by
	// class rather than by individual user. A null class or null question gives false.
	protected boolean isAllowed(QuestionDTO question) {
		ClassDTO cls = ensureClass();
		if (cls != null && question != null && cls.getId() == question.getAuthorId()) {
			return true;
		} else {
			return false;
		}
	}

	// A header is editable exactly when its current revision is.
	protected boolean isAllowed(QuestionHeaderDTO questionHeader) throws ServiceProviderException {
		return isAllowed(questionHeader.getCurrentRevision());
	}
	
	// Builds the URL linked instances download a published question from: the server URL, then
	// rest/questions/{uid}/exportmodule, with this context's authorization parameters as the
	// query. A MalformedURLException is printed and yields null.
	private URL getQuestionDownloadUrl(QuestionHeaderDTO question) {
		URL localUrl = GatewayService.getServerURL();
		String authorizationParameters;
		try {
			authorizationParameters = getAuthorizationUrlParams(this.getContext());
		} catch (ServiceProviderException e1) {
			authorizationParameters = null;
			e1.printStackTrace();
		}
		StringBuilder builder = new StringBuilder(localUrl.toString());
		builder.append("rest/questions/").append(question.getUid().toString()).append("/exportmodule?").append(authorizationParameters);
		try {
			return new URL(builder.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
