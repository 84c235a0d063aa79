/*
 * Holds one row of a work plan's key-target list in two independent sets of fields. One set uses
 * upper-snake names such as KEY_TARGET_CONTENT and SELF_SCORE, the other uses PascalCase names
 * such as KeyTargetContent and SelfScore, and each set has its own getters and setters. No
 * accessor copies between the sets, so writing SELF_SCORE leaves SelfScore untouched, and a reader
 * must use whichever set the producer filled. ID, KeyTargetID and Status have no upper-snake
 * twins. Values are stored as given, without validation; unset ints read 0 and unset Strings read
 * null.
 */
package com.cloud.ls.bean.workplan;

import java.io.Serializable;

public class WorkPlanListItem implements Serializable {

    /**
     * Java serialization compares this value when reading stored instances, so changing it makes
     * those earlier forms fail to load.
     */
    private static final long serialVersionUID = -5414379830512899034L;
 /**
     * return KEY_TARGET_CONTENT
     */
    private String KEY_TARGET_CONTENT;
    /**
     * return TARGET_SPECIFFICATION
     */
    private String TARGET_SPECIFFICATION;
    /**
     * return DIFFICULTY_STRATEGY
     */
    private String DIFFICULTY_STRATEGY;
    /**
     * return SELF_EVALUATION
     */
    private String SELF_EVALUATION;
    /**
     * return SUPERVISION_EVALUATION
     */
    private String SUPERVISION_EVALUATION;
    /**
     * return DUTY
     */
    private String DUTY;
    /**
     * return COMPLETION_STATUS
     */
    private String COMPLETION_STATUS;
    /**
     * return SELF_SCORE
     */
    private int SELF_SCORE;
    /**
     * return EVALUATOR_SCORE
     */
    private int EVALUATOR_SCORE;
    /**
     * return ID
     */
    private String ID;
    /**
     * return KeyTargetID
     */
    private String KeyTargetID;
    /**
     * return Status
     */
    private int Status;
    /**
     * return KeyTargetContent
     */
    private String KeyTargetContent;
    /**
     * return TargetSpeciffication
     */
    private String TargetSpeciffication;
    /**
     * return DifficultyStrategy
     */
    private String DifficultyStrategy;
    /**
     * return SelfEvaluation
     */
    private String SelfEvaluation;
    /**
     * return SupervisionEvaluation
     */
    private String SupervisionEvaluation;
    /**
     * return Duty
     */
    private String Duty;
    /**
     * return CompletionStatus
     */
    private String CompletionStatus;
    /**
     * return SelfScore
     */
    private int SelfScore;
    /**
     * return EvaluatorScore
     */
    private int EvaluatorScore;

    /**
     * The upper-snake setters use this because each parameter has exactly its field's name; the
     * setters from setKeyTargetID on assign bare, since their parameters differ from the fields in
     * case.
     */
    public String getKEY_TARGET_CONTENT() {
        return KEY_TARGET_CONTENT;
    }

    public void setKEY_TARGET_CONTENT(String KEY_TARGET_CONTENT) {
        this.KEY_TARGET_CONTENT = KEY_TARGET_CONTENT;
    }

    public String getTARGET_SPECIFFICATION() {
        return TARGET_SPECIFFICATION;
    }

    public void setTARGET_SPECIFFICATION(String TARGET_SPECIFFICATION) {
        this.TARGET_SPECIFFICATION = TARGET_SPECIFFICATION;
    }

    public String getDIFFICULTY_STRATEGY() {
        return DIFFICULTY_STRATEGY;
    }

    public void setDIFFICULTY_STRATEGY(String DIFFICULTY_STRATEGY) {
        this.DIFFICULTY_STRATEGY = DIFFICULTY_STRATEGY;
    }

    public String getSELF_EVALUATION() {
        return SELF_EVALUATION;
    }

    public void setSELF_EVALUATION(String SELF_EVALUATION) {
        this.SELF_EVALUATION = SELF_EVALUATION;
    }

    public String getSUPERVISION_EVALUATION() {
        return SUPERVISION_EVALUATION;
    }

    public void setSUPERVISION_EVALUATION(String SUPERVISION_EVALUATION) {
        this.SUPERVISION_EVALUATION = SUPERVISION_EVALUATION;
    }

    public String getDUTY() {
        return DUTY;
    }

    public void setDUTY(String DUTY) {
        this.DUTY = DUTY;
    }

    public String getCOMPLETION_STATUS() {
        return COMPLETION_STATUS;
    }

    public void setCOMPLETION_STATUS(String COMPLETION_STATUS) {
        this.COMPLETION_STATUS = COMPLETION_STATUS;
    }

    /**
     * Scores are primitive ints, so an unscored row reports 0, which cannot be told apart from a
     * real score of zero; EVALUATOR_SCORE, SelfScore and EvaluatorScore behave the same way.
     */
    public int getSELF_SCORE() {
        return SELF_SCORE;
    }

    public void setSELF_SCORE(int SELF_SCORE) {
        this.SELF_SCORE = SELF_SCORE;
    }

    public int getEVALUATOR_SCORE() {
        return EVALUATOR_SCORE;
    }

    public void setEVALUATOR_SCORE(int EVALUATOR_SCORE) {
        this.EVALUATOR_SCORE = EVALUATOR_SCORE;
    }

    /**
     * The row ID has only one field, so it reads the same whichever naming set a producer used to
     * fill the rest of the row.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * KeyTargetID has no upper-snake counterpart, so a row filled only through the upper-snake set
     * leaves it null.
     */
    public String getKeyTargetID() {
        return KeyTargetID;
    }

    public void setKeyTargetID(String keyTargetID) {
        KeyTargetID = keyTargetID;
    }

    /**
     * Status is likewise PascalCase only, and it reads 0 when unset.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * This field is separate from KEY_TARGET_CONTENT, so it returns null for a row where only that
     * field was filled. The same split applies to the specification, strategy, evaluation, duty
     * and completion getters below.
     */
    public String getKeyTargetContent() {
        return KeyTargetContent;
    }

    public void setKeyTargetContent(String keyTargetContent) {
        KeyTargetContent = keyTargetContent;
    }

    public String getTargetSpeciffication() {
        return TargetSpeciffication;
    }

    public void setTargetSpeciffication(String targetSpeciffication) {
        TargetSpeciffication = targetSpeciffication;
    }

    public String getDifficultyStrategy() {
        return DifficultyStrategy;
    }

    public void setDifficultyStrategy(String difficultyStrategy) {
        DifficultyStrategy = difficultyStrategy;
    }

    public String getSelfEvaluation() {
        return SelfEvaluation;
    }

    public void setSelfEvaluation(String selfEvaluation) {
        SelfEvaluation = selfEvaluation;
    }

    public String getSupervisionEvaluation() {
        return SupervisionEvaluation;
    }

    public void setSupervisionEvaluation(String supervisionEvaluation) {
        SupervisionEvaluation = supervisionEvaluation;
    }

    public String getDuty() {
        return Duty;
    }

    public void setDuty(String duty) {
        Duty = duty;
    }

    public String getCompletionStatus() {
        return CompletionStatus;
    }

    public void setCompletionStatus(String completionStatus) {
        CompletionStatus = completionStatus;
    }

    /**
     * SelfScore and SELF_SCORE are distinct fields, and nothing compares or combines them; the
     * same holds for the two evaluator scores.
     */
    public int getSelfScore() {
        return SelfScore;
    }

    public void setSelfScore(int selfScore) {
        SelfScore = selfScore;
    }

    public int getEvaluatorScore() {
        return EvaluatorScore;
    }

    public void setEvaluatorScore(int evaluatorScore) {
        EvaluatorScore = evaluatorScore;
    }
}
