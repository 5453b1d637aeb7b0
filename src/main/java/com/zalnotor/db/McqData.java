package com.zalnotor.db;

/**
 * One quiz question as DatabaseAccessor builds it: the question, the right answer, three wrong
 * answers, the English serial that the study-plan button uses and whether that English word is
 * already in the study plan.
 */
public class McqData {
	/**
	 * All fields are public and set directly; any string may stay null, and inStudyPlan is false
	 * until set.
	 */
	public String question;
	public String answer;
	public String wrongAnswer1;
	public String wrongAnswer2;
	public String wrongAnswer3;
	public String serial;
	public boolean inStudyPlan;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getWrongAnswer1() {
		return wrongAnswer1;
	}

	public String getWrongAnswer2() {
		return wrongAnswer2;
	}

	public String getWrongAnswer3() {
		return wrongAnswer3;
	}

	public String getSerial() {
		return serial;
	}

	public boolean isInStudyPlan() {
		return inStudyPlan;
	}
}
