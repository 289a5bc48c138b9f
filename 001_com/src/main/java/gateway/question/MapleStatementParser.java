package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.util.ResourceLocator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.Server;

/**
 * MapleStatementParser encapsulates the functionality of parsing Maple
 * statements for validity, throwing InvalidMapleStatement if not such.  If
 * valid, Maple statement can be retrieved from the parseStatement() call.
 * 
 */
public class MapleStatementParser {

  // Commons Logging logger
  private static final Log logger = LogFactory.getLog(MapleStatementParser.class);

  // libname pattern matcher
  private static final Pattern LIBNAME_PATTERN = Pattern.compile(
      "(.*),\\s*lib(?:name)?\\s*=\\s*(.*(?:\\.lib|/))",
      Pattern.DOTALL);

  /**
   * get Maple statement
   * 
   */
  public String parseStatement(String... vargs) throws InvalidMapleStatement {

    String mapleStatement = "";
    URL baseURL = null;

    // parse arguments
    switch (vargs.length) {
      // A second argument is read as a base URL and then falls through to read the statement. A
      // malformed URL throws InvalidMapleStatement; an argument count other than one or two
      // returns a message string instead of throwing.
      case 2:
        try {
          baseURL = new URL(vargs[1]);
        } catch (MalformedURLException e) {
        	Server.err.println("MalformedURLException: " + e.getMessage());
          e.printStackTrace();
          throw new InvalidMapleStatement(e);
        }
      case 1:
        mapleStatement = vargs[0];
        break;
      default:
        String msg = MessageUtils.getMessage("MapleStatementParser.TooManyArguments",
            new Object[] {vargs.length});
        Server.err.println(msg);
        return msg;
    }

    // find libname in question statement, replace escaped backslashes with
    // forward slashes
    // Ensure that .lib file specified is found, else throw an exception
    Matcher libmatch = LIBNAME_PATTERN.matcher(mapleStatement);
    // lookingAt anchors the match at the start of the statement. Group 1 is the text before ",
    // lib=" or ", libname=", group 2 the library path ending in ".lib" or "/"; e.g. "f(x), libname
    // = m.lib" gives "f(x)" and "m.lib".
    if (libmatch.lookingAt()) {
      String libURI = libmatch.group(2);
      File lib;
      try {
        lib = ResourceLocator.getFileByURI(libURI);
      }
      catch (Exception e) {
        throw new InvalidMapleStatement(e);
      }
      // The library must resolve to an existing file or directory, otherwise the statement is
      // rejected.
      if (lib == null || (!lib.isFile() && !lib.isDirectory())) {
        String msg = MessageUtils.getMessage("MapleStatementParser.LibraryNotFound",
            new Object[] {libURI});
        throw new InvalidMapleStatement(msg);
      }
      String[] parts = LIBNAME_PATTERN.split(mapleStatement);
      String maple = libmatch.group(1);
      if (parts.length > 0)
        maple += parts[1];
      // Backslashes become forward slashes so the path can sit inside a Maple string literal.
      String libname = lib.toString().replaceAll("\\\\", "/");
      maple = maple.trim();
      if (!";".equals(maple.substring(maple.length() - 1)))
        maple += ";";
      // E.g. library /x/m.lib and statement "f(x)" give libname:="/x/m.lib",libname:f(x);
      mapleStatement = "libname:=\"" + libname + "\",libname:" + maple;
    }
    if (logger.isDebugEnabled())
      logger.debug("maple statement: " + mapleStatement);

    return mapleStatement;
  }

  // Signifies an error in parsing Maple statement necessary for evaluation
  public class InvalidMapleStatement extends Exception {

    public InvalidMapleStatement() { }

    public InvalidMapleStatement(String message) {
      super(message);
    }

    public InvalidMapleStatement(String message, Throwable cause) {
      super(message, cause);
    }

    public InvalidMapleStatement(Throwable cause) {
      super(cause);
    }
  }

} // end class MapleStatementParser
