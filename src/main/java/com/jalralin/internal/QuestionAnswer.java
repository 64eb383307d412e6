package com.jalralin.internal;

/**
 * One answer of the questionnaire stored with a speed test result; Index starts at 1.
 */
public class QuestionAnswer {
    public int Index;
    public String Answer = "";

    public QuestionAnswer(int index, String answer) {
        this.Index = index;
        this.Answer = answer;
    }
}
