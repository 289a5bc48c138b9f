/*
 * A named, weighted pool of question references from which getSelect() questions are picked, plus
 * the id of the stored group it came from. AssignmentContent builds, clones and converts these to
 * and from stored and property form.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.Question;

import java.util.ArrayList;

public class QuestionGroup {
  private ArrayList<QuestionRef> questions = new ArrayList<QuestionRef>();

  /**
   * Defaults: pick one question, weighting 1, empty name.
   */
  private int select = 1;
  private int weighting = 1;
  private String name = "";
  /**
   * 0 until AssignmentContent writes back the id of the saved group.
   */
  private long dbId = 0;

  public QuestionGroup() {}

  public QuestionGroup(long dbId, String name, int select, int weighting) {
    setDbId(dbId);
    setName(name);
    setSelect(select);
    setWeighting(weighting);
  }

  public QuestionGroup(String group_name, int select, int weight) {
    setName(group_name);
    setSelect(select);
    setWeighting(weight);
  }

  /**
   * Copies the group's settings and clones each reference, so the copy and the original share no
   * QuestionRef objects.
   */
  public QuestionGroup cloneGroup() {
    QuestionGroup q = new QuestionGroup();
    q.setDbId(dbId);
    q.setName(new String(name));
    q.setSelect(select);
    q.setWeighting(weighting);

    for (QuestionRef ref : questions) {
      q.add(ref.cloneRef());
    }

    return q;
  }

  protected void refresh() {
    synchronized (questions) {
      for (QuestionRef q : questions) {
        q.refresh();
      }
    }
  }

  public int getWeighting() {
    return weighting;
  }

  public void setWeighting(int weighting) {
    this.weighting = weighting;
  }

  public int getSelect() {
    return select;
  }

  public void setSelect(int select) {
    this.select = select;
  }

  public void add(QuestionRef q) {
    questions.add(q);
  }

  public void add(int i, QuestionRef q) {
    questions.add(i, q);
  }

  public QuestionRef get(int i) {
    // An out-of-range index returns a new reference to the "Broken" question instead of throwing;
    // that reference is not added to the group.
    if ((i < 0) || (i >= questions.size())) {
      return new QuestionRef(Question.getQuestion("Broken"));
    } else {
      return questions.get(i);
    }
  }

  public int size() {
    return questions.size();
  }

  public void remove(int i) {
    questions.remove(i);
  }

  /**
   * An empty group gives null. A single question gives that question's own description for topic 1
   * with qu_desc as its default. Several questions give the name, or qu_desc when the name is
   * empty. A failure to load the first question gives the broken-question message.
   */
  public String getDescription(String qu_desc) {
    if (size() == 0) {
      return null;
    }

    QuestionRef qr = questions.get(0);
    long qunum = qr.getQuestionNumber();
    try {
      Question qu = Question.getQuestion(qunum);
      if (size() == 1) {
        return qu.getDescription(1, qu_desc);
      } else if (getName() == null || "".equals(getName())) {
        return qu_desc;
      } else {
        return getName();
      }
    } catch (Exception e) {
      return MessageUtils.getMessage("QuestionGroup.Error.BrokenQuestion");
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // null is stored as "", so getName never returns null.
    this.name = (name == null) ? "" : name;
  }

  public ArrayList<QuestionRef> getQuestions() {
    return questions;
  }

  /**
   * Returns true if this QuestionGroup contains the argument question id, and false
   * otherwise.
   *
   * @param id a question id
   * @return true | false
   */
  public boolean hasQuestion(long id) {
    for (QuestionRef q : questions) {
      if (q.getQuestionNumber() == id) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds all the questions in this ArrayList to this QuestionGroup's list of questions.
   *
   * @param questionRefs an array of QuestionRefs
   */
  public void addAll(ArrayList<QuestionRef> questionRefs) {
    questions.addAll(questionRefs);
  }

  public long getDbId() {
    return dbId;
  }

  public void setDbId(long dbId) {
    this.dbId = dbId;
  }

}
