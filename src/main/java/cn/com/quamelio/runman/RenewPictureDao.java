/*
 * Maps RenewPicture objects to and from the renew_picture SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id. createTable and dropTable manage the schema, bindValues turns
 * an entity into statement parameters for writes, and readKey and the two readEntity methods turn
 * cursor rows back into keys and entities. One column order is shared by the Properties ordinals,
 * the CREATE TABLE list, the bind indexes (ordinal plus one) and the cursor offsets, so all four
 * must change together. After an insert the base class passes the new row id to
 * updateKeyAfterInsert, which stores it on the entity.
 */
package cn.com.quamelio.runman;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "renew_picture".
*/
public class RenewPictureDao extends AbstractDao<RenewPicture, Long> {

    /**
     * The same name is written out again as a literal in the CREATE and DROP statements below, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "renew_picture";

    /**
     * Properties of entity RenewPicture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name; only Id is flagged as the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Order_id = new Property(1, String.class, "order_id", false, "ORDER_ID");
        public final static Property File_name = new Property(2, String.class, "file_name", false, "FILE_NAME");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Lng = new Property(4, String.class, "lng", false, "LNG");
        public final static Property Lat = new Property(5, String.class, "lat", false, "LAT");
        public final static Property Timestamp = new Property(6, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property Picpath = new Property(8, String.class, "picpath", false, "PICPATH");
        public final static Property Isupload = new Property(9, Boolean.class, "isupload", false, "ISUPLOAD");
        public final static Property Response_success = new Property(10, Boolean.class, "response_success", false, "RESPONSE_SUCCESS");
        public final static Property Is_finish = new Property(11, Boolean.class, "is_finish", false, "IS_FINISH");
    }


    public RenewPictureDao(DaoConfig config) {
        super(config);
    }
    
    public RenewPictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which in SQLite makes it an alias for the row id, so an
        // insert with a null id lets SQLite choose one; no column has a NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "'renew_picture' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ORDER_ID' TEXT," + // 1: order_id
                "'FILE_NAME' TEXT," + // 2: file_name
                "'CATEGORY' TEXT," + // 3: category
                "'LNG' TEXT," + // 4: lng
                "'LAT' TEXT," + // 5: lat
                "'TIMESTAMP' TEXT," + // 6: timestamp
                "'EXTRA' TEXT," + // 7: extra
                "'PICPATH' TEXT," + // 8: picpath
                "'ISUPLOAD' INTEGER," + // 9: isupload
                "'RESPONSE_SUCCESS' INTEGER," + // 10: response_success
                "'IS_FINISH' INTEGER);"); // 11: is_finish
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'renew_picture'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RenewPicture entity) {
        // Clearing first resets every parameter to NULL, so a null field on this entity is written
        // as NULL instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based and equal the property ordinal plus one: Id, ordinal 0,
            // binds at 1, and is_finish, ordinal 11, binds at 12.
            stmt.bindLong(1, id);
        }
 
        String order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindString(2, order_id);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(3, file_name);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(5, lng);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(6, lat);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(7, timestamp);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }
 
        String picpath = entity.getPicpath();
        if (picpath != null) {
            stmt.bindString(9, picpath);
        }
 
        Boolean isupload = entity.getIsupload();
        if (isupload != null) {
            // True is stored as 1 and false as 0; a null flag is never bound and stays NULL from
            // clearBindings.
            stmt.bindLong(10, isupload ? 1L: 0L);
        }
 
        Boolean response_success = entity.getResponse_success();
        if (response_success != null) {
            stmt.bindLong(11, response_success ? 1L: 0L);
        }
 
        Boolean is_finish = entity.getIs_finish();
        if (is_finish != null) {
            stmt.bindLong(12, is_finish ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, turning a NULL there into null instead of a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RenewPicture readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the id comes
        // from column 3 and is_finish from column 14; each column is tested with isNull first so
        // SQL NULL becomes a null field.
        RenewPicture entity = new RenewPicture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // order_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lng
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extra
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // picpath
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isupload
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // response_success
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // is_finish
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RenewPicture entity, int offset) {
        // Overwrites every field of an existing entity using the same offsets as the
        // constructor-based readEntity above; the two must be kept in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFile_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLng(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPicpath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort(...) != 0 reads any nonzero stored value as true, while NULL stays null.
        entity.setIsupload(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setResponse_success(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIs_finish(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RenewPicture entity, long rowId) {
        // Because _id aliases the row id, rowId equals the stored key, and writing it back lets
        // later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RenewPicture entity) {
        // Returns null both for a null entity and for one not yet inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change existing entity instances in place, as the
        // three-argument readEntity does.
        return true;
    }

}
