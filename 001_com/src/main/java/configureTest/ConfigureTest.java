package configureTest;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.io.File;

/**
 * The course-configuration handlers' common place: the folder of their page templates.
 */
public class ConfigureTest {

    /** Templates of the configureTest pages, under the web app's modules folder. */
    public static final File CONFIGURE_TEST = new File(SystemConf.MODULES, "configureTest");
}
