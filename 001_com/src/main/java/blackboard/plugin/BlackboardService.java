package blackboard.plugin;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.session.Context;

import gateway.ClassConf;

import java.io.File;

/**
 * Base of the services of the Blackboard plug-in. A signed request (see AbstractLogin) names a
 * Blackboard course; the service works in the class linked to it (the class with that course
 * id), which becomes the class of the user's session, and does its action there.
 */
public abstract class BlackboardService extends AbstractLogin {

    /**
     * The folder of the plug-in's page templates.
     */
    protected static final File HOME = SystemConf.BLACKBOARD_PLUGIN;

    /**
     * The class linked to the course of the request.
     */
    protected ClassConf cc;

    /**
     * Does the service's action in the class cc.
     */
    abstract void doAction();

    /**
     * @return the session of the logged-in user
     */
    public Context getContext() {
        return Context.getContext(getHttpServletRequest());
    }

    public void run() {
        String courseId = login();
        try {
            cc = SystemConf.getClassConf(ServiceFactory.classesService().findActiveByCourseId(courseId));
        } catch (ServiceProviderException e) {
            log.error("Cannot look up the class of course " + courseId, e);
        }
        if (cc == null) {
            die(MessageUtils.getMessage("BlackboardService.NoClassForCourse", new Object[] {courseId}));
        }
        getContext().setCid(cc.getClassId());
        doAction();
    }
}
