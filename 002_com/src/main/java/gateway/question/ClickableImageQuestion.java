/*
 * Runs a question in which the student clicks a point on an image and is graded by which polygon
 * region holds that point. Each init call loads one tagged field, and "region" fields fill two
 * parallel vectors: normalized coordinate strings for the applet markup, and Polygons for hit
 * testing. poseInHtml emits a select-mode applet with the regions in shuffled order. grade and
 * commentOnResponseInHtml parse the stored "x,y" reply, find the first region containing it, and
 * compare that region with the randomized 1-based answer. isComplete checks the loaded fields, and
 * writeFieldsTo writes them back under the same tags init reads.
 */
package gateway.question;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;

import gateway.Assignment;
import gateway.Student;
import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.response.Response;
import gateway.response.StoredResponse;
import gateway.util.ResourceLocator;

import java.awt.Polygon;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import server.Server;

class ClickableImageQuestion extends Question
{
    /**
     * Index i holds region number i+1 as a normalized "x,y,x,y,..." list, and regionArrays holds
     * the matching Polygon at the same index; init keeps both vectors the same size, and region
     * numbers never set stay null.
     */
    protected Vector regionStrings = new Vector();
    protected Vector regionArrays = new Vector();

    /**
     * Raw answer text, randomized and parsed as a 1-based region number by getAnswerIndex, so "2"
     * names the region loaded as region.2.
     */
    protected String answer;
    protected String question = ""; 
    protected String imageURL;
    /**
     * -1 means unset; isComplete reports the image size as missing while either dimension is still
     * -1.
     */
    protected int width = -1;
    protected int height = -1;

    @Override
    public String commentOnResponseInHtml(Response resp, double grade, Version v, Assignment.FeedbackPolicy fbPolicy)
    {
        // A null feedback policy is treated as policy 0, which shows the answer and the comment in
        // both the passing and failing branches.
        int cmtPolicy;
        int ansPolicy;
        if (fbPolicy == null) {
            cmtPolicy = ansPolicy = 0;
        } else {
            ansPolicy = fbPolicy.getAnswerPolicy();
            cmtPolicy = fbPolicy.getCommentPolicy();
        }

        StringBuffer s = new StringBuffer();
        try {
            // getAnswerIndex can throw when the answer does not randomize or parse, which sends
            // control to the catch at the end and returns an error report instead of feedback.
            StringBuffer correctImg = new StringBuffer();
            correctImg.append("<applet code=\"applets.clickableImage.ClickableImageApplet\"");
            correctImg.append(" width=");
            correctImg.append(width);
            correctImg.append(" height=");
            correctImg.append(height);
            correctImg.append(" codebase=\"" + GatewayService.getServerURL() + "modules/\">");
            correctImg.append("<param name=\"mtalocale\" value=\"");
            correctImg.append(Constants.getAppResourceLocale());
            correctImg.append("\">");
            correctImg.append("<param name=\"imageURL\" value=\"");
            correctImg.append(imageURL);
            correctImg.append("\">");
            correctImg.append("<param name=\"baseURL\" value=\"");
            correctImg.append(GatewayService.getServerURL());
            correctImg.append("\">");
            correctImg.append("<param name=\"region.1\" value=\"");
            correctImg.append(regionStrings.elementAt(getAnswerIndex(v)));
            correctImg.append("\">");
            correctImg.append("<param name=\"mode\" value=\"display\">");
            correctImg.append("</applet>");
    
            // index is -1 when there is no response, when the text is not "x,y" integers, or when
            // the point lies outside every region; the response is then shown as a plain image
            // with no outline.
            int index = getRegionIndex(getValue(resp));
    
            StringBuffer respImg = new StringBuffer();
            if (index == -1) {
                // no region was selected
                respImg.append("<IMG SRC=\"" + imageURL + "\">\n");
            } else {
                respImg.append("<applet code=\"applets.clickableImage.ClickableImageApplet\"\n");
                respImg.append(" width=");
                respImg.append(width);
                respImg.append(" height=");
                respImg.append(height);
                respImg.append(" codebase=\"" + GatewayService.getServerURL() + "modules/\">\n");
                respImg.append("<param name=\"mtalocale\" value=\"");
                respImg.append(Constants.getAppResourceLocale());
                respImg.append("\">");
                respImg.append("<param name=\"imageURL\" value=\"");
                respImg.append(imageURL);
                respImg.append("\">\n");
                respImg.append("<param name=\"baseURL\" value=\"");
                respImg.append(GatewayService.getServerURL());
                respImg.append("\">");
                respImg.append("<param name=\"region.1\" value=\"");
                respImg.append(regionStrings.elementAt(index));
                respImg.append("\">\n");
                respImg.append("<param name=\"mode\" value=\"display\">\n");
                respImg.append("</applet>\n");
            }
    
            // Take the passing score for this question from the active test, if any.
            Student student = (resp != null) ? resp.getStudent() : null;
            if (student != null) {
                Student.ActiveTestRecord active = student.getActive();
                if (active != null) {
                    // passingScore is not declared in this method, so this assignment stays on the
                    // object after the call; without an active test record the previous value is
                    // used.
                    passingScore = resp.getPassingScore(active.getQuestionIndex(getID()));
                }
            }
    
            s.append("<table><tr><td width=20></td>");
    
            s.append("<td>");
            s.append(question);
            s.append("</td>");
    
            s.append("<td width=20></td>");
    
            s.append("<td>");
            // The same grade >= passingScore test picks both the correct or incorrect badge here
            // and the feedback branch below, so the two always agree.
            s.append((grade >= passingScore)
                     ? "<div align='center'><img src=\"modules/skin/images/grading/correct.gif\"><br><b><font color='#006600'>"
                       + MessageUtils.getMessage("Button.Correct.Label")
                       + "</font></b></div>"
                     : "<div align='center'><img src=\"modules/skin/images/grading/incorrect.gif\"><br><b><font color='#CC0000'>"
                       + MessageUtils.getMessage("Button.Incorrect.Label")
                       + "</font></b></div>");
            s.append("</td>");
            s.append("</tr></table>");
            
            if (grade >= passingScore) {
                // When passing, answer policies 0 and 1 show the correct region under the "you
                // gave the correct answer" heading, and any other policy shows the student's own
                // region.
                switch (ansPolicy) {
                    case 0:
                    case 1:
                        s.append("<table><tr><th>" + MessageUtils.getMessage("ClickableImageQuestion.YouGaveCorrectAnswer") + "</th></tr>" +
                                 "<tr><td>" + correctImg + "</td></tr>" +
                                 "</table>");
                        break;
                    default:
                        s.append("<table><tr><th>" + MessageUtils.getMessage("ClickableImageQuestion.YourAnswer") + "</th></tr>" +
                                 "<tr><td>" + respImg + "</td></tr>" +
                                 "</table>");
                        break;
                }
                // When passing, the comment appears only for comment policies 0 and 1, and only if
                // one was set.
                switch (cmtPolicy) {
                    case 0:
                    case 1:
                        if (comment != null) {
                            s.append("<table><tr><th><B>" + MessageUtils.getMessage("ClickableImageQuestion.Comment") + "</B></th>" +
                                     "<td>" + comment + "</td></tr>" +
                                     "</table>");
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // When failing, answer policies 0 and 2 put the student's region and the correct
                // region side by side, and any other policy shows only the student's region.
                switch (ansPolicy) {
                    case 0:
                    case 2:
                        s.append("<table>\n");
                        s.append("<tr><th>" +
                                 MessageUtils.getMessage("ClickableImageQuestion.YourAnswer") + "</th><td width=20></td>" +
                                 "<th>" +
                                 MessageUtils.getMessage("ClickableImageQuestion.CorrectAnswer") + "</th></tr>" +
                                 "<tr><td>" + respImg.toString() + "</td> <td></td> " +
                                 "<td>" + correctImg.toString() + "</td></tr>\n");
                        s.append("</table>\n");
                        break;
                    default:
                        s.append("<table><tr><th>" + MessageUtils.getMessage("ClickableImageQuestion.YourAnswer") + "</th></tr>" +
                                 "<tr><td>" + respImg + "</td></tr>" +
                                 "</table>");
                        break;
                }
                // When failing, the comment appears for comment policies 0 and 2, so policy 1
                // shows it only on a pass and policy 2 only on a fail.
                switch (cmtPolicy) {
                    case 0:
                    case 2:
                        if (comment != null) {
                            s.append("<table><tr><th><B>" + MessageUtils.getMessage("ClickableImageQuestion.Comment") + "</B></th>" +
                                     "<td>" + comment + "</td></tr>" +
                                     "</table>");
                        }
                        break;                
                    default:
                        break;
                }
            }
            // Referenced hints need the student, so responses without one get no hint table.
            if (student != null) {
                s.append("<table>");
                s.append(getRefdHintsAsHtml(resp));
                s.append("</table>");
            }

            // Randomization variables are substituted over the whole assembled HTML, question text
            // and comment included; on any failure the partial HTML built so far goes into the
            // error report.
            return randomizeText(s.toString(), v);
        } catch (Exception e) {
            return reportRandomizationError("question", s.toString(), e);
        }
    }

    /**
     * Starts from the identity and swaps each position i with a random position j, so the result
     * always holds each of 0..size-1 exactly once; for example size 3 may give {2,0,1}, and size 0
     * gives an empty array.
     */
    public static int [] getPermutation(int size)
    {
        int [] perm = new int [size];
        for (int i = 0; i < size; i++) {
            perm[i] = i;
        }

        for (int i = 0; i < size; i++) {
            int j = (int) (Math.random() * size);
            int k = perm[i]; perm[i] = perm[j]; perm[j] = k;
        }

        return perm;
    }

    /**
     * Parses "x,y" and returns the index of the first polygon containing the point, or -1; for
     * "120,45" it tests (120,45) against region 1, then region 2, and so on, stopping at the first
     * hit.
     */
    protected int getRegionIndex(String response)
    {
        int region = -1;

        try {
            int cpos = response.indexOf(',');
            int x = Integer.parseInt(response.substring(0, cpos));
            int y = Integer.parseInt(response.substring(cpos + 1));
            int i;
            for (i = 0; i < regionArrays.size(); i++) {
                Polygon p = (Polygon) regionArrays.elementAt(i);
                if (p.contains(x, y)) {
                    break;
                }
            }

            if (i < regionArrays.size()) {
                region = i;
            }
        } catch (NullPointerException e) {
            // No response given.
        } catch (NumberFormatException nfe) {
            // Coordinates are not numbers.
        } catch (StringIndexOutOfBoundsException worse) {
            // No comma in the response.
        }

        return region;
    }

    @Override
    protected String getResponseType()
    {
        return StoredResponse.getType();
    }

    /**
     * Takes the first stored value of the response as the "x,y" click text; a null response gives
     * null, which getRegionIndex turns into -1.
     */
    private String getValue(Response r)
    {
        if (r == null) { return null; }
        StoredResponse sr = (StoredResponse) r;
        return (String) sr.getValue(0);
    }

    @Override
    String getLocalVersion(RandomizationVariables vars)
    {
        // Ignores vars and always returns the server persistence key.
        return Server.getPersistKey();
    }

    @Override
    public double grade(Response resp, Version v)
    {
        try {
            String selected = getValue(resp); 
            // Grades all or nothing: 1.0 only when the clicked region index equals the answer
            // index, 0 otherwise, and 0 if either step throws.
            return (getRegionIndex(selected) == getAnswerIndex(v)) ? 1.0 : 0;    
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Randomizes the answer, parses it as a double, truncates it and shifts it to 0-based; for
     * example "3" gives 2, and "2.7" truncates to 2 and gives 1.
     */
    private int getAnswerIndex(Version v) throws RandomizationException {
    	return (int) Double.parseDouble(randomizeNumeric(answer, v).trim()) - 1;
    }
    
    @Override
    public void init(String[] fields, String value) throws InitException
    {
        String tag = fields[0];
        if (tag.equals("region")) {
            // fields[1] is the 1-based region number N. Both vectors grow to at least N so
            // setElementAt at N-1 cannot go out of range, and skipped numbers stay null. Loading
            // the same N twice overwrites the earlier region.
            int i = Integer.parseInt(fields[1]);
            if (i > regionStrings.size()) {
                regionStrings.setSize(i);
                regionArrays.setSize(i);
            }
            i--;
            // Coordinates may be split by commas, spaces, tabs or newlines, and they are read in
            // x,y pairs; an odd token count drops the last token.
            StringTokenizer stz = new StringTokenizer(value, ",\n\t ");
            int numPoints = stz.countTokens() / 2;
            int[] x;
            int[] y;
            if (numPoints != 2) {
                x = new int[numPoints];
                y = new int[numPoints];
                for (int j = 0; j < numPoints; j++) {
                    x[j] = Integer.parseInt(stz.nextToken());
                    y[j] = Integer.parseInt(stz.nextToken());
                }
            } else { // Create two additional points to form rectangle
                x = new int[4];
                y = new int[4];
                x[0] = Integer.parseInt(stz.nextToken());
                y[0] = Integer.parseInt(stz.nextToken());
                x[2] = Integer.parseInt(stz.nextToken());
                y[2] = Integer.parseInt(stz.nextToken());
                x[1] = x[0];
                y[1] = y[2];
                x[3] = x[2];
                y[3] = y[0];
                numPoints = 4;
            }
            // Translate initialization string to normalize the store
            String list = "";
            // The list is rebuilt from the parsed points, so for the example above the stored
            // string is "10,20,10,80,50,80,50,20" whatever separators the input used.
            for (int j = 0; j < numPoints; j++) {
                if (j < numPoints - 1) {
                    list += x[j] + "," + y[j] + ",";
                } else {
                    list += x[j] + "," + y[j];
                }
            }
            Polygon p = new Polygon(x, y, numPoints);
            regionArrays.setElementAt(p, i);
            regionStrings.setElementAt(list, i);
        } else if (tag.equals("imageURL") || tag.equals("image")) {
            try {
                // Tries to turn the value into a local resource URI; if resolving throws, the
                // value is kept as given.
                File f = ResourceLocator.getFileByURI(value);
                ResourceLocator locator = new ResourceLocator(f);
                String path = locator.getResourceURI(true);
                imageURL = path;
            } catch (Exception e) {
                imageURL = value; //this may well be a remote reference we can't localize
            }
        } else if (tag.equals("answer")) {
            answer = value;
        } else if (tag.equals("width")) {
            width = Integer.parseInt(value);
        } else if (tag.equals("height")) {
            height = Integer.parseInt(value);
        } else if (tag.equals("question")) {
            question = value;
        } else {
            super.init(fields, value);
        }
    }

    @Override
    public boolean isComplete()
    {
        // Image, answer and size are checked first, and if any is missing the method returns
        // before the gap check and before super.isComplete runs, so questionOK is not updated on
        // that path.
        resetIncompleteMsg();
    
        if (imageURL == null) {
            incompleteMsg.append(MessageUtils.getMessage("ClickableImageQuestion.QuestionImageNotSet") + "<BR>");
        }

        if (answer == null) {
            incompleteMsg.append(MessageUtils.getMessage("ClickableImageQuestion.CorrectRegionIsNotSpecified") + "<BR>");
        }

        if (width == -1 || height == -1) {
            incompleteMsg.append(MessageUtils.getMessage("ClickableImageQuestion.ImageSizeIsNotSpecified") + "<BR>");
        }

        boolean complete = (incompleteMsg.length() == 0);
        if (!complete) return complete;

        // trimToSize only drops spare capacity; the element count, null gaps included, is
        // unchanged.
        regionStrings.trimToSize();
        regionArrays.trimToSize();

        // Every region number below the highest one loaded must have been set, and each null gap
        // adds one message.
        for (Enumeration e = regionStrings.elements(); e.hasMoreElements(); ) {
            if (e.nextElement() == null) {
                incompleteMsg.append(MessageUtils.getMessage("ClickableImageQuestion.GapIsNotSpecified") + "\n");
            }
        }
        super.isComplete();  // must call to set stuff internally
        complete = (incompleteMsg.length() == 0);
        questionOK = complete;
        return complete;
    }

    @Override
    public String poseInHtml(String id, Response prev, Version v, HttpServletRequest request)
    {
        // Any session attribute stored under this answer's prefix is removed before the question
        // is posed again.
        String prefix = "ans." + id + ".";
        request.getSession().removeAttribute(prefix + "clickable.image.response");
        // The previous click is escaped because it is placed inside double-quoted attribute values
        // below.
        String prevResponse = escapeAttribute(getValue(prev));
        String qu = getResponseTypeTag(id) + question + "<br>\n";
        qu += "<center>\n";
        qu += "<applet" +
            "     code=\"applets.clickableImage.ClickableImageApplet\"" + "\n" +
            "        width=" + width + " height=" + height + " codebase=\"" + GatewayService.getServerURL() + "modules/\">" + "\n";
        qu += "<param name=\"mtalocale\" value=\"" + Constants.getAppResourceLocale() + "\">\n";
        qu += "<param name=\"imageURL\" value=\"" + imageURL + "\">" + "\n";
        qu += "<param name=\"baseURL\" value=\"" + GatewayService.getServerURL() + "\">" + "\n";
        qu += "<param name=\"clickable.image.response\" value=\"" + v.getLocal() + "\">" + "\n";
        qu += "<param name=\"id\" value=\"" + id + "\">" + "\n";
        qu += "<param name=\"sessionId\" value=\"" + request.getSession().getId() + "\">" + "\n";
        int size = regionStrings.size();
        // Regions go to the applet renumbered 1..size in shuffled order. Grading works from the
        // clicked coordinates and not from these numbers, so the shuffle does not change the
        // grade.
        int[] perm = getPermutation(size);
        for (int i = 0; i < size; i++) {
            qu += "<param name=\"region." + (i+1) + "\" value=\"" + (regionStrings.elementAt(perm[i])  + "\">") + "\n";
        }
        qu += "<param name=\"mode\" value=\"select\">\n";
        // A previous response makes the applet start with that point active.
        if (prevResponse != null) {
            qu += "<param name=\"active\" value=\"" + prevResponse + "\">\n";            
        }
        qu += "<font color=red size=\"+1\">" +
            MessageUtils.getMessage("ClickableImageQuestion.IncompatibleBrowser") + "</font>\n" +
        "</applet>" + "\n";
        qu += "<input type=\"hidden\" name=\"ans." + id + ".key\" value=\"" + v.getLocal() + "\">\n";
        qu += "<input type=\"hidden\" name=\"ans." + id + ".prevResponse\" value=\"" + prevResponse + "\">\n";
        qu += "</center>\n<p>\n";

        try {
            return randomizeText(qu, v);
        } catch (RandomizationException e) {
            return reportRandomizationError(MessageUtils.getMessage("ClickableImageQuestion.Question"), qu, e);
        }
    }

    private static String escapeAttribute(String s)
    {
        // Replaces the five HTML-special characters with entities, so the reply 3,4" becomes
        // 3,4&quot;; null passes through as null.
        if (s == null) { return null; }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @Override
    public String poseInStaticHtml(Version v)
    {
        // The static form is just the question text and the bare image, with no regions and no
        // click handling.
        String result = question + "<img src=\"" + imageURL + "\">";
        try {
            return randomizeText(result, v);
        } catch (RandomizationException e) {
            return reportRandomizationError(MessageUtils.getMessage("ClickableImageQuestion.Question"), question, e);
        }
    }

    @Override
    void writeFieldsTo(Hashtable t)
    {
        // Keys mirror the tags init accepts, and regions are written as region.N with N 1-based.
        // Null gaps are skipped, while width and height are written even when still -1.
        super.writeFieldsTo(t);
        t.put("question", question);
        if (imageURL != null) t.put("imageURL", imageURL);
        if (answer != null) t.put("answer", answer);
        t.put("width", "" + width);
        t.put("height", "" + height);
        for (int i = 0; i < regionStrings.size(); i++) {
            if (regionStrings.elementAt(i) != null) t.put("region." + (i+1), regionStrings.elementAt(i));
        }
    }

    /**
     * @see Question#getAnswer
     */
    @Override
    public String[] getAnswer() {
        // Returns the raw answer before randomization, so it may hold a variable expression or
        // null.
        String ans[] = {this.answer};
        return ans;
    }

    /**
     * @see Question#getSize
     */
    @Override
    public int getSize() {
        // Always 1, the length of the single-element array from getAnswer.
        return getAnswer().length;
    }
        
}
