/*
 * Stores each user's progress in a local SQLite database through ORMLite: video watch durations,
 * listening answers and text-evaluation scores. A singleton built from the DbHelper singleton
 * keeps one query builder and one runtime DAO per table in static fields, so getInstance must run
 * before any method uses them. Each save looks for an existing row by a logical key, copies that
 * row's generated id onto the incoming record and calls createOrUpdate, so this path keeps one row
 * per key. Reads and deletes are scoped to the user from UserInfoStore: by user id for videos and
 * evaluations, and by user name for listening records.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import app.json.UserInfoStore;

import com.ralviLia.model.UserInfo;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataManager {

  public DataManager(Context context) {
    // Fills the shared static fields from the DbHelper singleton, in order, inside one try. An
    // SQLException from one getter leaves that field and every later one unassigned, and the
    // exception is only printed.
    DbHelper dbHelper = DbHelper.getInstance(context);
    try {
      videoTimeQuery = dbHelper.getVideoTimeDao().queryBuilder();
      videoTimeDao = dbHelper.getVideoTimeRuntimeDao();
      listenQuery = dbHelper.getListenDao().queryBuilder();
      listenDao = dbHelper.getListenRuntimeDao();
      evalQuery = dbHelper.getEvalDao().queryBuilder();
      evalDao = dbHelper.getEvalRuntimeDao();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static DataManager getInstance(Context context) {
    // Double-checked lazy creation. The Context is used only by the first call, and later calls
    // return the existing instance whatever Context they pass.
    if (instance == null) {
      synchronized (DataManager.class) {
        if (instance == null) {
          instance = new DataManager(context);
        }
      }
    }
    return instance;
  }

  // videoKey has the form "lessonId&level"
  public VideoTimeRecord findVideoTime(String videoKey) {
    // Returns the first row for the current user, lesson and level. It returns null when no user
    // is stored, the key is empty or no row matches.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    VideoTimeRecord retVal = null;
    try {
      if (info != null && !TextUtils.isEmpty(videoKey)) {
        // For key "12&3" the query filters on lessonId 12 and level 3. Only SQLException is
        // caught, so a key without '&' or with non-numeric parts throws out of the method.
        String[] tmp = videoKey.split("&");
        List<VideoTimeRecord> records = videoTimeQuery.where()
            .eq("userId", info.getUserId())
            .and().eq("lessonId", Integer.parseInt(tmp[0]))
            .and().eq("level", Integer.parseInt(tmp[1]))
            .query();
        if (records.size() > 0) {
          retVal = records.get(0);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return retVal;
  }

  public void saveVideoTime(String videoKey, long duration) {
    // Saves the watch duration for the current user and for the lesson and level parsed from the
    // key. It does nothing when no user is stored or the key is empty.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    try {
      if (info != null && !TextUtils.isEmpty(videoKey)) {
        String[] tmp = videoKey.split("&");
        VideoTimeRecord record = new VideoTimeRecord();
        record.setUserId(info.getUserId());
        record.setLessonId(Integer.parseInt(tmp[0]));
        record.setLevel(Integer.parseInt(tmp[1]));
        record.setDuration(duration);
        List<VideoTimeRecord> records = videoTimeQuery.where()
            .eq("userId", info.getUserId())
            .and().eq("lessonId", record.getLessonId())
            .and().eq("level", record.getLevel())
            .query();
        if (records.size() > 0) {
          // Copying the found row's id makes createOrUpdate update that row. In the else branch
          // the generated id stays at its default 0, so ORMLite inserts a new row instead.
          record.setId(records.get(0).getId());
          // videoTimeDao is a RuntimeExceptionDao, so a database error here surfaces as an
          // unchecked exception and is not caught by the SQLException handler below.
          videoTimeDao.createOrUpdate(record);
        } else {
          videoTimeDao.createOrUpdate(record);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public ListenRecord findListen(long paperId, long partId, long questionId, long taskId) {
    // Finds the current user's answer to one question of a paper, part and task, matching on user
    // name rather than user id. It returns the first match, or null.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    ListenRecord retVal = null;
    try {
      List<ListenRecord> records = listenQuery.where()
          .eq("userName", info.getUsername())
          .and().eq("paperId", paperId)
          .and().eq("partId", partId)
          .and().eq("questionId", questionId)
          .and().eq("taskId", taskId)
          .query();
      if(records.size() > 0) {
        ListenRecord record = records.get(0);
        // a record with a negative score counts as not found
        if(!(record.getScore() < 0)) retVal = record;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return retVal;
  }

  public void saveListen(ListenRecord record) {
    try {
      // The key comes from the record's own user name, paper, part, question and task, not from
      // the stored user, so the caller must fill these before saving. Reusing a matching row's id
      // turns the save into an update of that row.
      List<ListenRecord> records = listenQuery.where()
          .eq("userName", record.getUserName())
          .and().eq("paperId", record.getPaperId())
          .and().eq("partId", record.getPartId())
          .and().eq("questionId", record.getQuestionId())
          .and().eq("taskId", record.getTaskId())
          .query();
      if(records.size() > 0) {
        record.setId(records.get(0).getId());
        listenDao.createOrUpdate(record);
      } else {
        listenDao.createOrUpdate(record);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void deleteListens(long paperId, long taskId) {
    // Deletes every listening row of the current user for one paper and task, across all parts and
    // questions. The size check skips the delete call when nothing matches.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    try {
      List<ListenRecord> records = listenQuery.where()
          .eq("userName", info.getUsername())
          .and().eq("paperId", paperId)
          .and().eq("taskId", taskId)
          .query();
      if(records.size() > 0) {
        listenDao.delete(records);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void saveEval(TextEvalRecord record) {
    try {
      // Uses the same upsert pattern, keyed on the user id, detail id and dialog id that the
      // record carries.
      List<TextEvalRecord> records = evalQuery.where()
          .eq("userId", record.getUserId())
          .and().eq("detailId", record.getDetailId())
          .and().eq("dialogId", record.getDialogId())
          .query();
      if(records.size() > 0) {
        record.setId(records.get(0).getId());
        evalDao.createOrUpdate(record);
      } else {
        evalDao.createOrUpdate(record);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public List<TextEvalRecord> findEvalsByDialog(int dialogId) {
    UserInfo info = UserInfoStore.getInstance().getInfo();
    // Collects all of the current user's evaluation rows for a dialog. On SQLException the empty
    // list made here is returned.
    List<TextEvalRecord> evals = new ArrayList<>();
    try {
      evals = evalQuery.where().eq("userId", info.getUserId())
          .and().eq("dialogId", dialogId)
          .query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return evals;
  }

  public void deleteVideoTime(String videoKey) {
    // Deletes the current user's rows for the lesson and level in the key, with the same guards
    // and the same key parsing as findVideoTime.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    try {
      if (info != null && !TextUtils.isEmpty(videoKey)) {
        String[] tmp = videoKey.split("&");
        List<VideoTimeRecord> records = videoTimeQuery.where()
            .eq("userId", info.getUserId())
            .and().eq("lessonId", Integer.parseInt(tmp[0]))
            .and().eq("level", Integer.parseInt(tmp[1]))
            .query();
        if(records.size() > 0) {
          videoTimeDao.delete(records);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void deleteEvals(int dialogId) {
    // Deletes all of the current user's evaluation rows for one dialog, whatever their detail id.
    UserInfo info = UserInfoStore.getInstance().getInfo();
    try {
      List<TextEvalRecord> records = evalQuery.where()
          .eq("userId", info.getUserId())
          .and().eq("dialogId", dialogId)
          .query();
      if(records.size() > 0) {
        evalDao.delete(records);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static DataManager instance;
  /**
   * These fields are assigned only by the constructor. Each builder and DAO serves one table and
   * is shared by every call on the singleton.
   */
  public static QueryBuilder<VideoTimeRecord, Integer> videoTimeQuery;
  public static RuntimeExceptionDao<VideoTimeRecord, Integer> videoTimeDao;
  public static QueryBuilder<ListenRecord, Integer> listenQuery;
  public static RuntimeExceptionDao<ListenRecord, Integer> listenDao;
  public static QueryBuilder<TextEvalRecord, Integer> evalQuery;
  public static RuntimeExceptionDao<TextEvalRecord, Integer> evalDao;

}
