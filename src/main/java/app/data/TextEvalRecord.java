/*
 * ORMLite entity for the TextEvalData table, one evaluation of a user's answer for a detail within
 * a dialog. It holds a total score, sub-scores for pronunciation, fluency, integrity and rhythm,
 * the answer and rich text, and a URL string. DataManager saves rows on user id, detail id and
 * dialog id, and lists or deletes them per user and dialog.
 */
package app.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TextEvalData")
public class TextEvalRecord {

  @DatabaseField
  public int detailId;

  @DatabaseField
  public int dialogId;

  @DatabaseField
  public String richText;

  @DatabaseField
  public String userAnswer;

  @DatabaseField
  public int score;

  @DatabaseField
  public String aliyunUrl;

  @DatabaseField
  public int fluency;

  @DatabaseField
  public int integrity;

  @DatabaseField
  public int rhythm;

  /**
   * The database generates this on insert, and it stays 0 before that. saveEval sets it from a
   * matching row so the save updates that row.
   */
  @DatabaseField(generatedId = true)
  public int id;

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public int getDetailId() {
    return detailId;
  }

  public int getDialogId() {
    return dialogId;
  }

  @DatabaseField
  public int pronunciation;

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setPronunciation(int pronunciation) {
    this.pronunciation = pronunciation;
  }

  public int getPronunciation() {
    return pronunciation;
  }

  public void setScore(int score) {
    this.score = score;
  }

  /**
   * The caller fills this before saveEval, which keys on it. Reads and deletes filter on the
   * stored user's id.
   */
  @DatabaseField
  public long userId;

  public String getRichText() {
    return richText;
  }

  public int getScore() {
    return score;
  }

  public String getUserAnswer() {
    return userAnswer;
  }

  public long getUserId() {
    return userId;
  }

  public void setDetailId(int detailId) {
    this.detailId = detailId;
  }

  public void setDialogId(int dialogId) {
    this.dialogId = dialogId;
  }

  public void setFluency(int fluency) {
    this.fluency = fluency;
  }

  public int getFluency() {
    return fluency;
  }

  public void setIntegrity(int integrity) {
    this.integrity = integrity;
  }

  public int getIntegrity() {
    return integrity;
  }

  public void setRhythm(int rhythm) {
    this.rhythm = rhythm;
  }

  public int getRhythm() {
    return rhythm;
  }

  public String getAliyunUrl() {
    return aliyunUrl;
  }

  public void setRichText(String richText) {
    this.richText = richText;
  }

  public void setUserAnswer(String userAnswer) {
    this.userAnswer = userAnswer;
  }

  public void setAliyunUrl(String aliyunUrl) {
    this.aliyunUrl = aliyunUrl;
  }

}
