package com.studio.vault.data.models;

/**
 * One FAQ entry: the question and its answer (the answer may hold HTML markup).
 */
public class FAQSelection {
    private final String question;
    private final String answer;

    public FAQSelection(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
