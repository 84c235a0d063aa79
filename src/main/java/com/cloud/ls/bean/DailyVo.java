/*
 * Holder for the three text parts of a daily report: open questions, tomorrow's work and found
 * questions. It has getters and setters for each.
 */
package com.cloud.ls.bean;

public class DailyVo {
	private String open_question;
	private String tomorrow_work;
	private String found_question;

	/**
	 * Leaves all three fields null until their setters run.
	 */
	public DailyVo() {
	}

	public String getOpen_question() {
		return open_question;
	}

	public void setOpen_question(String open_question) {
		this.open_question = open_question;
	}

	public String getTomorrow_work() {
		return tomorrow_work;
	}

	public void setTomorrow_work(String tomorrow_work) {
		this.tomorrow_work = tomorrow_work;
	}

	public String getFound_question() {
		return found_question;
	}

	public void setFound_question(String found_question) {
		this.found_question = found_question;
	}

}
