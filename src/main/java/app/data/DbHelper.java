/*
 * Opens the app's SQLite database through ORMLite and provides one DAO and one RuntimeExceptionDao
 * per record table. A single instance comes from getInstance. Each accessor creates its DAO on
 * first use and keeps it in a field, so later calls return the same object. onCreate builds the
 * three tables when the database is first created and fills those fields at once.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DbHelper extends OrmLiteSqliteOpenHelper {

  public DbHelper(Context context) {
    // The null argument selects the default cursor factory. DATABASE_VERSION decides whether an
    // existing database passes through onUpgrade.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    try {
      // createTableIfNotExists leaves an existing table as it is, so running it again does not
      // drop stored rows.
      TableUtils.createTableIfNotExists(connectionSource, VideoTimeRecord.class);
      TableUtils.createTableIfNotExists(connectionSource, ListenRecord.class);
      TableUtils.createTableIfNotExists(connectionSource, TextEvalRecord.class);
      listenDao = getListenDao();
      listenRuntimeDao = getListenRuntimeDao();
      videoTimeDao = getVideoTimeDao();
      videoTimeRuntimeDao = getVideoTimeRuntimeDao();
      evalDao = getEvalDao();
      evalRuntimeDao = getEvalRuntimeDao();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // Applies one step per version. Going from 1 to 3 runs the case for 1, finds no case for 2,
    // and stops once oldVersion reaches 3.
    while (oldVersion < newVersion) {
      switch (oldVersion) {
        case 1:
          upgradeFromVersion1();
          break;
      }
      oldVersion++;
    }
  }

  public Dao<ListenRecord, Integer> getListenDao() throws SQLException {
    // Each accessor fetches its DAO only while its field is still null and returns the stored DAO
    // after that.
    if(listenDao == null) {
      listenDao = getDao(ListenRecord.class);
    }
    return listenDao;
  }

  public RuntimeExceptionDao<ListenRecord, Integer> getListenRuntimeDao() throws SQLException {
    if(listenRuntimeDao == null) {
      listenRuntimeDao = getRuntimeExceptionDao(ListenRecord.class);
    }
    return listenRuntimeDao;
  }

  public Dao<TextEvalRecord, Integer> getEvalDao() throws SQLException {
    if(evalDao == null) {
      evalDao = getDao(TextEvalRecord.class);
    }
    return evalDao;
  }

  public RuntimeExceptionDao<TextEvalRecord, Integer> getEvalRuntimeDao() throws SQLException {
    if(evalRuntimeDao == null) {
      evalRuntimeDao = getRuntimeExceptionDao(TextEvalRecord.class);
    }
    return evalRuntimeDao;
  }

  public RuntimeExceptionDao<VideoTimeRecord, Integer> getVideoTimeRuntimeDao() throws SQLException {
    if(videoTimeRuntimeDao == null) {
      videoTimeRuntimeDao = getRuntimeExceptionDao(VideoTimeRecord.class);
    }
    return videoTimeRuntimeDao;
  }

  public Dao<VideoTimeRecord, Integer> getVideoTimeDao() throws SQLException {
    if(videoTimeDao == null) {
      videoTimeDao = getDao(VideoTimeRecord.class);
    }
    return videoTimeDao;
  }

  private void upgradeFromVersion1() {
  }

  // caches DAOs by the entity's simple class name
  @Override
  public Dao getDao(Class clazz) throws SQLException {
    Dao dao;
    String className = clazz.getSimpleName();
    // On a miss the DAO comes from the parent class and is stored. On a hit the stored DAO is
    // returned without calling the parent.
    if (daoCache.containsKey(className)) {
      dao = daoCache.get(className);
    } else {
      dao = super.getDao(clazz);
      daoCache.put(className, dao);
    }
    return dao;
  }

  public static DbHelper getInstance(Context context) {
    // The first caller's Context is kept for the life of the helper, and Contexts passed later are
    // ignored.
    if (instance == null) {
      synchronized (DbHelper.class) {
        if (instance == null) {
          instance = new DbHelper(context);
        }
      }
    }
    return instance;
  }

  public Map<String, Dao> daoCache = new HashMap<>();
  /**
   * Changing the name opens a different database file. Raising the version sends databases created
   * at the old version through onUpgrade.
   */
  public static final String DATABASE_NAME = "hnflEnglish.db";
  public static final int DATABASE_VERSION = 1;
  public Dao<VideoTimeRecord, Integer> videoTimeDao = null;
  public RuntimeExceptionDao<VideoTimeRecord, Integer> videoTimeRuntimeDao = null;
  public Dao<ListenRecord, Integer> listenDao = null;
  public RuntimeExceptionDao<ListenRecord, Integer> listenRuntimeDao = null;
  public Dao<TextEvalRecord, Integer> evalDao = null;
  public RuntimeExceptionDao<TextEvalRecord, Integer> evalRuntimeDao = null;
  public static DbHelper instance;
}
