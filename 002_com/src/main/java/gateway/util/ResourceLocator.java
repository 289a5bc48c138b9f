package gateway.util;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.server.router.MapleCall;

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

public class ResourceLocator
{

	private static Log log = LogFactory.getLog(ResourceLocator.class);
	
	private ClassDTO class_dto;
	private File resource;

	private static final String URI_WEB_DELIMITER = "web/";
	private static final String URI_CLASSES_DELIMITER = "classes/";
	

// CONSTRUCTORS
	
	
	public ResourceLocator(File rsrce) throws IOException
	{
		resource = rsrce;
		
		String path = rsrce.getCanonicalPath();
		if (path.startsWith(SystemConf.WORKSHEET_DIR.getAbsolutePath())) {
			// for example, webapps/worksheets/
			path = path.substring(SystemConf.WORKSHEET_DIR.getAbsolutePath().length());	
		} else if (path.startsWith(SystemConf.PUBLIC_HTML.getAbsolutePath())) {
	        // the resource is in the system public html directory, so no class owns it
		    class_dto = null;
	        return;
	    }
		
		if (path.startsWith(SystemConf.RECORDS.getCanonicalPath()))
			path = path.substring(SystemConf.RECORDS.getCanonicalPath().length());
		
		// Got to find the class directory, which follows the records directory
		
		StringTokenizer tokens = new StringTokenizer(path, File.separator);
		
		class_dto = null;
		while (tokens.hasMoreTokens()) {
			String path_element = tokens.nextToken();
			
			class_dto = ClassRelationshipManager.getClassDTOByDirName(path_element);
			if (class_dto != null)
				break;
		}
	}
	
	public ResourceLocator(String rsrce_path) throws IOException
	{
		this(new File(rsrce_path));
	}
	
// THE PUBLIC METHODS
	
	/*
	 * Forms and returns a URI to the current resource name.
	 * 
	 * The absolute flag indicates whether to include the protocol, server,
	 * and port number information.
	 */
	public String getResourceURI(boolean makeAbsolute)
			throws InvalidResource
	{
		URL BASE_URL = GatewayService.getServerURL();
		
		String path;
		try {
			path = resource.getCanonicalPath();
		}catch (IOException iox) {
			throw new InvalidResource(iox.getMessage());
		}
		
		String uriPath;
		
		if (path.startsWith(SystemConf.WORKSHEET_DIR.getAbsolutePath())) {
			// resource name begins with the Worksheet Directory Path
			
			// extract web/paths_relative_to_the_webapps_worksheets_dir
			
			String resourcePath = path.substring(SystemConf.PUBLIC_HTML.getAbsolutePath().length() + 1);
			
			// if run on MS-Windows
			uriPath = resourcePath.replaceAll("\\\\", "/");
			
			if (makeAbsolute)
				uriPath = BASE_URL.toString() + URI_WEB_DELIMITER + uriPath;
			
		} else if (path.startsWith(SystemConf.PUBLIC_HTML.getAbsolutePath())) {
			// a resource in the system public html directory

			String resourcePath = path.substring(SystemConf.PUBLIC_HTML.getAbsolutePath().length() + 1);
			
			// if run on MS-Windows
			uriPath = resourcePath.replaceAll("\\\\", "/");
			
			if (makeAbsolute)
				uriPath = BASE_URL.toString() + uriPath;		
		
			
		} else if (class_dto != null 
				&& path.startsWith(SystemConf.getClassConf(class_dto).getPublicHtmlDir().getAbsolutePath())) {
			// resource name begins with the PublicHTML dir path
			
			// extract classes/classname/paths_relative_to_the_public_html_dir
			
			String resourcePath = path.substring(SystemConf.getClassConf(class_dto).getPublicHtmlDir().getAbsolutePath().length() + 1);
			
			// if run on MS-Windows
			uriPath = resourcePath.replaceAll("\\\\", "/");
			
			if (makeAbsolute)
				uriPath =
					SystemConf.getClassConf(class_dto).getPublicHtmlURL().toString() + uriPath;
			
			
		} else {
			throw new InvalidResource(
					MessageUtils.getMessage("ResourceLocator.Error.CannotFormURI"));
		}
		
		return uriPath;
	}
	
	/*
	 * Forms and returns a URI to the current resource name, based on the
	 * math app URL.
	 * 
	 * The absolute flag indicates whether to include the protocol, server,
	 * and port number information.
	 */
	public String getMathAppResourceURI(boolean makeAbsolute)
			throws InvalidResource
	{
		String path;
		try {
			path = resource.getCanonicalPath();
		}catch (IOException iox) {
			throw new InvalidResource(iox.getMessage());
		}
		
		if (path.startsWith(SystemConf.WORKSHEET_DIR.getAbsolutePath())) {
			// resource name begins with the Worksheet Directory Path
			
			// extract web/paths_relative_to_the_webapps_worksheets_dir
			
			String resourcePath = path.substring(SystemConf.PUBLIC_HTML.getAbsolutePath().length() + 1);
			
			// if run on MS-Windows
			String uriPath = resourcePath.replaceAll("\\\\", "/");
			
			if (makeAbsolute)
				uriPath = MapleCall.getMathAppURL().toString() + uriPath;					
			
			return uriPath;
		} else {
			throw new InvalidResource(
					MessageUtils.getMessage("ResourceLocator.Error.CannotFormURI"));
		}
	}
	
	public static ClassConf getClassOwner(String path) {

		try {
			// path of RECORDS relative to HOME
			String relBase = makeRelativePath(SystemConf.RECORDS.getCanonicalPath(), SystemConf.HOME.getCanonicalPath());
			// final path e.g., ClassName/... or C1/...
			String resPath = makeRelativePath(path, relBase);
			// one folder within the records: class code
			int pos = resPath.indexOf(File.separatorChar);
			if( pos <= 0) return null;
			String foldername = resPath.substring(0, pos);
		
			ClassDTO cdto = ClassRelationshipManager.getClassDTOByDirName(foldername);
			if( cdto == null) return null;

			ClassConf cc = SystemConf.getClassConf(cdto);						
			
			return cc;

		} catch (IOException ioX ) {
			log.error(ioX.getMessage());
		}
		
		return null;

	}
	
	public static File getFileByURI(String uri_path)
	throws URISyntaxException, MalformedURLException, InvalidResource
{
	URI uri;
	URL BASE_URL = GatewayService.getServerURL();
		
	// you need to normalize for MS-Windows and Apache-relative system
	uri = new URI(uri_path).normalize();		

	// if Apache relative path
	if (!uri.isAbsolute()) {
		uri_path = uri_path.replaceAll("\\\\", "/");		
		uri_path = uri_path.replaceFirst("^\\.\\./", "");				
		uri = new URI(uri_path).normalize();		

		uri = new URI(BASE_URL.toString() + uri.getPath());
	}
	
	return getFileByURI(uri);
}
	
	public static File getFileByURI(URI uri)
	{
		URL BASE_URL = GatewayService.getServerURL();

		
		ClassConf cc = getClassConfFromURI(uri.toString());
		
		if (cc != null) {
			
			URL pubURL = cc.getPublicHtmlURL();
			
			if (!uri.isAbsolute()) {
				try {
					uri = new URI(BASE_URL.toString() + uri.getPath());
				}
				catch (URISyntaxException urisx) { return null; }
			}
			

			// match 'classes/' followed by the class directory name
			Pattern classesPattern = 
				Pattern.compile(URI_CLASSES_DELIMITER + cc.getClassDTO().getDirName() + "/(.+)");
			
			StringBuffer path = new StringBuffer(uri.toString());
			String resourcePath;
			Matcher m = classesPattern.matcher(path.toString());
			
			// if uri_path is in Apache-relative format
			if (m.find()) {
				resourcePath = m.group(1);

			} else {

				// public html URL relative to the server URL
				String relativePubPath = pubURL.toString().substring(BASE_URL.toString().length());

				String uriString = uri.toString();
				int pos = uriString.indexOf(relativePubPath);
				
				// path relative to the class public html directory
				if (pos != -1)
					resourcePath = uriString.substring(pos + relativePubPath.length());
				else
					resourcePath = uri.toString().substring(pubURL.toString().length());
				resourcePath = "\\".equals(System.getProperty("file.separator")) 
				            ? resourcePath.replace('/', '\\')
				            : resourcePath;
			} 
			
			File resource = new File(cc.getPublicHtmlDir(), resourcePath);

			return resource;
		}
	
	
		return null;	
	}
	
	public static ClassConf getClassConfFromURI(String uriPath)
	{
		
		String cdir = extractClassDirFromURI(uriPath);
		
		if (cdir == null)
			return null;
		
		ClassDTO cdto = ClassRelationshipManager.getClassDTOByDirName(cdir);
		
		if (cdto == null) {
			return null;
		}

		ClassConf cc = SystemConf.getClassConf(cdto);

		return cc;
	}
	
	private static String extractClassDirFromURI(String uriString)
	{
		
		String uri_delimeter = URI_WEB_DELIMITER;
		int pos = uriString.indexOf(uri_delimeter);
		
		if (pos == -1) {
			uri_delimeter = URI_CLASSES_DELIMITER;
			pos = uriString.indexOf(uri_delimeter);
		}
		
		if (pos == -1) {
			String msg =
				"The requested URI is not formatted correctly.\n" +
				"The format should be of the form \"web/class_home_dir/Public_Html/resourcename\"\n" +
				"but was sent as " + uriString;
						
			log.error(msg);
			
			return null;
			
		}
		
		int end = uriString.indexOf("/",pos + uri_delimeter.length());
		if (end == -1)
			return null;
		String cname = uriString.substring(pos + uri_delimeter.length(), end);
		return cname;
	}
	
	public static synchronized String makeRelativePath(String resPath, String relBase) throws IOException
	{
		File res;
		String path;
		
		// if the path is absolute, you need to normalize it to determine the relative path name
		// e.g. the absolute path names contain the file system path names
		
		if ((res = new File(resPath)).isAbsolute()) {
				path = res.getCanonicalPath(); 
		} else {
			path = resPath;
		}

		
		if (File.separatorChar == '\\')
			path = path.replaceAll("/", "\\\\");
		else
			path = path.replaceAll("\\\\", "/");
		
		int pos = path.indexOf(relBase);
		
		int start = 0;
		
		if (pos != -1) {
			start = pos + relBase.length() + 1;
		}
		
		resPath = path.substring(start);
		
		// drop a leading "./" prefix
		if( resPath.length() > 1 && resPath.charAt(0) == '.' && (resPath.charAt(1) == File.separatorChar))
			resPath = resPath.substring(2);
		
		return resPath;		
	}

	@Override
	public String toString() {
		try{
			String path = resource.getPath();
			return path;
		}catch (Exception e){
			return null;
		}
	}
	
	public class InvalidResource extends Exception
	{
		private static final long serialVersionUID = 1L;

		public InvalidResource() {
			super();
		}
		
		public InvalidResource(String message) {
			super(message);
		}
		
		public InvalidResource(String message, Throwable cause) {
			super(message, cause);
		}
		
		public InvalidResource(Throwable cause) {
			super(cause);
		}
	}
}
