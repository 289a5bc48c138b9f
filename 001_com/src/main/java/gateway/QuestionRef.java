/*
 * Points at one question by its database id, and keeps the latest revision id when known plus an
 * optional annotation with a placement code. The Question is loaded on demand and falls back to
 * the "Broken" question. Equality and hashing use the question id only.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import gateway.question.BrokenQuestion;
import gateway.question.Question;

public class QuestionRef {
  /**
   * Placement codes stored in annotationPos; 0 is also the default when none is given.
   */
  public static final int PUT_ANNOTATION_ABOVE = 0;
  public static final int PUT_ANNOTATION_BELOW = 1;
  public static final int PUT_ANNOTATION_HEAD = 2;
  public static final int PUT_ANNOTATION_FOOT = 3;

  private static final int DEFAULT_TOPIC_NUMBER = 0;

  private long question;
  private String annotation;
  private int annotationPos;
  /**
   * null when built from a bare id, in which case getLatestRevision falls back to the question id.
   */
  private Long latestRevision;

  public QuestionRef(long id) {
    question = id;
    latestRevision = null;
  }

  public QuestionRef(Question q) {
    question = q.getDbId();
    latestRevision = q.getLatestRevisionId();
  }

  public QuestionRef(Question q, String annotation, int pos) {
    question = q.getDbId();
    latestRevision = q.getLatestRevisionId();
    setAnnotation(annotation, pos);
  }

  public QuestionRef(QuestionDTO questionDTO, String annotation, int annotationPosition) {
    question = questionDTO.getId();
    latestRevision = questionDTO.getLatestRevisionId();
    setAnnotation(annotation, annotationPosition);
  }

  /**
   * Copies the id and revision but not the annotation, unlike cloneRef.
   */
  QuestionRef(QuestionRef qr) {
    this.question = qr.question;
    this.latestRevision = qr.latestRevision;
  }

  public QuestionRef cloneRef() {
    // Keeps the id, the annotation and latestRevision.
    QuestionRef qr = new QuestionRef(question);
    qr.latestRevision = latestRevision;
    qr.setAnnotation(annotation, annotationPos);
    return qr;
  }

  /**
   * Two references are equal exactly when they hold the same question id; annotation and revision
   * are ignored.
   */
  public boolean equals(Object object) {
    if (object instanceof QuestionRef) {
      QuestionRef copy = (QuestionRef) object;
      if (this.question == copy.question) return true;
    } else {
      return false;
    }
    return false;
  }

  public int hashCode() {
    // Folds the 64-bit id into 32 bits the way Long.hashCode does, which keeps it consistent with
    // equals.
    return (int) (question ^ (question >>> 32));
  }

  /**
   * Replaces both the question id and the latest revision with the id the service returns, so the
   * reference then points at that revision itself; if the service fails, both stay unchanged.
   */
  protected void refresh() {
    synchronized(this) {
      try {
        Long id = ServiceFactory.questionService().getLatestRevisionById(question);
        question = latestRevision = id;
      } catch (ServiceProviderException e) {
        e.printStackTrace();
      }
    }
  }

  public String getAnnotation() {
    return annotation;
  }

  public int getAnnotationPosition() {
    return annotationPos;
  }

  public String getDescription() {
    Question q = getQuestion();
    StringBuffer sb = new StringBuffer();
    // A broken question gets a warning label instead of "Qu. <id>" as its default description
    // text.
    if (q instanceof BrokenQuestion) {
      sb.append("</a><i>").append(MessageUtils.getMessage("QuestionRef.Warning.BrokenQuestion")).append("</i>");
    } else {
      sb.append("Qu. ").append(question);
    }
    return q.getDescription(DEFAULT_TOPIC_NUMBER, sb.toString());
  }

  /**
   * First tries the stored id, then the "Broken" placeholder; only if both fail is a
   * UserFriendlyException built from message keys and the id thrown.
   */
  public Question getQuestion() {
    try {
      return Question.getQuestion(question);
    } catch (Exception e) {
      try {
        return Question.getQuestion("Broken");
      } catch (Exception e1) {
        String m = MessageUtils.getMessage("QuestionRef.Error.UnableToLoadQuestion") +
                "<p>" +
                "The question came from the question bank \"" +
                MessageUtils.getMessage("QuestionRef.Error.MustResolveQuestionError") + "<p>" +
                MessageUtils.getMessage("QuestionRef.Error.SeekHelpOnQuestionError", new Object[] {question});
        throw new UserFriendlyException(m);
      }
    }
  }

  public long getQuestionNumber() {
    return question;
  }

  public long getLatestRevision() {
    // With no known revision the id is returned, e.g. a reference built from id 57 gives 57.
    return latestRevision == null ? question : latestRevision.longValue();
  }

  public int getTopicNumber() {
    // topic numbers are not tracked; always the default
    return DEFAULT_TOPIC_NUMBER;
  }

  public boolean isValid() {
    Question q = getQuestion();
    return !(q instanceof BrokenQuestion);
  }

  public void setAnnotation(String x, int pos) {
    // A blank or whitespace-only text clears the annotation and keeps the previous position;
    // otherwise both the text and the position are stored.
    if (x == null || x.trim().length() == 0) {
      annotation = null;
    } else {
      annotation = x;
      annotationPos = pos;
    }
  }

  public String toString() {
    return getDescription();
  }
}
