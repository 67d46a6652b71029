/*
 * ORMLite entity for the VideoTimeData table, holding one duration per user, lesson and level.
 * DataManager builds each row from a lessonId&level key and saves it with createOrUpdate.
 */
package app.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VideoTimeData")
public class VideoTimeRecord{

  /**
   * Generated on insert. saveVideoTime copies a matching row's id here so the save updates that
   * row rather than adding another.
   */
  @DatabaseField(generatedId = true)
  public int id;
  @DatabaseField
  public int lessonId;
  @DatabaseField
  public int level;
  @DatabaseField
  public long userId;
  @DatabaseField
  public long duration;

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public int getLessonId() {
    return lessonId;
  }

  public int getLevel() {
    return level;
  }

  public long getUserId() {
    return userId;
  }

  public long getDuration() {
    return duration;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setLessonId(int lessonId) {
    this.lessonId = lessonId;
  }

}
