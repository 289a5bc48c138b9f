/*
 * Prepares the system administration tile by putting attributes into the Tiles component context:
 * a freshly rendered test MathML image, usage figures since system start, and connection flags for
 * Maple, MapleNet and email. All of this runs top to bottom in one try block. An exception part
 * way through therefore keeps the attributes already put and skips the rest. The exception is not
 * passed on; it is logged and turned into a Struts error message on the request.
 */
package com.tallezo.mapleta.systemadmin.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.usage.IUsageServiceProvider;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.server.router.MapleCall;

import java.io.File;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mml.CachedImage;
import mml.GraphicRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class SystemAdmin extends ControllerSupport {
    
    /**
     * MathML for the integral of x cubed, identical to the markup execute builds locally and to
     * the test expression in SystemMonitor.checkXvfb.
     */
    public static final String TEST_MML = "<math xmlns='http://www.w3.org/1998/Math/MathML'>"
            + "<mstyle fontfamily='Times New Roman' mathsize='12' mathcolor='#000000' veryverythinmathspace='0.0555556em' verythinmathspace='0.111111em' thinmathspace='0.166667em' mediummathspace='0.222222em' thickmathspace='0.277778em' verythickmathspace='0.333333em' veryverythickmathspace='0.388889em' scriptlevel='0' scriptsizemultiplier='0.71' scriptminsize='8.0pt'><mrow><mo lspace='0.0em' rspace='0.0em' stretchy='true' largeop='true'>&Integral;</mo>"
            + "<msup><mi>x</mi><mrow><mn>3</mn></mrow></msup><mo lspace='0.0em' rspace='0.0em'>&InvisibleTimes;</mo><mo lspace='0.0em' rspace='0.0em'>&DifferentialD;</mo>"
            + "<mi mathcolor='#800080'>x</mi></mrow></mstyle></math>";
    private Log log = LogFactory.getLog(SystemAdmin.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.tiles.Controller#execute(org.apache.struts.tiles.ComponentContext,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse,
     *      javax.servlet.ServletContext)
     */
    public void execute(ComponentContext componentContext, HttpServletRequest request,
            HttpServletResponse response, ServletContext servletContext) throws Exception {

        try {
            // Put the maplenet image into the page
            String math = "<math xmlns='http://www.w3.org/1998/Math/MathML'>"
                    + "<mstyle fontfamily='Times New Roman' mathsize='12' mathcolor='#000000' veryverythinmathspace='0.0555556em' verythinmathspace='0.111111em' thinmathspace='0.166667em' mediummathspace='0.222222em' thickmathspace='0.277778em' verythickmathspace='0.333333em' veryverythickmathspace='0.388889em' scriptlevel='0' scriptsizemultiplier='0.71' scriptminsize='8.0pt'><mrow><mo lspace='0.0em' rspace='0.0em' stretchy='true' largeop='true'>&Integral;</mo>"
                    + "<msup><mi>x</mi><mrow><mn>3</mn></mrow></msup><mo lspace='0.0em' rspace='0.0em'>&InvisibleTimes;</mo><mo lspace='0.0em' rspace='0.0em'>&DifferentialD;</mo>"
                    + "<mi mathcolor='#800080'>x</mi></mrow></mstyle></math>";

            // delete the cached file so the image is rendered again
            CachedImage cachedImage = new CachedImage(math, "gif");
            File cachedFile = cachedImage.getFile();
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
            // With the cache entry removed, every visit to this page pays for a full render, and
            // the string returned is stored under the mml attribute.
            String renderedMml = GraphicRenderer.getInstance().render(math);
            componentContext.putAttribute("mml", renderedMml);

            // Get the usage stats to display.
            IUsageServiceProvider usageServiceProvider = ServiceFactory.usageService();

            // Get the maximum number of users for the system start date till
            // today.
            Date systemStart = SystemConf.SYSTEM_START_TIME;
            // The largest user count recorded between SystemConf.SYSTEM_START_TIME and the moment
            // of this request.
            int maxCount = usageServiceProvider.findMaxCountByDateRange(systemStart, new Date());
            // fall back to the session count if we have no entries.

            if (maxCount == 0) {
                // A stored maximum of 0 and an empty table look the same here, so either way the
                // page shows ActiveSessions.getUserCount instead; for example, 0 becomes 12 if
                // that call returns 12.
                maxCount = ActiveSessions.getUserCount();
            }

            // Get the total number of assignments started
            // since the start date.
            int started = usageServiceProvider.countStartedAssignments(systemStart, null);

            // Get the total number of assignments completed
            // since the start date.
            int finished = usageServiceProvider.countFinishedAssignments(systemStart, null);

            // The int values are autoboxed to Integer because putAttribute takes an Object.
            componentContext.putAttribute("maxCount", maxCount);
            componentContext.putAttribute("started", started);
            componentContext.putAttribute("finished", finished);
            
            // Both checks run on every request, one after the other, so a slow Maple check delays
            // the page before the MapleNet check starts.
            MapleCall mapleCall = new MapleCall();
            boolean verifyMaple = mapleCall.verifyMapleConnection();
            boolean verifyMapleNet = mapleCall.verifyMapleNetConnection();
            
            componentContext.putAttribute("verifyMaple", verifyMaple);
            componentContext.putAttribute("verifyMapleNet", verifyMapleNet);
            // Unlike the two flags above, this value is read from SystemConf rather than checked
            // through MapleCall.
            componentContext.putAttribute("verifyEmail", SystemConf.isEmailEnabled());
            
            
        } catch (Exception e) {
            ActionMessages msgs = new ActionMessages();
            // The key string is the value of Struts Globals.ERROR_KEY, so the standard html:errors
            // tag finds these messages, and the exception becomes the message's first argument.
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage(
                    "SystemAdmin.unknown.error.msg", e));
            request.setAttribute("org.apache.struts.action.ERROR", msgs);
            log.error("An unknown error occurred.", e);
        }
    }
    
    
}
