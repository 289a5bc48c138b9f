package com.tallezo.mapleta.utilities.question;

/**
 * A question of the question bank. QuestionDTO is the stored form; nothing reaches a question
 * through this type yet, so it declares no members.
 */
public interface IQuestion {
}
