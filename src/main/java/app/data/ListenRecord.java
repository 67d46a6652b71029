/*
 * ORMLite entity for the ListenData table, one row per user answer to a question within a paper,
 * part and task. DataManager treats user name, paper, part, question and task together as the
 * logical key and saves on it. The generated id only marks which row to update. Every annotated
 * field is a column, and the getters and setters only read and write those fields.
 */
package app.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ListenData")
public class ListenRecord {

  @DatabaseField
  public String answer;

  @DatabaseField
  public double allScore;

  public void setId(int id) {
    this.id = id;
  }

  public void setPartId(long partId) {
    this.partId = partId;
  }

  public int getId() {
    return id;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public long getPartId() {
    return partId;
  }

  public long getQuestionId() {
    return questionId;
  }

  public String getRecordAudio() {
    return recordAudio;
  }

  public double getScore() {
    return score;
  }

  public long getTaskId() {
    return taskId;
  }

  public String getUserAnswer() {
    return userAnswer;
  }

  public String getUserName() {
    return userName;
  }

  public String getWebRecordAudio() {
    return webRecordAudio;
  }

  public void setPaperId(long paperId) {
    this.paperId = paperId;
  }

  public String getAnswer() {
    return answer;
  }

  public void setQuestionId(long questionId) {
    this.questionId = questionId;
  }

  public long getPaperId() {
    return paperId;
  }

  public void setWebRecordAudio(String webRecordAudio) {
    this.webRecordAudio = webRecordAudio;
  }

  public double getAllScore() {
    return allScore;
  }

  public void setRecordAudio(String recordAudio) {
    this.recordAudio = recordAudio;
  }

  public void setUserAnswer(String userAnswer) {
    this.userAnswer = userAnswer;
  }

  public void setTaskId(long taskId) {
    this.taskId = taskId;
  }

  public void setAllScore(double allScore) {
    this.allScore = allScore;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  /**
   * The database generates this on insert, and it stays 0 until then. saveListen copies a matching
   * row's id here so the save updates that row instead of adding one.
   */
  @DatabaseField(generatedId = true)
  public int id;
  /**
   * Every DataManager query on this table matches on this name, never on a numeric user id.
   */
  @DatabaseField
  public String userName;
  @DatabaseField
  public long paperId;
  @DatabaseField
  public long partId;
  @DatabaseField
  public long questionId;
  @DatabaseField
  public long taskId;
  @DatabaseField
  public String recordAudio;
  @DatabaseField
  public String userAnswer;
  @DatabaseField
  public String webRecordAudio;
  @DatabaseField
  public double score;

}
