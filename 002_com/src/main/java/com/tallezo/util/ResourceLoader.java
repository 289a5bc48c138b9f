package com.tallezo.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 
 * This class defines a resource loader class that can be used to access any 
 * resources bundled into the jar contianer used to load this class or any of
 * the jar containers that preceed it in the java class loading path. This
 * class supplements the normal class loading mechanism by allowing you to
 * search the class path for any resources. Just like the classes, the 
 * resources must be placed into a path that can be found in the jar container.
 *
 */
public class ResourceLoader {

	private static final String ALTERNATE_WINDOWS_TEMP_DIR = "C:\\WINDOWS\\TEMP";
	
    /**
     * Cached Class used for every resource lookup, filled lazily by the accessors below.
     * Concurrent first calls may each assign it, but they store the same Class object.
     */
    static Class resourceLoaderClass;
    
    /**
     * 
     * This method returns an input stream containing the resource specified in
     * the resource name.  If a resource cannot be found for the specified
     * name, null is returned.
     * 
     * @param resourceName
     * @return
     */
    public static InputStream getResourceAsStream ( String resourceName )
    {
    	if(resourceLoaderClass == null){
    		resourceLoaderClass = ResourceLoader.loadClass("com.tallezo.util.ResourceLoader");
    	}
        // The name is made absolute, so lookup starts at the class path root rather than this
        // class's package directory.
        return resourceLoaderClass.getResourceAsStream( slashifyName( resourceName ) );
    }
    
    /**
     * 
     * This method returns an image instance containing the resource specified 
     * in the resource name.  If a resource cannot be found for the specified
     * name, null is returned.
     * 
     * @param resourceName
     * @return
     */
    public static Image getResourceAsImage ( String resourceName )
    {
    	if(resourceLoaderClass == null){
    		resourceLoaderClass = ResourceLoader.loadClass("com.tallezo.util.ResourceLoader");
    	}
        URL imageURL = resourceLoaderClass.getResource( slashifyName( resourceName ) );
        if (imageURL != null) {
        	// Toolkit images load asynchronously, so width and height may read -1 until loading
        	// has finished.
        	return Toolkit.getDefaultToolkit().createImage(imageURL);
        }
        return null;
    }
    
    /**
     * 
     * This method returns a URL instance containing the resource specified 
     * in the resource name.  If a resource cannot be found for the specified
     * name, null is returned.
     * 
     * @param resourceName
     * @return
     */
    public static URL getResourceAsURL(String resourceName)
    {
    	if(resourceLoaderClass == null){
    		resourceLoaderClass = ResourceLoader.loadClass("com.tallezo.util.ResourceLoader");
    	}
        URL url = resourceLoaderClass.getResource( slashifyName( resourceName ) );
        return url;
    }
    
    /**
     * 
     * This method returns a StreamSource instance containing the 
     * resource specified in the resource name.  If a resource 
     * cannot be found for the specified name, null is returned.
     * 
     * @param resourceName
     * @return
     */
    public static StreamSource getResourceAsStreamSource(String resourceName)
    {
    	if (resourceLoaderClass == null) {
    		resourceLoaderClass = ResourceLoader.loadClass("com.tallezo.util.ResourceLoader");
    	}
    	
        InputStream inputStream = resourceLoaderClass.getResourceAsStream( slashifyName( resourceName ) );
        if (inputStream != null) {
        	return new StreamSource(inputStream);
        }
        
        return null;
    }
    
    /**
     * 
     * This method returns a Document that has been parsed.
     * This methid throws exceptions when there are problems.
     * @param resourceName
     * @return
     * @throws Exception
     */
    public static Document getResourceAsDOMValidated(String resourceName)
    	throws Exception
    {
    	Document doc = null;
    	DocumentBuilderFactory factory = null;
    	
    	// the slashes should be forward slashes.
    	// so we will set that here.
    	InputStream inputStream = ResourceLoader.getResourceAsStream(slashifyName(resourceName));
        // Slashifying a second time is harmless because a name that already starts with "/" comes
        // back unchanged. A missing resource is reported as FileNotFoundException, not as a null
        // result.
        if (null != inputStream) {
        	factory = DocumentBuilderFactory.newInstance();
        	
        	// convert the inputStream to an inputSource.
        	InputSource is = new InputSource(inputStream);
        	
        	// If this is set to true, then comments are not
        	// added to the parsed DOM tree.
        	factory.setIgnoringComments(true);
        	
        	// Do the parsing.
        	doc = factory.newDocumentBuilder().parse(is);
        } else {
            throw new FileNotFoundException("Could not open " + resourceName);
        }
        
        return doc;
    }
    
    /**
     * 
     * This method returns a Document that has been parsed.
     * This method does not throw exceptions when there are problems.
     * @param resourceName
     * @return
     */
    public static Document getResourceAsDOM(String resourceName)
    {
    	Document doc = null;
    	try {
    		// Every failure, including a missing resource or a parse error, becomes a null return
    		// here, so callers cannot tell the causes apart.
    		doc = ResourceLoader.getResourceAsDOMValidated(resourceName);
    	} catch (Exception e) {
    		// do nothing.
    	}
    	return doc;
    }
    
    /**
     * Load the font from the input stream given by {@code getResourceAsStream}
     * using {@code Font.createFont}.  On Windows, if the path in "java.io.tmpdir"
     * contains characters above U+00FF, the property is temporarily changed to
     * "C:\WINDOWS\TEMP" iff that directory is writable, and restored afterwards.
     * @see Font#createFont(int, InputStream)
     */
    public static synchronized Font getResourceAsFont(String resourceName)
        throws IOException, FontFormatException, IllegalArgumentException
    {
        // The method is synchronized because it changes the JVM-wide java.io.tmpdir property while
        // createFont runs. Overlapping calls could otherwise save and restore each other's values.
        final InputStream is = getResourceAsStream(resourceName);
        String savedValue = null;
        
        // Only switch "java.io.tmpdir" when its path may contain CJK text
        if (RuntimePlatform.isWindows()) {
            String tmp = System.getProperty("java.io.tmpdir");
            if (couldContainCJKText(tmp)) {
                File tmpDir = new File(ALTERNATE_WINDOWS_TEMP_DIR);
                // The override applies only when the alternate directory is writable. savedValue
                // stays null exactly when nothing was changed, and that is what the finally block
                // tests.
                if (tmpDir.canWrite()) {
                    savedValue = tmp;
                    System.setProperty("java.io.tmpdir", ALTERNATE_WINDOWS_TEMP_DIR);
                }
            }
        }
        
        Font f = null;
        
        try {
            f = Font.createFont(Font.TRUETYPE_FONT, is);
        } finally {
            if (is != null) {
                is.close();
            }
            // Restoring in finally puts the property back even when createFont throws.
            if (savedValue != null) {
                System.setProperty("java.io.tmpdir", savedValue);
            }
        }
        
        return f;
    }
    
    /**
     * Test if it is possible for {@code s} to contain CJK characters, i.e.
     * if we can determine for certain that no CJK characters are included in
     * {@code s} then it is false.
     */
    private static boolean couldContainCJKText(String s) {
        boolean containsHigh = false;
        
        // Any char above 0xFF counts, so the test leans toward true. For example, a path
        // containing 'é' (0xE9) gives false, while any Cyrillic or CJK character gives true.
        for(int i = 0; i < s.length(); ++i) {
            // any character beyond Latin-1 may be a CJK character
            if (s.charAt(i) > 0xff) {
                containsHigh = true;
                break;
            }
        }
        
        return containsHigh;
    }
    
    /**
     * 
     * This method returns a Font object containing the resource specified in
     * the resource name.  The font will be scaled per the required size
     * parameter.
     * 
     * @param resourceName
     * @param size
     * @return
     * @throws FontFormatException 
     * @throws IOException 
     * @throws IllegalArgumentException 
     */
	public static Font getResourceAsFont(String resourceName, float size ) throws IOException, FontFormatException, IllegalArgumentException
	{
		Font f = getResourceAsFont(resourceName);
		// deriveFont(float) keeps the style and changes only the size. createFont returns a
		// 1-point font, so the size is what makes it usable.
		return f.deriveFont(size);
	}
    
    /**
     * 
     * This method returns a Font object containing the resource specified in
     * the resource name.  The font will be scaled per the required size
     * parameter.
     * 
     * @param resourceName
     * @param style
     * @param size
     * @return
     * @throws FontFormatException 
     * @throws IOException 
     * @throws IllegalArgumentException 
     */
	public static Font getResourceAsFont(String resourceName, int style, float size ) throws IOException, FontFormatException, IllegalArgumentException
    {
		Font f = getResourceAsFont(resourceName);
		// Replaces both the style and the size.
		return f.deriveFont(style, size);
    }
	
	
	/** 
	 * Walks the jars and directories of the class path to locate all class
	 * files in the specified package
	 * 
	 * @param packageName
	 * @return
	 */
	public static Class [] getClasses(String packageName) 
	{
		Class [] returnVal = null;
		// Package.getPackage yields null unless some class of that package is already loaded. That
		// case, a null name, and an empty scan all return null rather than an empty array.
		if ((packageName != null) && (Package.getPackage(packageName) != null)) {
			LinkedList classes = new LinkedList();
			String classPath = System.getProperty("java.class.path");
			// Only the java.class.path property is scanned, so classes reachable only through
			// other class loaders are not found.
			StringTokenizer strTok = new StringTokenizer(classPath, System.getProperty("path.separator"));
			
			String className = "";
			String packageNameJar = packageName.replace('.', '/');
			String packageNameFile = "";
			while (strTok.hasMoreTokens()) {
				String entry = strTok.nextToken();
				// The suffix test is case-sensitive. Every entry that does not end in ".jar" is
				// treated as a directory.
				if (entry.endsWith(".jar")) {
					try {
						JarFile jar = new JarFile(new File(entry));
						Enumeration en = jar.entries();
						while (en.hasMoreElements()) {
							JarEntry jarEntry = (JarEntry)en.nextElement();
							// Only entries directly in the package pass, as in the directory
							// branch: not "com/tallezo/util/encoder/X.class" or
							// "com/tallezo/utilities/X.class" for package "com.tallezo.util".
							if (jarEntry.getName().startsWith(packageNameJar + "/")
									&& jarEntry.getName().indexOf('/', packageNameJar.length() + 1) < 0) {
								if (jarEntry.getName().endsWith(".class")) {
									try {								
										className = jarEntry.getName().replace('/', '.');
										// ".class" is 6 chars, so "com/a/B.class" becomes
										// "com.a.B". Nested classes such as "B$1" are included.
										className = className.substring(0, (className.length() - 6)); //strip the .class
										// Class.forName runs each class's static initializers.
										// Throwable is caught so that a class failing to link or
										// initialize skips only that class.
										Class tmpClass = Class.forName(className);
										classes.add(tmpClass);
									} catch (Throwable ex) {
										// couldn't add this one for some reason, lets move on
									}
								}
							}
						}
						jar.close();
					} catch (Exception ex) {
						// skip jars that cannot be read
					}
				} else {
					// fix the package name with the correct separator
					try {
						String separator = System.getProperty("file.separator");
						char sepChar = separator.charAt(0);
						packageNameFile = packageName.replace('.', sepChar);
						packageNameFile = entry + separator + packageNameFile;
						File tmpFile = new File(packageNameFile);
						// Only the package directory itself is listed; subdirectories are not
						// descended into.
						if (tmpFile.exists() && tmpFile.isDirectory()) {
							File [] dirList = tmpFile.listFiles();
							String fileName = "";
							Class tmpClass = null;
							for (int j = 0; j < dirList.length; j++) {
								fileName = dirList[j].getName();
								int classIndex = fileName.indexOf(".class");
								// At least one character must precede ".class", so "Foo.class"
								// gives "Foo".
								if (classIndex > 0) {
									fileName = fileName.substring(0, classIndex);
									fileName = packageName + "." + fileName;
									try {
										tmpClass = Class.forName(fileName);
										classes.add(tmpClass);
									} catch (Throwable ex) {
										// couldn't add this one for some reason, lets move on
									}
								}
							}
						}
					} catch (Exception ex) {
						// skip this class path entry
					}
				}
			}
			if (classes.size() > 0) {
				returnVal = new Class[classes.size()];
				for (int i = 0; i < classes.size(); i++) {
					returnVal[i] = (Class)classes.get(i);
				}
			}
		}
		return returnVal;
	}
	
	/** 
	 * Locates all classes in the specified package that directly extend
	 * or implement the given base
	 * 
	 * @param packageName
	 * @param base class or interface to use a filter
	 * @return
	 */
	public static Class [] getClasses(String packageName, Class base) 
	{
		// use the method above to get everything in the package
		Class [] returnVal = null;
		Class [] classes = getClasses(packageName);
		// A null base, or a null result from getClasses, gives null. A package with classes but no
		// match gives a zero-length array.
		if ((classes != null) && (classes.length > 0) && (base != null)) {
			LinkedList matchingClasses = new LinkedList();
			for (int i = 0; i < classes.length; i++) {
				try {
					// Only the direct superclass and the directly declared interfaces are
					// compared. A class that reaches base further up, or through a superinterface,
					// is not matched.
					if ((classes[i].getSuperclass() != null) && classes[i].getSuperclass().equals(base)) {
						matchingClasses.add(classes[i]);
					} else {
						Class [] interfaces = classes[i].getInterfaces();
						if (interfaces != null) {
							boolean matched = false;
							for (int j = 0; !matched && (j < interfaces.length); j++) {
								if (interfaces[j].equals(base)) {
									matched = true;
								}
							}
							if (matched) {
								matchingClasses.add(classes[i]);
							}
						}
					}
				} catch (Exception ex) {
					// whatever, lets just swallow this and keep looking
				}
			}
			returnVal = new Class[matchingClasses.size()];
			for (int i = 0; i < matchingClasses.size(); i++) {
				returnVal[i] = (Class)matchingClasses.get(i);
			}
		} else if ((classes != null) && (classes.length == 0)) {
			// an empty package gives an empty result
			returnVal = new Class[0];
		}
		return returnVal;
	}
	
	private static String slashifyName(String name) {
		// For example, "images/a.png" becomes "/images/a.png", and an already absolute name is
		// kept. A null name throws NullPointerException.
		return name.startsWith("/") ? name : "/" + name;
	}
	
    /**
     * Instantiates a Class object corresponding to the given String, throwing
     * an Error on failure.  This method eliminates a checked, easily handled
     * exception by throwing an Error on failure.
     * @param str      the name of a class to load
     * @throws NoClassDefFoundError 
     *        if a class cannot be found for the given argument
     */
    static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause so its message survives in the stack
            // trace.
            NoClassDefFoundError err = new NoClassDefFoundError();
            
            err.initCause(e);
            
            throw err;
        }
    }

}
