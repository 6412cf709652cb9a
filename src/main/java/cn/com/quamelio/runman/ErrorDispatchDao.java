/*
 * Maps ErrorDispatch objects to the keyless error_dispatch table for greenDAO. createTable and
 * dropTable build the SQL that DaoMaster runs. bindValues writes the two fields to statement
 * parameters 1 and 2, and both readEntity methods read them back from a cursor starting at a given
 * column offset. Because the key type is Void, every key method returns null and rows carry no
 * identity.
 */
package cn.com.quamelio.runman;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "error_dispatch".
*/
public class ErrorDispatchDao extends AbstractDao<ErrorDispatch, Void> {

    public static final String TABLENAME = "error_dispatch";

    /**
     * Properties of entity ErrorDispatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the cursor offsets in
         * readEntity; false marks neither as the primary key.
         */
        public final static Property Statuscode = new Property(0, Integer.class, "statuscode", false, "STATUSCODE");
        public final static Property Dispatch = new Property(1, String.class, "dispatch", false, "DISPATCH");
    }


    public ErrorDispatchDao(DaoConfig config) {
        super(config);
    }
    
    public ErrorDispatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'error_dispatch' (" + //
                "'STATUSCODE' INTEGER," + // 0: statuscode
                "'DISPATCH' TEXT);"); // 1: dispatch
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'error_dispatch'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ErrorDispatch entity) {
        // Clearing first matters when the statement is reused: a null field skips its bind, and
        // without clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Integer statuscode = entity.getStatuscode();
        if (statuscode != null) {
            stmt.bindLong(1, statuscode);
        }
 
        String dispatch = entity.getDispatch();
        if (dispatch != null) {
            stmt.bindString(2, dispatch);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ErrorDispatch readEntity(Cursor cursor, int offset) {
        // offset lets the same reader work when these columns follow others in a wider query; with
        // offset 3, the status code comes from column 3 and dispatch from column 4.
        ErrorDispatch entity = new ErrorDispatch( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // statuscode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // dispatch
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ErrorDispatch entity, int offset) {
        entity.setStatuscode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setDispatch(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ErrorDispatch entity, long rowId) {
        // Nothing is copied back from rowId, since the entity has no key field to receive it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ErrorDispatch entity) {
        return null;
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
