package gateway.util;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ResourceLocator implements a mechanism for locating gateway resources (ie. those
 * found in Public_Html directory of home and class accounts).
 *
 */
public class ResourceLocator {

  // Commons Logging logger
  private static Log log = LogFactory.getLog(ResourceLocator.class);

  private ClassDTO class_dto;
  private File resource;
  
  // base URL for the server
  private static URL BASE_URL = GatewayService.getServerURL();
  
  private static final String URI_WEB_DELIMITER = "web/";
  private static final String URI_CLASSES_DELIMITER = "classes/";

  /**
   * The class is taken from the first path element, after the records prefix is removed, that
   * names a class directory; class_dto stays null if none does.
   */
  public ResourceLocator(File rsrce) throws IOException {
    resource = rsrce;

    String path = rsrce.getCanonicalPath();

    if (path.startsWith(SystemConf.RECORDS.getCanonicalPath())) {
      path = path.substring(SystemConf.RECORDS.getCanonicalPath().length());
    }

    // cycle through the path looking for name of account that contains the resource
    StringTokenizer tokens = new StringTokenizer(path, File.separator);
    class_dto = null;
    while (tokens.hasMoreTokens()) {
      String path_element = tokens.nextToken();
      class_dto = ClassRelationshipManager.getClassDTOByDirName(path_element);
      if (class_dto != null)
        break;
    }
  }

  public ResourceLocator(String rsrce_path) throws IOException {
    this(new File(rsrce_path));
  }

  /**
   * Forms the URI of the resource, relative to its public html location unless makeAbsolute is set.
   *
   * @return String
   * @throws ResourceLocator.InvalidResource
   */
  public String getResourceURI(boolean makeAbsolute) throws InvalidResource {

    String path;
    
    try {
    	path = resource.getCanonicalPath();
    }
    catch (IOException iox) {
    	throw new InvalidResource(iox.getMessage());
    }

    // determine if resource is a file in the 'public_html' directory of the user's home (user's account)
    if (path.startsWith(SystemConf.PUBLIC_HTML.getAbsolutePath())) {
    	
      String resourcePath = path.substring(SystemConf.PUBLIC_HTML.getAbsolutePath().length() + 1);
      
      //Always use forward slashes in URL
      String uriPath = resourcePath.replaceAll("\\\\", "/");
      if(makeAbsolute) {
          uriPath = BASE_URL.toString() + uriPath;
      }
      
      return uriPath;

    } else if (null != class_dto &&
        path.startsWith(SystemConf.getClassConf(class_dto).getPublicHtmlDir().getAbsolutePath())) {
      // determine if resource is a file in the 'public_html' directory in a class account
      // directory

      String resourcePath = path.substring(SystemConf.getClassConf(class_dto).getPublicHtmlDir().getAbsolutePath().length() + 1);
      String uriPath = resourcePath.replaceAll("\\\\", "/");
      if(makeAbsolute) {
          uriPath = SystemConf.getClassConf(class_dto).getPublicHtmlURL().toString() + uriPath;
      }
      
      return uriPath;
    } else {
      // unable to determine valid URI for referenced resource
    	throw new ResourceLocator.InvalidResource(MessageUtils.getMessage("ResourceLocator.Error.CannotFormURI"));
    }

  }

  public static ClassConf getClassOwner(String path) {
    try {
      // path of the records dir relative to the home dir
      String relBase = makeRelativePath(SystemConf.RECORDS.getCanonicalPath(),  SystemConf.HOME.getCanonicalPath());

      // resPath of path wrt to records dir
      String resPath = ResourceLocator.makeRelativePath(path, relBase);

      // extract class dir portion from path
      int pos = resPath.indexOf(File.separatorChar);
      // A result of -1 means no separator and 0 a leading one; neither names a class directory.
      if (pos <= 0) {
        // unable to extract class dir from absolute path
        return null;
      }

      String foldername = resPath.substring(0, pos);

      ClassDTO cdto = ClassRelationshipManager.getClassDTOByDirName(foldername);
      if (cdto == null) {
        // unable to extract classdto from absolute path
        return null;
      }

      ClassConf cc = SystemConf.getClassConf(cdto);

      return cc;

    } catch (IOException ioX) {
      log.error(ioX.getMessage());
      return null;
    }
  }

  /**
   * Getter for resource file given a gateway resource or URI such as
   * <classes/Classname/rname>. Relative URIs are resolved against the server's base URL.
   *
   * @return null if no class account can be found for the URI, or if the
   *         resource lies outside that account's public html directory.
   */
  public static File getFileByURI(String uri_path) throws URISyntaxException, MalformedURLException, InvalidResource  {

    // normalize resolves "." and ".." segments before the URI is checked.
    URI uri = new URI(uri_path).normalize();


    // Relative input has backslashes turned into forward slashes and one leading "../" dropped
    // before being appended to the base URL, e.g. "..\web\C1\x.lib" becomes base + "web/C1/x.lib".
    if (!uri.isAbsolute()) {

        // replace backslash with forward slash if present
        uri_path = uri_path.replaceAll("\\\\", "/");
        // in addition, remove a leading "../" if necessary
        uri_path = uri_path.replaceFirst("^\\.\\./", "");

        uri = new URI(uri_path).normalize();
        uri = new URI(BASE_URL.toString() + uri.getPath());

    }
    
    return ResourceLocator.getFileByURI(uri);
  }
  
  /**
   * Resolves a URI to a file in the public html directory of the class account it refers to.
   *
   * @return null if no class account can be found for the URI, or if the
   *         resource lies outside that account's public html directory
   */
  public static File getFileByURI(URI uri) {
    ClassConf cc = getClassConfFromURI(uri.toString());
    if (cc != null) {
      File resource= null;
      URL pubURL = cc.getPublicHtmlURL();
      if(!uri.isAbsolute()){

          try{
            uri = new URI(BASE_URL.toString() + "/" + uri.getPath());
          }catch(URISyntaxException e){return null;}


      }

      // A "classes/<dir>/rest" URI maps "rest" under the public html directory, e.g.
      // ".../classes/C1/lib/m.lib" gives "lib/m.lib".
      Pattern classesPattern = Pattern.compile(URI_CLASSES_DELIMITER + cc.getClassDTO().getDirName()
          + "/" + "(.+)");
      StringBuffer path = new StringBuffer(uri.toString());
      Matcher m = classesPattern.matcher(path.toString());
      String resourcePath;
      // are we a "classes" file
      if (m.find()) {
        resourcePath = m.group(1);
      } else {
        // we are a public_html file
    	  
    	/*
    	 * Concatenate portion of uri following relative public html path to the 
    	 * public html directory.  resource is the resulting file.
    	 */	  
    	  
        // extract the rest of uri following the public_html url pattern
        String relativePubPath = pubURL.toString().substring(BASE_URL.toString().length());
        String uriString = uri.toString();
        int pos = uriString.indexOf(relativePubPath);
        if (pos != -1) {
          // cut off the uri prefix from uri_path
          resourcePath = uriString.substring(pos + relativePubPath.length());
        } else {
          resourcePath = uri.toString().substring(pubURL.toString().length());
        }

        resourcePath = "\\".equals(System.getProperty("file.separator")) ? resourcePath.replace('/', '\\') : resourcePath;

      } // END else

      resource = new File(cc.getPublicHtmlDir(), resourcePath);

      // Compares canonical paths, so a path whose ".." segments or links lead out of the public
      // html directory yields null.
      if (!isWithinDir(cc.getPublicHtmlDir(), resource)) {
        log.error("Resource " + resourcePath + " is outside the public html directory");
        return null;
      }

      return resource;
    }
    return null;
  } // end getFileByURI()

  /**
   * Checks that a file resolves to the given directory or a location below it.
   */
  private static boolean isWithinDir(File dir, File file) {
    try {
      String dirPath = dir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
      return filePath.equals(dirPath) || filePath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Helper method which, given a URI-like string, resolves the ClassConf of the
   * gateway class account it refers to
   * @param uriPath
   * @return null if no class account can be found
   */
  public static ClassConf getClassConfFromURI(String uriPath) {

    // extract class dir portion from path
    String cdir = ResourceLocator.extractClassDirFromURI(uriPath);
    if (null == cdir) {
      return null;
    }

    ClassDTO cdto = ClassRelationshipManager.getClassDTOByDirName(cdir);
    if (cdto == null) {
      // unable to extract classdto from absolute path
      return null;
    }
    ClassConf cc = SystemConf.getClassConf(cdto);

    return cc;
  } // end getClassConfFromURI()

  /**
   * Helper method which attempts to parse the class dir name from a URI
   *
   * @param uriString
   * @return null if the URI contains neither "web/" nor "classes/"
   */
  private static String extractClassDirFromURI(String uriString) {

    String uri_delimeter = URI_WEB_DELIMITER;
    // extract the class home name (i.e. class account name) from uri_path. "web/" or "classes/".
    int pos = uriString.indexOf(uri_delimeter);
    if (pos == -1) {
      // search for (ie. is it a "classes" uri)
      uri_delimeter = URI_CLASSES_DELIMITER;
      pos = uriString.indexOf(uri_delimeter);
    }
    if (pos == -1) {
      String msg = "The requested URI is not formatted correctly.\n" +
      					"The format should be of the form \"web/class_home_dir/Public_Html/resourcename\"\n" +
      					"but was sent as " + uriString;
      log.error(msg);
      return null;
    }
    int end = uriString.indexOf("/", pos + uri_delimeter.length());
    if (end == -1) {
      return null;
    }
    String cname = uriString.substring(pos + uri_delimeter.length(), end);
    return cname;
  } // end extractClassDirFromURI()

  
  /** Converts resPath into a path relative to the first occurrence
   *  of relBase within it.
   */
  public static synchronized String makeRelativePath(String resPath, String relBase)
      throws IOException {

    File res;
    String path;
    if ((res = new File(resPath)).isAbsolute()) {
      path = res.getCanonicalPath();
    } else {
      path = resPath;
    }

    // stick to one separator type and cut out base dir to make relative path
    if (File.separatorChar == '\\') {
      path = path.replaceAll("/", "\\\\");
    } else {
      path = path.replaceAll("\\\\", "/");
    }

    int pos = path.indexOf(relBase);
    int start = 0;

    // if relBase found within resPath, cut out relBase from beginning
    if (pos != -1) {
      start = pos + relBase.length() + 1;
    }

    resPath = path.substring(start);

    // drop a leading "./" prefix
    if (resPath.length() > 1 && resPath.charAt(0) == '.' && resPath.charAt(1) == File.separatorChar) {
      resPath = resPath.substring(2);
    }

    return resPath;
  }

  public String toString() {
    try {
      String path = resource.getPath();
      return path;
    } catch (Exception e) {
      return null;
    }
  }

  /*
   *  public inner class InvalidResource
   */
  public class InvalidResource extends Exception {

    private static final long serialVersionUID = 1L;

    /** Constructs an instance of <code>InvalidResource</code> with no detail
     * message.
     */
    public InvalidResource() { }

    /** Constructs an instance of <code>InvalidResource</code> with the
     * specified detail message.
     *
     * @param message the detail message.
     */
    public InvalidResource(String message) {
      super(message);
    }

    public InvalidResource(String message, Throwable cause) {
      super(message, cause);
    }

    public InvalidResource(Throwable cause) {
      super(cause);
    }

  }  //end InvalidResource inner class
}
