/*
 * Covers questions, their revisions and question groups against a live database. Each test creates
 * a class and uses its cid as the author or creator id for its questions and groups, so every test
 * works with an owner of its own. The helpers save questions and groups and assert that each got a
 * positive generated id. Groups and questions are linked through the map service and then looked
 * up from both sides. The revision test checks the links between an old question and its
 * replacement. The delete test checks that deletion depends on the creator id.
 */
package com.tallezo.mapleta.persistence.service.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Questions, their revisions and question groups, through the question, question-group and
 * question-group-map services.
 */
public class QuestionServiceTest {

    private final IQuestionServiceProvider questions = ServiceFactory.questionService();
    private final IQuestionGroupServiceProvider groups = ServiceFactory.questionGroupService();
    private final IQuestionGroupMapServiceProvider groupMaps = ServiceFactory.questionGroupMapService();

    @Test
    public void savedQuestionReadsBack() throws Exception {
        // A fresh class id serves as the author id.
        long author = newClassId();
        QuestionDTO q = newQuestion(author);

        QuestionDTO read = questions.getQuestion(q.getId());
        assertEquals(q.getName(), read.getName());
        assertEquals("2+2=?", read.getQuestionText());
        assertEquals(author, read.getAuthorId());
    }

    @Test
    public void newRevisionBecomesTheLatestOfTheOldQuestion() throws Exception {
        long author = newClassId();
        QuestionDTO old = newQuestion(author);
        QuestionDTO revision = newQuestion(author);
        // Gives the revision a uid of its own before it is linked to the old question.
        revision.setUid(UUID.randomUUID().toString());

        // The old question comes first and its new revision second.
        questions.updateRevisions(old, revision);

        // getLatestRevisionById returns a Long, so the primitive id is boxed for the comparison.
        assertEquals(Long.valueOf(revision.getId()), questions.getLatestRevisionById(old.getId()));
        // Looking back from the revision must find exactly the one old question.
        List<QuestionDTO> previous = questions.getPreviousRevisions(revision.getId());
        assertEquals(1, previous.size());
        assertEquals(old.getId(), previous.get(0).getId());
    }

    @Test
    public void questionInAGroupIsFoundBothWays() throws Exception {
        long author = newClassId();
        QuestionDTO q = newQuestion(author);
        QuestionGroupDTO group = newGroup(author);
        groupMaps.addQuestionToGroup(q, group);

        assertEquals(group.getId(), groups.getGroupByName(group.getName(), author).getId());
        // The ids come back as a list of Long, so the single primitive id is boxed into a
        // one-element list.
        assertEquals(Collections.singletonList(q.getId()), questions.getQuestionsIdsByGroup(group.getId()));
        assertEquals(Integer.valueOf(1), groupMaps.countQuestionsInGroup(group.getId()));
        List<QuestionGroupDTO> found = groups.getGroupsByQuestion(q.getId());
        assertEquals(1, found.size());
        assertEquals(group.getId(), found.get(0).getId());
    }

    @Test
    public void groupIsDeletedOnlyByItsCreator() throws Exception {
        long author = newClassId();
        QuestionGroupDTO group = newGroup(author);
        groupMaps.addQuestionToGroup(newQuestion(author), group);

        // A different creator id must leave both the group and its one question link in place.
        groups.deleteGroupById(group.getId(), newClassId());
        assertNotNull(groups.getGroup(group.getId()));
        assertEquals(Integer.valueOf(1), groupMaps.countQuestionsInGroup(group.getId()));

        // With the real creator id the group is removed, and getGroup returns null.
        groups.deleteGroupById(group.getId(), author);
        assertNull(groups.getGroup(group.getId()));
    }

    /**
     * Saves the question and returns the same DTO, now holding its generated id.
     */
    private QuestionDTO newQuestion(long authorId) throws Exception {
        QuestionDTO q = new QuestionDTO();
        q.setName("q-" + UUID.randomUUID());
        q.setMode("Formula");
        q.setQuestionText("2+2=?");
        q.setAuthorId(authorId);
        q.setCreated(new Date());
        q.setLastModified(new Date());
        questions.saveQuestion(q);
        assertTrue(q.getId() > 0);
        return q;
    }

    private QuestionGroupDTO newGroup(long creatorId) throws Exception {
        QuestionGroupDTO group = new QuestionGroupDTO();
        group.setName("group-" + UUID.randomUUID());
        group.setCreatorId(creatorId);
        group.setCreated(new Date());
        groups.saveGroup(group);
        assertTrue(group.getId() > 0);
        return group;
    }

    /**
     * persistClassDTO fills in the cid on the DTO, and the caller uses it as an owner id.
     */
    private static long newClassId() throws Exception {
        ClassDTO cls = new ClassDTO();
        cls.setName("class-" + UUID.randomUUID());
        cls.setCreationDate(new Date());
        ServiceFactory.classesService().persistClassDTO(cls);
        return cls.getCid();
    }
}
