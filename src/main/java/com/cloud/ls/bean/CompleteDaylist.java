/*
 * Serializable record of one completed day list: dates, commit and supervision status, review
 * texts and scores, plus its task list and day-list content.
 */
package com.cloud.ls.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CompleteDaylist implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String ID;
	public String EXEC_DATE;
    public String FINISH_TIME;
    public String COMMIT_STATUS;
    public String SUPERVISE_STATUS;
    /**
     * Numeric counterpart of SUPERVISE_STATUS; nothing here keeps the two in step.
     */
    public int SUPERVISE_STATUS_VALUE;
    public String SUPERVISION_NAME;
    public String FOUND_QUESTION;
    public String TOMORROW_WORK;
    public String FINISH_EVALUATION;
    public String OPEN_QUESTION;
    public String RESULT_SCORE;
    public String SELF_SCORE;
    
    public ArrayList<DayListTask> TaskList;
    public DayListContent DayList;

}
