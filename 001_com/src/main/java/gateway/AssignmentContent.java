/*
 * Keeps an assignment's database record together with an ordered, in-memory list of question
 * groups, and moves that content between three forms: stored DTOs, numbered Properties keys, and
 * QuestionGroup/QuestionRef objects. The DTO-only constructor fills the list from the DTO's stored
 * groups. The Properties constructors parse keys such as "0.weighting" and "0.1.testbank.name".
 * saveTo writes that same key layout back out. makePersistent saves the assignment DTO, then
 * deletes its stored groups and maps and rebuilds them from the list, writing each new group id
 * back onto the matching QuestionGroup, all through ServiceFactory transactions.
 */
package gateway;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroup.IAssignmentQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentquestiongroupmap.IAssignmentQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;

import configureTest.CreateModule;
import configureTest.ManageModules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AssignmentContent {
  /**
   * A group's list index is also its stored order and the numeric prefix of its property keys;
   * refresh and loadFromDb synchronize on this list object.
   */
  private ArrayList<QuestionGroup> questions = new ArrayList<QuestionGroup>();
  /**
   * Never null after construction, because setAssignmentDTO replaces null with a fresh
   * AssignmentDTO.
   */
  private AssignmentDTO assignmentDTO;

  public AssignmentContent() {
    setAssignmentDTO(new AssignmentDTO());
  }

  /**
   * Creates an AssignmentContent based on a DTO
   */
  public AssignmentContent(AssignmentDTO assignmentDTO) {
    setAssignmentDTO(assignmentDTO);
    // false reads the DTO's group collection without forcing a reload from the database.
    loadFromDb(false);
  }

  public AssignmentContent(AssignmentDTO assignmentDTO, Properties assignment_p, ClassConf props) {
    setAssignmentDTO(assignmentDTO);
    // Name, uid and groups come from the properties, and questions are resolved through the
    // class's testbanks; no database call is made.
    loadFrom(assignment_p, props);
  }

  public AssignmentContent(AssignmentDTO assignmentDTO, Properties assignment_p, ClassConf props,
                           Map<String, ManageModules.BankDef> questionMap) {
    setAssignmentDTO(assignmentDTO);
    // Same as the three-argument form, except that questions resolve through questionMap and an
    // existing assignment id is looked up by uid within the class.
    loadFrom(assignment_p, props, questionMap);
  }

  /**
   * Each group moves its references to the latest revision id reported by the question service;
   * the list lock is held for the whole pass.
   */
  public void refresh() {
    synchronized (questions) {
      for (QuestionGroup group : questions) {
        group.refresh();
      }
    }
  }

  public void addQuestionGroup(int position, QuestionGroup group) {
    questions.add(position, group);
  }

  public void addQuestionGroup(QuestionGroup group) {
    questions.add(group);
  }

  /**
   * Maps each group's database id to its list position, e.g. groups with dbIds 40 and 41 give
   * {40→0, 41→1}; groups sharing an id, such as unsaved ones with 0, collapse to one key holding
   * the last position.
   */
  public Map<Long, Integer> getGroupDbIdToIdMapping() {
    int i = 0;
    Map<Long, Integer> groupToIdArray = new HashMap<Long, Integer>();
    for (QuestionGroup group : questions) {
      groupToIdArray.put(group.getDbId(), i++);
    }
    return groupToIdArray;
  }

  /**
   * Clones this AssignmentContent and returns a new copy of it.
   * @param makeTransient whether the copy is as a transient(detached) dto or not
   *
   * @return the clone
   */
  public AssignmentContent clone(boolean makeTransient) {
    AssignmentContent ac = new AssignmentContent();
    return cloneTo(ac, makeTransient);
  }

  /**
   * Clones this AssignmentContent to the passed-in assignmentContent.
   * @param assignmentContentTo the assignment content expected to copy to
   * @param makeTransient whether the copy is as a transient(detached) dto or not
   * @return the clone
   */
  public AssignmentContent cloneTo(AssignmentContent assignmentContentTo, boolean makeTransient) {
    assignmentContentTo.getAssignmentDTO().copyFrom(getAssignmentDTO(), makeTransient);
    // Cleared first so the target ends with exactly this object's groups instead of appending to
    // its own.
    assignmentContentTo.questions.clear();
    for (QuestionGroup group : questions) {
      // cloneGroup copies every reference, so editing the clone's groups leaves this object's
      // groups unchanged.
      assignmentContentTo.addQuestionGroup(group.cloneGroup());
    }
    return assignmentContentTo;
  }

  /**
   * On any failure the transaction is rolled back and the cause rethrown wrapped in a plain
   * Exception; the in-memory list is cleared only after both service deletes succeed.
   */
  public void delete() throws Exception {
    ServiceFactory.beginTransaction();
    try {
      deleteAssignmentQuestionGroups();
      ServiceFactory.assignmentService().delete(getAssignmentDTO());
      questions.clear();
    } catch (Exception e) {
      ServiceFactory.rollbackTransaction();
      throw new Exception(e);
    }
    ServiceFactory.commitTransaction();
  }

  /**
   * Delete all related AssignmentQuestionGroupDTOs and their related AssignmentQuestionGroupMapDTOs.
   */
  private void deleteAssignmentQuestionGroups() throws Exception {
    // Walks the group DTOs attached to the assignment DTO, not the in-memory list, so groups added
    // since the last load or save are not touched here.
    IAssignmentQuestionGroupServiceProvider aqgSP = ServiceFactory.assignmentQuestionGroupService();
    IAssignmentQuestionGroupMapServiceProvider aqgmSP = ServiceFactory.assignmentQuestionGroupMapService();
    ServiceFactory.beginTransaction();
    try {
      for (AssignmentQuestionGroupDTO group : getAssignmentDTO().getAssignmentQuestionGroups()) {
        // delete the group's AssignmentQuestionGroupMapDTOs before the group itself
        aqgmSP.delete(group.getQuestionGroupMaps());
        aqgSP.delete(group);
      }
    } catch (Exception e) {
      ServiceFactory.rollbackTransaction();
      throw new Exception(e);
    }
    ServiceFactory.commitTransaction();
  }

  /**
   * Return whether some student in the class of the provided primary key id has this assignment in gradebook
   */
  public boolean isInClassGradebook(Long classId) {
    boolean result = true; // assume it is in the gradebook if the lookup fails
    try {
      result = ServiceFactory.testRecordService().existByClassAssignment(classId, getAssignmentDTO().getId());
    } catch (ServiceProviderException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns whether any gradebook holds a record of this assignment.
   */
  public boolean isInGradebook() {
    boolean result = true; // assume it is in the gradebook if the lookup fails
    try {
      result = ServiceFactory.testRecordService().existByAssignment(getAssignmentDTO().getId());
    } catch (ServiceProviderException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Maps a database AssignmentQuestionGroupDTO to an "in memory" QuestionGroup.
   *
   * @param aqgDTO an AssignmentQuestionGroupDTO
   * @param forceRefresh specify whether to reload the DTO from the database
   * @return the equivalent QuestionGroup
   */
  private QuestionGroup dtoToGroup(AssignmentQuestionGroupDTO aqgDTO, boolean forceRefresh) {
    QuestionGroup qg = null;
    // The DTO's questionsToPick becomes the group's select count, and its id becomes the group's
    // dbId.
    qg = new QuestionGroup(aqgDTO.getId(), aqgDTO.getName(), aqgDTO.getQuestionsToPick(), aqgDTO.getWeighting());
    for (AssignmentQuestionGroupMapDTO aqgmDTO : aqgDTO.getQuestionGroupMaps(forceRefresh)) {
      QuestionRef qr = new QuestionRef(aqgmDTO.getQuestionDTO(), aqgmDTO.getAnnotation(), aqgmDTO.getAnnotationPosition());
      qg.add(qr);
    }
    return qg;
  }

  public AssignmentDTO getAssignmentDTO() {
    return assignmentDTO;
  }

  public long getId() {
    return assignmentDTO.getId();
  }

  public Date getLastModified() {
    return assignmentDTO.getLastModified();
  }

  /**
   * Returns the name of this assignment.
   *
   * @return the assignment name
   */
  public String getName() {
    return assignmentDTO.getName();
  }

  public QuestionGroup getQuestionGroup(int i) {
    // An index past the end gives null, while a negative index throws from ArrayList.get.
    return i < questions.size() ? questions.get(i) : null;
  }

  public ArrayList<QuestionGroup> getQuestions() {
    // Returns the live list, so changes a caller makes to it change this object.
    return questions;
  }

  /**
   * Converts this AssignmentContent's QuestionGroups to a List of AssignmentQuestionGroupDTOs
   *
   * @return a List of AssignmentQuestionGroupDTOs
   */
  private List<AssignmentQuestionGroupDTO> groupsToDTOs() {
    List<AssignmentQuestionGroupDTO> dtos = new ArrayList<AssignmentQuestionGroupDTO>();
    for (int i = 0; i < size(); i++) {
      AssignmentQuestionGroupDTO dto = groupToDTO(i);
      // groupToDTO yields null only for an index past size(), which the loop bound rules out.
      if (dto != null) {
        dtos.add(dto);
      }
    }
    return dtos;
  }

  /**
   * Creates a new AssignmentQuestionGroupDTO based on the content of a QuestionGroup.
   *
   * @param i the index of the QuestionGroup to convert
   * @return the converted AssignmentQuestionGroupDTO
   */
  private AssignmentQuestionGroupDTO groupToDTO(int i) {
    AssignmentQuestionGroupDTO aqgDTO = null;
    if (i < size()) {
      QuestionGroup qg = getQuestionGroup(i);
      // The fallback name is one-based, e.g. index 0 gives "Question Group #1". getDescription
      // uses it only for a multi-question group with an empty name, and returns null for an empty
      // group. The last argument stores the list index as the group's order.
      aqgDTO = new AssignmentQuestionGroupDTO(
              getAssignmentDTO(),
              qg.getDescription("Question Group #" + (i + 1)),
              qg.getSelect(), qg.getWeighting(), i);
      List<AssignmentQuestionGroupMapDTO> assignmentQuestionGroupMapDTOList = new
              ArrayList<AssignmentQuestionGroupMapDTO>();
      for (int index = 0; index < qg.getQuestions().size(); index++) {
        QuestionRef qr = qg.getQuestions().get(index);
        // Each map stores the question id and its position within the group, which keeps the
        // question order.
        AssignmentQuestionGroupMapDTO dto = new AssignmentQuestionGroupMapDTO(aqgDTO, qr.getQuestionNumber(), index);
        dto.setAnnotation(qr.getAnnotation());
        dto.setAnnotationPosition(qr.getAnnotationPosition());
        assignmentQuestionGroupMapDTOList.add(dto);
      }
      aqgDTO.setQuestionGroupMaps(assignmentQuestionGroupMapDTOList);
    }
    return aqgDTO;
  }

  public boolean hasQuestion(long id) {
    for (QuestionGroup q : questions) {
      if (q.hasQuestion(id)) {
        return true;
      }
    }
    return false;
  }

  private AssignmentContent loadFrom(Properties assignment_p, ClassConf props) {
    assignmentDTO.setName(assignment_p.getProperty("name"));
    assignmentDTO.setLastModified(new Date());

    assignmentDTO.setUid(assignment_p.getProperty("uid"));

    assignmentDTO.setClassDTO(props.getClassDTO());

    String data;
    String qgprefix;
    int n = 0;
    // Group numbers must run on from 0; the first missing "n.weighting" key ends parsing, so
    // groups after a gap are ignored.
    while ((data = assignment_p.getProperty(n + ".weighting")) != null) {
      String group_name = assignment_p.getProperty(n + ".name");
      int weight = Integer.parseInt(data);
      // This parse sits outside the inner try, so a missing or non-numeric select or weighting
      // throws NumberFormatException and aborts the whole load.
      int select = Integer.parseInt(assignment_p.getProperty(n + ".select"));

      QuestionGroup qgp = new QuestionGroup(group_name, select, weight);
      int i = 0;
      // Questions within a group are likewise read from index 0 until the first missing
      // "n.i.testbank.name" key.
      while ((data = assignment_p.getProperty(n + "." + i + ".testbank.name")) != null) {
        // A bad entry, such as an unparseable topic or an index out of range, is printed and
        // skipped, and i still advances.
        try {
          qgprefix = n + "." + i;
          int topic = Integer.parseInt(assignment_p.getProperty(qgprefix + ".topic"));
          int question = Integer.parseInt(assignment_p.getProperty(qgprefix + ".question"));
          Testbank tb = props.getTestbank(data);
          if (tb != null) {
            QuestionRef qr = new QuestionRef(tb.getTest().getTopics().get(topic).question(question));
            String annotation = assignment_p.getProperty(qgprefix + ".annotation");
            if (annotation != null) {
              // With no position key, the annotation is placed at 0, which is
              // QuestionRef.PUT_ANNOTATION_ABOVE.
              int pos = Integer.parseInt(assignment_p.getProperty(qgprefix + ".annotation.position", "0"));
              qr.setAnnotation(annotation, pos);
            }
            qgp.add(qr);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        i++;
      }
      // Groups that resolved no questions are dropped, so later groups move up; keys for groups 0,
      // 1 and 2 with group 1 empty give list positions 0 and 1.
      if (qgp.size() > 0) {
        addQuestionGroup(qgp);
      }
      n++;
    }
    return this;
  }

  private AssignmentContent loadFrom(Properties assignment_p, ClassConf props, Map<String, ManageModules.BankDef> questionMap) {
    assignmentDTO.setName(assignment_p.getProperty("name"));
    assignmentDTO.setLastModified(new Date());

    assignmentDTO.setUid(assignment_p.getProperty("uid"));

    // Stays 0 when the lookup fails or finds nothing; only a positive id is copied onto the DTO.
    long assignmentId = 0;
    try {
      assignmentId = ServiceFactory.assignmentService().getAssignmentIdByUidInClass(assignmentDTO, props.getClassId());
    } catch (ServiceProviderException e) {
      e.printStackTrace();
    }
    if (assignmentId > 0) assignmentDTO.setId(assignmentId);

    assignmentDTO.setClassDTO(props.getClassDTO());

    String data;
    String qgprefix;
    int n = 0;
    while ((data = assignment_p.getProperty(n + ".weighting")) != null) {
      String group_name = assignment_p.getProperty(n + ".name");
      int weight = Integer.parseInt(data);
      int select = Integer.parseInt(assignment_p.getProperty(n + ".select"));

      QuestionGroup qgp = new QuestionGroup(group_name, select, weight);
      int i = 0;
      while ((data = assignment_p.getProperty(n + "." + i + ".testbank.name")) != null) {
        try {
          qgprefix = n + "." + i;
          int topic = Integer.parseInt(assignment_p.getProperty(qgprefix + ".topic"));
          int question = Integer.parseInt(assignment_p.getProperty(qgprefix + ".question"));
          ManageModules.BankDef tb = questionMap.get(data);
          if (tb != null) {
            // BankDef maps the topic and question indexes straight to a question id, so this
            // reference starts with no latest revision.
            QuestionRef qr = new QuestionRef(tb.getTopic(topic).getQuestion(question).longValue());
            String annotation = assignment_p.getProperty(qgprefix + ".annotation");
            if (annotation != null) {
              int pos = Integer.parseInt(assignment_p.getProperty(qgprefix + ".annotation.position", "0"));
              qr.setAnnotation(annotation, pos);
            }
            qgp.add(qr);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        i++;
      }
      if (qgp.size() > 0) {
        addQuestionGroup(qgp);
      }
      n++;
    }
    return this;
  }

  /**
   * Rebuilds the list with one group per stored group DTO, in the order the DTO collection yields
   * them, under the list lock.
   */
  private void loadFromDb(boolean forceRefresh) {
    synchronized (questions) {
      questions.clear();
      Collection<AssignmentQuestionGroupDTO> dtos = getAssignmentDTO().getAssignmentQuestionGroups(forceRefresh);
      for (AssignmentQuestionGroupDTO dto : dtos) {
        addQuestionGroup(dtoToGroup(dto, forceRefresh));
      }
    }
  }

  /**
   * Saves this object's assignmentDTO and its question groups to the database in one transaction.
   */
  public void makePersistent() throws Exception {
    ServiceFactory.beginTransaction();
    try {
      // Stamped before the save, so the stored record carries the time of this save.
      getAssignmentDTO().setLastModified(new Date());

      ServiceFactory.assignmentService().save(getAssignmentDTO());
      // Runs after the assignment save, so the group DTOs built there point at the assignment DTO
      // that was just saved.
      persistAssignmentQuestionGroups();
    } catch (Exception e) {
      ServiceFactory.rollbackTransaction();
      throw new Exception(e);
    }
    ServiceFactory.commitTransaction();
  }

  /**
   * Persists all the assignment question groups contained herein.
   */
  private void persistAssignmentQuestionGroups() throws Exception {
    ServiceFactory.beginTransaction();
    try {
      // Stored groups are deleted and every group is saved again, rather than updated in place.
      deleteAssignmentQuestionGroups();

      IAssignmentQuestionGroupServiceProvider aqgSP = ServiceFactory.assignmentQuestionGroupService();
      IAssignmentQuestionGroupMapServiceProvider aqgmSP = ServiceFactory.assignmentQuestionGroupMapService();
      // Save all new AssignmentQuestionGroupDTO and their AssignmentQuestionGroupMapDTOs.
      List<AssignmentQuestionGroupDTO> list = groupsToDTOs();
      // Attaching the new list lets a later deleteAssignmentQuestionGroups find exactly these
      // groups.
      assignmentDTO.setAssignmentQuestionGroups(list);
      for (int index = 0; index < list.size(); index++) {
        AssignmentQuestionGroupDTO aqgDTO = list.get(index);
        aqgSP.save(aqgDTO);
        // Index alignment holds because groupsToDTOs made one DTO per group, in list order; the
        // stored id then feeds getGroupDbIdToIdMapping.
        getQuestionGroup(index).setDbId(aqgDTO.getId());
        // Maps are saved after their group, so each one refers to a group that is already stored.
        aqgmSP.save(aqgDTO.getQuestionGroupMaps());
      }
    } catch (Exception e) {
      ServiceFactory.rollbackTransaction();
      throw new Exception(e);
    }
    ServiceFactory.commitTransaction();
  }

  public QuestionGroup removeQuestionGroup(int index) {
    return questions.remove(index);
  }

  /**
   * Writes the key layout that loadFrom reads. A failed uid update is printed and ignored, and the
   * properties are still written.
   */
  public void saveTo(Properties assignment_p, Map<Long, CreateModule.QuestionMapEntry> questionMap) throws ClassConf.AssignmentSaveException {
    try {
      ServiceFactory.assignmentService().updateUid(getAssignmentDTO());
    } catch (ServiceProviderException e) {
      e.printStackTrace();
    }
    Assignment.putIfNotNull(assignment_p, "uid", getUid());
    for (int i = 0; i < size(); i++) {
      QuestionGroup qgp = getQuestionGroup(i);
      assignment_p.put(i + ".weighting", qgp.getWeighting() + "");
      assignment_p.put(i + ".select", qgp.getSelect() + "");

      // An empty name writes no key; on reload the null name becomes "" through
      // QuestionGroup.setName.
      if (!"".equals(qgp.getName())) {
        assignment_p.put(i + ".name", qgp.getName());
      }

      for (int j = 0; j < qgp.size(); j++) {
        QuestionRef qr = qgp.get(j);
        // A question missing from questionMap is skipped while j still advances, which leaves a
        // gap in the "i.j" keys. loadFrom stops reading that group at the gap, e.g. a missing
        // entry at j=1 drops j=2 and later on reload.
        CreateModule.QuestionMapEntry qme = questionMap.get(qr.getQuestionNumber());
        if (qme != null) {
          String prefix = i + "." + j;
          Assignment.putIfNotNull(assignment_p, prefix + ".testbank.name", qme.getBankName());
          assignment_p.put(prefix + ".topic", qme.getTopicindex() + "");
          assignment_p.put(prefix + ".question", qme.getQuestionIndex() + "");
          // Annotation keys are written only when an annotation exists; its position travels with
          // it.
          if (qr.getAnnotation() != null) {
            assignment_p.put(prefix + ".annotation", qr.getAnnotation());
            assignment_p.put(prefix + ".annotation.position", qr.getAnnotationPosition() + "");
          }
        }
      }
    }
  }

  public void setAssignmentDTO(AssignmentDTO assignmentDTO) {
    this.assignmentDTO = (assignmentDTO == null) ? new AssignmentDTO() : assignmentDTO;
  }

  public void setLastModified(Date lastModified) {
    assignmentDTO.setLastModified(lastModified);
  }

  public void setName(String name) {
    assignmentDTO.setName(name);
  }

  public void setQuestionGroup(int i, QuestionGroup group) {
    questions.set(i, group);
  }

  public int size() {
    return this.questions.size();
  }

  public String getUid() {
    return assignmentDTO.getUid();
  }

  public void setUid(String uid) {
    assignmentDTO.setUid(uid);
  }
}
