/*
 * Topic keeps a named, ordered list of Question objects for its parent Test and keeps the Test's
 * question count and each question's environment in step as questions are added, set or removed.
 * init sets the name or style from text fields. saveTo has two modes. With a writer it writes the
 * topic and its questions as prefixed fields. With a null writer it stores each question in the
 * database and links it to a question group chosen or created from the ImportBean. A parent must
 * be set before add, set, remove or saveTo, since each of them calls it.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import gateway.question.Fields;
import gateway.question.Question;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.Server;
import server.cgi.CGIWriter;

public class Topic implements Serializable, Cloneable {

    static final Log log = LogFactory.getLog(Topic.class);

    private static final long serialVersionUID = 3092635733743391795L;

    /**
     * This name is kept until init receives a "topic" field; in file mode saveTo writes it
     * whenever it is non-null.
     */
    String topic = "[unnamed topic]";
    private int style = 0;

    public static final int DEFAULT_STYLE = 0;
    public static final int PLAIN_STYLE = 1;

    // Holds all the questions in this topic
    private Vector<Question> questions = null;

    /**
     * The parent receives question-count changes and saving-progress indexes, and it supplies the
     * environment given to each question.
     */
    private Test parent;

    public Topic(Test parent) {
        this.questions = new Vector<Question>();
        this.setParent(parent);
    }

    public void setParent(Test parent) {
        this.parent = parent;
    }

    /**
     * Gives a uniform index in the range [0, size); for example, a size of 5 yields 0 to 4. On an
     * empty list it returns 0, which is not a valid index.
     */
    int getNewQuestionIndex() { return (int) (Math.random() * this.questions.size()); }

    int getStyle() { return this.style; }
    
    public String getTopicDescription(){
      return this.topic;
    }

    /**
     * The value is trimmed but the field name is not. "style" accepts only "plain", and any other
     * value or field name throws an IOException whose localized message ends with the rejected
     * text.
     */
    public void init(String fieldName, String sinput) throws IOException {

        sinput = sinput.trim();

        if (fieldName.equals("topic")) {
            this.topic = sinput;
        } else if (fieldName.equals("style")) {
            if (sinput.equals("plain")) {
                this.style = PLAIN_STYLE;
            } else {
                throw new IOException(MessageUtils.getMessage("Topic.Error.UnknownStyleSetting") + sinput);
            }
        } else {
            throw new IOException(MessageUtils.getMessage("Topic.Error.UnknownTopicField") + fieldName);
        }

    }
  
    /**
     * Returns false if any slot is null, for example after setSize has grown the list and set has
     * not yet filled a slot. trimToSize shrinks only the capacity, not the contents.
     */
    boolean isComplete() {
        questions.trimToSize();
        Enumeration<Question> e = questions.elements();
        while(e.hasMoreElements())
            if(e.nextElement() == null)
                return false;
        return true;
    }

    public Question question(int quesIndex) { return questions.get(quesIndex); }

    public void saveTo(PrintWriter outStream, String prefix,ImportBean importBean) throws IOException {

        boolean saveToFile = (outStream != null);
        CGIWriter out = null;

        IQuestionGroupServiceProvider questionGroupService = ServiceFactory.questionGroupService();
        IQuestionGroupMapServiceProvider questionGroupMapService = ServiceFactory.questionGroupMapService();

        QuestionGroupDTO groupDTO = null;

        if (saveToFile)
        {
            out = new CGIWriter(outStream);

            if (this.topic != null) {
                out.write(prefix + "topic", this.topic);
            }
            // Only a non-default style is written, and always as "plain", the one value init
            // accepts back.
            if (this.style != DEFAULT_STYLE) {
                out.write(prefix + "style", "plain");
            }

            // A blank CRLF line ends the topic header before the question blocks begin.
            outStream.print("\r\n");
            outStream.flush();
        }
        else
        {

            // create/select a group to place questions in
            if (!importBean.noGroup()) {
                // The group is chosen in this order: an existing group by id; then, if the topic
                // is used and a parent id is given, a lookup by trimmed name under that parent for
                // the author; otherwise a lookup by name and author. If none is found, a new group
                // is saved under the given parent. Any failure becomes an IOException with no
                // message or cause.
                try {
                    if (importBean.useExisting()) {
                        // don't check for duplicates
                        groupDTO = questionGroupService.getGroup(importBean.getGroupid());
                    }else if(importBean.useTopic() && importBean.getParentGroupId() != null){
                        groupDTO = questionGroupService.getGroupByNameAndParent(getTopicDescription().trim(),importBean.getParentGroupId(),importBean.getAuthor().getId());
                    } else if (groupDTO == null) {
                        groupDTO = questionGroupService.getGroupByName(this.getTopicDescription().trim(), importBean.getAuthor());
                    }

                    if (groupDTO == null) {
                        groupDTO = new QuestionGroupDTO();
                        groupDTO.setName(this.getTopicDescription().trim());
                        groupDTO.setCreator(importBean.getAuthor());
                        groupDTO.setCreated(new Date());

                        // Make sure parent has enough information to insert
                        // properly into the DB
                        groupDTO.setParentId(importBean.getParentGroupId());

                        questionGroupService.saveGroup(groupDTO);
                    }
                }
                catch (Exception e) {
                    throw new IOException();
                }
            }
        }

        // savingQuestionIndex counts every slot, null ones included, for the parent's error
        // reporting. index counts only the questions that are written, so field numbers stay
        // contiguous and start at 1. For example, the slots [q, null, q] produce prefix1.* and
        // prefix2.*.
        int savingQuestionIndex = 0;        //Number of the current question being saved (for error messages)
        int index = 0;
        for (Iterator<Question> it = questions.iterator(); it.hasNext();) {
        	Question qu = it.next();
            parent.setSavingQuestionInTopicIndex(++savingQuestionIndex);
            parent.incrementSavingQuestionIndex();
            if (qu == null) {
                // Null slots are removed through the iterator, which compacts the list during the
                // save without a ConcurrentModificationException.
                it.remove();
                continue;
            }

            // An incomplete question is only reported on Server.err and is still saved.
            if (!qu.isQuestionOK()) {
                try {
                    boolean isComplete = qu.isComplete() && qu.isComplete(qu.getVersion());
                    if (!isComplete) {
                        Server.err.println("Errors in Question Bank \"" + parent.getTestbankName() + "\": " + qu.getIncompleteMsg());
                    }
                }
                catch (Exception e) {
                	Server.err.println("Errors in Question Bank \"" + parent.getTestbankName() + "\": " + qu.getIncompleteMsg());
             }
            }

            // The uid is refreshed from the database record with the question's dbId before
            // writing. A service failure is printed, and writing continues with the uid the
            // question already holds.
            if (saveToFile) {
                // get uid and save in question object
                IQuestionServiceProvider service = ServiceFactory.questionService();
                try {
                    QuestionDTO dto = service.getQuestion(qu.getDbId());
                    service.updateUid(dto);
                    qu.setUid(dto.getUid());
                }
                catch (ServiceProviderException spe) {
                    spe.printStackTrace();
                }

                Properties fields = new Fields(qu);
                Enumeration tags = fields.keys();
                while (tags.hasMoreElements()) {
                    String key = (String) tags.nextElement();
                    String value = fields.getProperty(key);
                    // Each property of the question becomes one field named prefix + number + "."
                    // + key, in the key order of the Properties table.
                    out.write(prefix + (index+1) + "." + key, value);
                }
                index++;
                outStream.print("\r\n");
                outStream.flush();
            } else {
                Properties fields = new Fields(qu);
                try {
                    // The returned DTO's id and uid are copied back onto the question, and the
                    // question is linked to the group chosen above unless noGroup is set. A
                    // failure stops the save, and the questions after it are not stored.
                    QuestionDTO quDTO = Question.saveToDB(-1L, fields, importBean);
                    qu.setDbId(quDTO.getId());
                    qu.setUid(quDTO.getUid());
                    if (!importBean.noGroup()) {
                        questionGroupMapService.addQuestionToGroup(quDTO, groupDTO);
                    }
                }
                catch (Exception e) {
                    throw new IOException();
                }
            }
        }
    }
    
    public int size() {
        return questions.size();
    }

    /**
     * setSize pads the list with nulls or truncates it. Null padding makes isComplete false until
     * set fills the slot, and saveTo drops any slot that is still null.
     */
    void setSize(int newSize) {
        questions.setSize(newSize);
    }

    void trimToSize() {
        questions.trimToSize();
    }

    /**
     * Unlike add, set leaves the parent's question count unchanged.
     */
    public void set(int index, Question question) {
        questions.set(index, question);
        question.setEnvironment(parent.getEnv());
    }

    public void add(Question question) {
        questions.add(question);
        question.setEnvironment(parent.getEnv());
        parent.incrementQuestionCount(+1);
    }

    public Question remove(int index) {
        parent.incrementQuestionCount(-1);
        return questions.remove(index);
    }

    /**
     * The copy gets its own list but shares the same Question objects and the same parent.
     */
    @Override
    protected Object clone() {
        try {
            Topic copy = (Topic) super.clone();
            copy.questions = (Vector<Question>) questions.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
