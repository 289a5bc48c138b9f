package skin;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.cgi.CGI;
import server.cgi.CGIWriter;
import server.cgi.JavaCGI;

/**
 * The standard page of a legacy handler. manage() writes the page and ends the handler: the
 * module title, the crumb trail, and a form named "TAForm" that posts back to the handler (under
 * /modules/ of the web application) with the field actionID, the handler's hidden fields, the
 * content and the buttons. The script function doAction(action) sets actionID and submits the
 * form.
 * <p>
 * The content is an HTML template file (UTF-8) filled from the handler's CGI properties:
 * <code>${name}</code> stands for the value of the property name (as HTML, empty if unset);
 * <code>&lt;!--if name--&gt;...&lt;!--end if--&gt;</code> keeps its text only if the property is
 * set to something other than "" or "false", and <code>&lt;!--if !name--&gt;...&lt;!--end
 * if--&gt;</code> only if it is not.
 */
public class StdFrame {

    private static final Pattern IF_BLOCK =
        Pattern.compile("<!--if\\s+(!?)\\s*([^>]*?)\\s*-->((?:(?!<!--if\\s).)*?)<!--end if-->", Pattern.DOTALL);

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    protected final JavaCGI handler;

    /**
     * The class name of the handler the form posts to.
     */
    protected String action;

    private File content;
    private String moduleTitle = "";
    private String formEnctype;
    private final List<String> crumbs = new ArrayList<String>();
    private final List<String> scripts = new ArrayList<String>();
    private final List<String> inlineScripts = new ArrayList<String>();
    private final Map<String, String> buttons = new LinkedHashMap<String, String>();

    public StdFrame(JavaCGI handler) {
        this.handler = handler;
        this.action = handler.getClass().getName();
    }

    /**
     * @param content the template file of the page's content
     */
    public void setContent(File content) {
        this.content = content;
    }

    public void setModuleTitle(String title) {
        this.moduleTitle = (title == null) ? "" : title;
    }

    /**
     * Adds a step to the crumb trail; its label is the message stored under name.
     */
    public void addCrumb(String name) {
        crumbs.add(name);
    }

    /**
     * Adds a button to the form, or replaces the one of that name.
     * 
     * @param name the button's name
     * @param label the text on the button
     * @param onClick the script run when it is pressed
     * @param comment the tool tip
     */
    public void addButton(String name, String label, String onClick, String comment) {
        StringBuilder sb = new StringBuilder();
        sb.append("<input type=\"button\" name=\"").append(CGI.quoteEscape(name))
            .append("\" value=\"").append(CGI.quoteEscape(label))
            .append("\" title=\"").append(CGI.quoteEscape(comment))
            .append("\" onclick=\"").append(CGI.quoteEscape(onClick)).append("\">");
        buttons.put(name, sb.toString());
    }

    /**
     * Takes the button called name off the form.
     */
    protected void removeButton(String name) {
        buttons.remove(name);
    }

    /**
     * Adds a script file to the page.
     * 
     * @param path the script's path in the web application, such as "modules/x/scripts.js"
     */
    public void addScript(String path) {
        scripts.add(path);
    }

    /**
     * Adds script text to the page's head, before the script files.
     */
    public void addInlineScript(String script) {
        inlineScripts.add(script);
    }

    /**
     * Sets the form's encoding, such as "multipart/form-data" for a file upload. Without it the
     * CGI property "form enctype" is used, if set.
     */
    public void setFormEnctype(String enctype) {
        this.formEnctype = enctype;
    }

    /**
     * Writes the page and ends the handler.
     */
    public void manage() {
        CGI cgi = handler.getCGI();
        String body;
        try {
            body = (content == null) ? "" : fill(new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8), cgi);
        } catch (IOException e) {
            handler.die("Cannot read the page template " + content.getName() + ": " + e.getMessage());
            return;
        }

        String ctx = handler.getHttpServletRequest().getContextPath();
        String enctype = (formEnctype != null) ? formEnctype : cgi.getProperty("form enctype");
        CGIWriter out;
        try {
            out = handler.getWriter();
        } catch (IOException e) {
            handler.die();
            return;
        }

        out.println("<!DOCTYPE html>");
        out.println("<html>");
        out.println("<head>");
        out.println("<meta charset=\"UTF-8\">");
        out.println("<title>" + CGI.quoteEscape(moduleTitle) + "</title>");
        out.println("<script type=\"text/javascript\">");
        out.println("function doAction(action) {");
        out.println("  var f = document.forms['TAForm'];");
        out.println("  f.elements['actionID'].value = action;");
        out.println("  f.submit();");
        out.println("}");
        for (String script : inlineScripts) {
            out.println(script.replace("</", "<\\/"));
        }
        out.println("</script>");
        for (String script : scripts) {
            out.println("<script type=\"text/javascript\" src=\"" + CGI.quoteEscape(ctx + "/" + script) + "\"></script>");
        }
        out.println("</head>");
        out.println("<body>");

        if (!crumbs.isEmpty()) {
            out.print("<div class=\"crumbs\">");
            for (int i = 0; i < crumbs.size(); i++) {
                if (i > 0) {
                    out.print(" &gt; ");
                }
                out.print(CGI.quoteEscape(MessageUtils.getMessage(crumbs.get(i))));
            }
            out.println("</div>");
        }
        out.println("<h1>" + CGI.quoteEscape(moduleTitle) + "</h1>");

        out.print("<form name=\"TAForm\" method=\"post\" action=\"" + CGI.quoteEscape(ctx + "/modules/" + action) + "\"");
        if (enctype != null && enctype.length() > 0) {
            out.print(" enctype=\"" + CGI.quoteEscape(enctype) + "\"");
        }
        out.println(">");
        out.println("<input type=\"hidden\" name=\"actionID\" value=\"\">");
        for (String name : handler.getHiddenNames()) {
            String[] values = cgi.getMultipartProperty(name);
            if (values == null) {
                continue;
            }
            for (int i = 0; i < values.length; i++) {
                out.println("<input type=\"hidden\" name=\"" + CGI.quoteEscape(name) + "\" value=\""
                            + CGI.quoteEscape(values[i]) + "\">");
            }
        }

        out.println(body);

        if (!buttons.isEmpty()) {
            out.println("<div class=\"buttons\">");
            for (String button : buttons.values()) {
                out.println(button);
            }
            out.println("</div>");
        }
        out.println("</form>");

        List<String> popups = handler.getPopups();
        if (!popups.isEmpty()) {
            out.println("<script type=\"text/javascript\">");
            for (String message : popups) {
                out.println("alert(\"" + jsEscape(message) + "\");");
            }
            out.println("</script>");
            popups.clear();
        }
        out.println("</body>");
        out.println("</html>");
        handler.die();
    }

    /**
     * Fills a template from the properties.
     */
    static String fill(String template, CGI cgi) {
        // conditional blocks, innermost first
        String s = template;
        while (true) {
            Matcher m = IF_BLOCK.matcher(s);
            if (!m.find()) {
                break;
            }
            StringBuffer sb = new StringBuffer();
            do {
                String value = cgi.getProperty(m.group(2));
                boolean set = value != null && value.length() > 0 && !value.equals("false");
                boolean keep = (m.group(1).length() == 0) ? set : !set;
                m.appendReplacement(sb, Matcher.quoteReplacement(keep ? m.group(3) : ""));
            } while (m.find());
            m.appendTail(sb);
            s = sb.toString();
        }

        Matcher m = PLACEHOLDER.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = cgi.getProperty(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Escapes text for a double-quoted JavaScript string.
     */
    static String jsEscape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': break;
                case '<': sb.append("\\x3c"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
