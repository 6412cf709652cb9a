/*
 * Ties the nine entity DAOs to one SQLite database at schema version 10. Static helpers create or
 * drop every table, and OpenHelper builds the schema when the database is first created;
 * DevOpenHelper rebuilds it on upgrade by dropping everything. The constructor registers each DAO
 * class so newSession can hand the collected configs to a DaoSession. A caller opens a database
 * through an OpenHelper, wraps it in a DaoMaster, then asks it for sessions.
 */
package cn.com.quamelio.runman;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it sends an existing
     * database through onUpgrade, which with DevOpenHelper wipes every stored row.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        LocationDao.createTable(db, ifNotExists);
        ErrorDispatchDao.createTable(db, ifNotExists);
        WorkPictureDao.createTable(db, ifNotExists);
        InstallPictureDao.createTable(db, ifNotExists);
        MaintainPictureDao.createTable(db, ifNotExists);
        RenewPictureDao.createTable(db, ifNotExists);
        RushRepairDao.createTable(db, ifNotExists);
        ConstructionDao.createTable(db, ifNotExists);
        ReformRoomDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Same order as createAllTables; a new DAO has to be added to both lists, to the
        // constructor registrations and to DaoSession.
        LocationDao.dropTable(db, ifExists);
        ErrorDispatchDao.dropTable(db, ifExists);
        WorkPictureDao.dropTable(db, ifExists);
        InstallPictureDao.dropTable(db, ifExists);
        MaintainPictureDao.dropTable(db, ifExists);
        RenewPictureDao.dropTable(db, ifExists);
        RushRepairDao.dropTable(db, ifExists);
        ConstructionDao.dropTable(db, ifExists);
        ReformRoomDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate only runs on a database with no tables yet; if a
            // table already existed, CREATE TABLE would throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop pass even for a table the old schema never had, and
            // onCreate then recreates every table empty, so all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    /**
     * Each registerDaoClass adds a DaoConfig to daoConfigMap, which newSession passes on;
     * DaoSession looks up all nine of these classes in that map.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LocationDao.class);
        registerDaoClass(ErrorDispatchDao.class);
        registerDaoClass(WorkPictureDao.class);
        registerDaoClass(InstallPictureDao.class);
        registerDaoClass(MaintainPictureDao.class);
        registerDaoClass(RenewPictureDao.class);
        registerDaoClass(RushRepairDao.class);
        registerDaoClass(ConstructionDao.class);
        registerDaoClass(ReformRoomDao.class);
    }
    
    /**
     * Uses the Session identity scope, so within one session loading the same key returns the same
     * cached object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
