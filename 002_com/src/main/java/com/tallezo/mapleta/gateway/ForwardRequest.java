package com.tallezo.mapleta.gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.monitor.AssignmentCacheMonitor;
import com.tallezo.mapleta.gateway.monitor.QuestionCache;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.session.monitor.Usage;
import com.tallezo.mapleta.utilities.web.DefaultWebContextBuilderImpl;
import com.tallezo.mapleta.utilities.web.WebContextFactory;
import com.tallezo.server.router.MapleCall;

import edu15.Properties;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import server.cgi.JavaCGI;

/**
 * Redirector servlet to forward requests to T.A.
 *
 */
public class ForwardRequest extends HttpServlet implements RequestContext {
    private static final long serialVersionUID = 4696751690598812750L;
    public ResourceBundle ApplicationResources;
    private static Log log = LogFactory.getLog(ForwardRequest.class);
    private static ServletContext context;

    /**
     * Start the gateway service.
     */
    public void init(ServletConfig config) throws ServletException {
        // The context is kept in a static field so getContext() and the "GatewayUnreachable"
        // dispatch in processRequest can reach it.
        ForwardRequest.context = config.getServletContext();
        super.init(config);

        // inject this web application context into the web context factory
        WebContextFactory.IWebContextBuilder builder = new DefaultWebContextBuilderImpl();
        // Only the servlet context is supplied to the web context builder; its other three inputs
        // are left null.
        builder.set(null, null, null, ForwardRequest.context);
        WebContextFactory.setWebContextBuilder(builder);
        // Logging is initialised before the gateway service is started.
        Logger.init(config);
        GatewayService.startGateway(config);
    }

    public void destroy() {
        // The usage entry is written first, and a failure here is only logged, so the server pool,
        // usage and cache monitors are still shut down.
        try {
            IUsageServiceProvider usageServiceProvider = ServiceFactory.usageService();
            usageServiceProvider.newEntry();
        } catch (Exception e) {
            log.error("An error occured updating Usage");
        }
        MapleCall.emptyServerPool();
        Usage.getInstance().done();

        QuestionCache.stopCacheMonitor();
        AssignmentCacheMonitor.stopService();
    }

    /**
     * This holds the request being processed, so the RequestContext methods below can answer for
     * it.
     */
    private HttpServletRequest request;

    /**************************************************************************
     * process all GET and POST requests
     * 
     * @param request
     *            The request
     * @param response
     *            The response
     * @throws ServletException
     *             Servlet error
     * @throws IOException
     *             Stream error
     *************************************************************************/
    private void processRequest(HttpServletRequest request,
                                HttpServletResponse response) throws ServletException, IOException {

        // This is kept for the RequestContext methods below.
        this.request = request;
        // The bundle follows the request's locale.
        ApplicationResources = ResourceBundle.getBundle("com.tallezo.mapleta.gateway.ApplicationResources",
                                                        request.getLocale());
        /*
         * Short-circuit request processing if the gateway is not started.
         */
        if (!GatewayService.isStarted()) {
            // When the gateway is not started, no session is created and no routing happens.
            RequestDispatcher dispatch = context.getNamedDispatcher("GatewayUnreachable");
            dispatch.forward(request, response);
            return;
        }
        SessionManager.getSession(request, response, true);

        /*
         * Blackboard and Vista requests carrying an "error.msg" attribute go
         * to the error page.
         */
        if (!(SessionManager.isBBRequest(request)||SessionManager.isVistaRequest(request)) || (request.getAttribute("error.msg")==null)) {
            // The error page is used only for a Blackboard or Vista request that carries
            // "error.msg". A "TA.resource" attribute set earlier takes precedence over the URI.
            String taResource = null;
            if (request.getAttribute("TA.resource") != null) {
                taResource = (String)request.getAttribute("TA.resource");
            }
            if (taResource == null) {
                // The context path is stripped from the URI; for example, "/ctx/modules/Login"
                // with context "/ctx" gives "/modules/Login".
                taResource = request.getRequestURI();
                String context = request.getContextPath();
                taResource = taResource.substring(context.length());
            }
            /**
             * Reject requests that repeat a class name.
             */
            if (!validate(request)) {
                // Validation runs before "TA.resource" and "query" are set, so a rejected request
                // is forwarded without them.
                RequestDispatcher dispatcher =
                        getServletContext().getRequestDispatcher("/badRequest.do");
                dispatcher.forward(request, response);
                return;
            }

            request.setAttribute("TA.resource", taResource);
            request.setAttribute("query", request.getQueryString());

            // Any non-null "TA.authorized" value counts as authorized.
            boolean auth = (request.getAttribute("TA.authorized") != null);

            if (!auth) {
                // For example, "/modules/Login/x" splits to ["", "modules", "Login", "x"] and
                // routes to "/modules/Login.do". With no "modules" segment, the first non-empty
                // segment is used, so "/foo/bar" becomes "/modules/foo.do".
                String[] pathElement = taResource.split("/");
                List plist = Arrays.asList(pathElement);

                int index = plist.indexOf("modules");
                if (index == -1 || index + 1 >= plist.size()) {
                    for (int i = 0; i < plist.size(); i++) {
                        if (plist.get(i).toString().length() > 0) {
                            taResource = plist.get(i).toString();
                            break;
                        }
                    }
                } else {
                    taResource = (String)plist.get(index + 1);
                }

                taResource = "/modules/" + taResource + ".do";
                RequestDispatcher dispatcher =
                        getServletContext().getRequestDispatcher(taResource);

                dispatcher.forward(request, response);
            } else {
                // Every authorized request goes to the same handler, which reads the target from
                // the "TA.resource" attribute.
                RequestDispatcher dispatcher =
                        getServletContext().getRequestDispatcher("/modules/ForwardHandlerAction.do");

                // The request itself is passed, not the shared field, since requests can run
                // concurrently.
                boolean isMultipart = ServletFileUpload.isMultipartContent(request);
                if (isMultipart) {
                    // Multipart fields are parsed into request attributes before the forward, so
                    // the handler can read them.
                    parseRequest(request, response);
                    if (response.isCommitted()) {
                        return;
                    }
                }

                dispatcher.forward(request, response);
            }
        }
        else{
            request.getRequestDispatcher("/errorMessage.jsp").forward(request,response);
        }
    }

    /**
     * Redirect GET requests to POST logic
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        // GET is processed exactly like POST.
        doPost(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * 
     * @param request
     *            Servlet request
     * @param response
     *            Servlet response
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Check fields of Blackboard login 
     * @param request
     */
    private boolean validate(HttpServletRequest request){
        // A null or single "className" value always passes. Only adjacent duplicates fail, so
        // ["A","A"] is rejected but ["A","B","A"] is accepted. Errors are stored under the Struts
        // error key for the bad-request page.
        ActionMessages msgs = new ActionMessages();
        String[] cNames = request.getParameterValues("className");
        /**
         * Make sure that consecutive class names are distinct.
         * Need more than one class name to halt execution.
         */
        if(cNames!=null && cNames.length>1){
            for(int i=1;i<cNames.length;i++){
                if(cNames[i-1].equals(cNames[i])){
                    ActionMessage msg = new ActionMessage("error.multiple.classnames");
                    msgs.add("org.apache.struts.action.ERROR",msg);
                    break;
                }
            }
        }
        if(!msgs.isEmpty()){
            request.setAttribute("org.apache.struts.action.ERROR",msgs);
            return false;
        }else
            return true;
    }

    /**************************************************************************
     * perform login by redirecting to the login servlet
     * 
     * @param request
     *            The request
     * @param response
     *            The response
     *************************************************************************/
    public static void doLogin(HttpServletRequest request,
                               HttpServletResponse response) {
        Redirect redirect = new Redirect();
        redirect.setLocation(request.getContextPath() + "/login/login.do");
        // "_top" makes the login page replace the whole window rather than a frame.
        redirect.setTarget("_top");
        redirect.doForward(request, response);
    }

    /**************************************************************************
     * perform login by redirecting to the login servlet
     * 
     * @param request
     *            The request
     * @param response
     *            The response
     *************************************************************************/

    public static void doLogin(HttpServletRequest request,
                               HttpServletResponse response, String login, String password) {
        // The values go in the posted form's hidden fields, not in the URL, so they stay out of
        // logs and history and need no URL encoding.
        Redirect redirect = new Redirect();
        redirect.setLocation(request.getContextPath() + "/login/login.do");
        redirect.setValue("login", login);
        redirect.setValue("password", password);

        redirect.setTarget("_top");
        redirect.doForward(request, response);
    }

    /**************************************************************************
     * answer a request the user has no rights for with the error page, which
     * links back to the system homepage
     * 
     * @param request
     *            The request
     * @param response
     *            The response
     *************************************************************************/
    public static void doError(HttpServletRequest request,
                               HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        request.setAttribute("errorMessage", MessageUtils.getMessage("ForwardRequest.NotAuthorized"));
        request.setAttribute("errorLink", request.getContextPath() + "/Homepage.do");
        request.setAttribute("errorLabel", MessageUtils.getMessage("ForwardRequest.ReturnToSystemHomepage"));
        JavaCGI.forward("/errorMessage.jsp", request, response);
    }

    /**************************************************************************
     * 
     * @return The servlet context
     *************************************************************************/
    public static ServletContext getContext() {
        return context;
    }

    /**************************************************************************
     * parse an incoming multi-part post request and put the upload file
     * stream as a request attribute so that the data management layer can pick
     * it up it can also interrogate the http request to determine if any files
     * were uploaded
     * 
     * @param request
     *            The request
     *************************************************************************/

    private void parseRequest(HttpServletRequest request,
                              HttpServletResponse response) {
        ResourceBundle resources = ResourceBundle.getBundle("com.tallezo.mapleta.gateway.ApplicationResources",
                                                            request.getLocale());

        // Create a factory for disk-based file items
        FileItemFactory factory = new DiskFileItemFactory();

        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload(factory);

        // Set overall request size constraint
        upload.setSizeMax(Properties.MAX_UPLOAD_SIZE * 1024);
        // MAX_UPLOAD_SIZE is in kilobytes; a value of 2048 would allow 2,097,152 bytes.
        try {

            // parse the request for file items
            List items = upload.parseRequest(request);
            FileItem item;
            Iterator iter = items.iterator();
            BufferedInputStream bin;

            // Every file part overwrites "uploadfilestream" and "filename", so only the last file
            // is kept. Form fields become attributes named after the field.
            while (iter.hasNext()) {

                item = (FileItem)iter.next();

                if (!item.isFormField()) {
                    bin = new BufferedInputStream(item.getInputStream());
                    request.setAttribute("uploadfilestream", bin);
                    request.setAttribute("filename", item.getName());
                } else {
                    request.setAttribute(item.getFieldName(),
                                         item.getString());
                }
            }
        } catch (FileUploadException fux) {
            String msg = "gateway.forwardrequest.upload.error";
            // The exception's localized message fills the first argument of the resource pattern.
            Object[] msgArgs = {fux.getLocalizedMessage()};

            MessageFormat formatter = new MessageFormat("");
            formatter.applyPattern(resources.getString(msg));
            String err = formatter.format(msgArgs);
            log.error(err);
            request.setAttribute("error.msg", err);
            JavaCGI.forward("/errorhandler.do", request, response);

        } catch (IOException e) {
            String msg = "gateway.forwardrequest.error";

            MessageFormat formatter = new MessageFormat("");
            formatter.applyPattern(resources.getString(msg));
            String err = formatter.format(new Object[0]);
            log.error(err, e);
            request.setAttribute("error.msg", err);
            JavaCGI.forward("/errorhandler.do", request, response);
        }
    }

    /**************************************************************************
     * Returns a short description of the servlet.
     * 
     * @return A description of this servlet
     *************************************************************************/
    public String getServletInfo() {
        return "Redirector servlet to bridge an HTTP servlet request to T.A.";
    }

    // ///// Implements RequestContext interface ////////////////

    public String getCharacterEncoding() {
        // These RequestContext methods always read from the request stored by processRequest.
        String charEncoding = request.getCharacterEncoding();

        return charEncoding;
    }

    public String getContentType() {
        String contentType = request.getContentType();

        return contentType;
    }

    public int getContentLength() {
        // By the servlet API this is -1 when the length is unknown.
        int contentLength = request.getContentLength();

        return contentLength;
    }

    public InputStream getInputStream() throws IOException {
        InputStream in = request.getInputStream();

        return in;
    }

}
