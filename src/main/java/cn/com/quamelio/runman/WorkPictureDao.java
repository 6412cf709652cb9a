/*
 * Connects WorkPicture objects to the work_picture SQLite table through greenDAO's AbstractDao,
 * using a Long id as key. createTable and dropTable handle the schema, bindValues maps entity
 * getters to statement parameters for writes, and readKey and the two readEntity methods map
 * cursor columns back through the constructor or setters. Its thirteen columns have their own
 * order, with community_group_id at ordinal 2 and timestamp at ordinal 10 between isupload and
 * response_success, so positions cannot be copied from the other picture DAOs. The Properties
 * ordinals, CREATE TABLE list, bind indexes and cursor offsets all follow this one order and must
 * be edited together; after an insert, updateKeyAfterInsert stores the new row id on the entity.
 */
package cn.com.quamelio.runman;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "work_picture".
*/
public class WorkPictureDao extends AbstractDao<WorkPicture, Long> {

    /**
     * The same table name appears as a literal in createTable and dropTable, so all three must be
     * kept equal.
     */
    public static final String TABLENAME = "work_picture";

    /**
     * Properties of entity WorkPicture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property lists ordinal, Java type, field name, primary-key flag and column name;
         * only Id is the key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Order_id = new Property(1, String.class, "order_id", false, "ORDER_ID");
        public final static Property Community_group_id = new Property(2, String.class, "community_group_id", false, "COMMUNITY_GROUP_ID");
        public final static Property File_name = new Property(3, String.class, "file_name", false, "FILE_NAME");
        public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
        public final static Property Lng = new Property(5, String.class, "lng", false, "LNG");
        public final static Property Lat = new Property(6, String.class, "lat", false, "LAT");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property Picpath = new Property(8, String.class, "picpath", false, "PICPATH");
        public final static Property Isupload = new Property(9, Boolean.class, "isupload", false, "ISUPLOAD");
        /**
         * timestamp sits at ordinal 10, after isupload, so it binds at index 11 and is read at
         * offset+10, unlike the renew_picture and rush_repair DAOs.
         */
        public final static Property Timestamp = new Property(10, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Response_success = new Property(11, Boolean.class, "response_success", false, "RESPONSE_SUCCESS");
        public final static Property Is_finish = new Property(12, Boolean.class, "is_finish", false, "IS_FINISH");
    }


    public WorkPictureDao(DaoConfig config) {
        super(config);
    }
    
    public WorkPictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists yields CREATE TABLE IF NOT EXISTS, making a repeated call harmless instead
        // of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY makes it SQLite's row id, so a null id on insert lets SQLite
        // pick the key; all other columns are nullable.
        db.execSQL("CREATE TABLE " + constraint + "'work_picture' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ORDER_ID' TEXT," + // 1: order_id
                "'COMMUNITY_GROUP_ID' TEXT," + // 2: community_group_id
                "'FILE_NAME' TEXT," + // 3: file_name
                "'CATEGORY' TEXT," + // 4: category
                "'LNG' TEXT," + // 5: lng
                "'LAT' TEXT," + // 6: lat
                "'EXTRA' TEXT," + // 7: extra
                "'PICPATH' TEXT," + // 8: picpath
                "'ISUPLOAD' INTEGER," + // 9: isupload
                "'TIMESTAMP' TEXT," + // 10: timestamp
                "'RESPONSE_SUCCESS' INTEGER," + // 11: response_success
                "'IS_FINISH' INTEGER);"); // 12: is_finish
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'work_picture'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkPicture entity) {
        // Clearing sets every parameter to NULL, so a field that is null here is stored as NULL
        // and not left over from a previous bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the property ordinal plus one: Id binds at 1, community_group_id at
            // 3, and is_finish, ordinal 12, at 13.
            stmt.bindLong(1, id);
        }
 
        String order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindString(2, order_id);
        }
 
        String community_group_id = entity.getCommunity_group_id();
        if (community_group_id != null) {
            stmt.bindString(3, community_group_id);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(4, file_name);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(5, category);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(6, lng);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(7, lat);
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
            // true is written as 1 and false as 0; a null flag is never bound and stays NULL.
            stmt.bindLong(10, isupload ? 1L: 0L);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Bound at 11 because timestamp is ordinal 10 in this table, not at its position in
            // the other picture tables.
            stmt.bindString(11, timestamp);
        }
 
        Boolean response_success = entity.getResponse_success();
        if (response_success != null) {
            stmt.bindLong(12, response_success ? 1L: 0L);
        }
 
        Boolean is_finish = entity.getIs_finish();
        if (is_finish != null) {
            stmt.bindLong(13, is_finish ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset+0 is read; NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkPicture readEntity(Cursor cursor, int offset) {
        // Arguments are read at offset plus each ordinal, so with offset 4 the id is at column 4,
        // timestamp at 14 and is_finish at 16; every column is checked with isNull so NULL stays
        // null, and timestamp is passed eleventh, after isupload.
        WorkPicture entity = new WorkPicture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // order_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // community_group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // file_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // category
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lng
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lat
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extra
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // picpath
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isupload
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // timestamp
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // response_success
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // is_finish
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkPicture entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructor-based
        // readEntity; both must follow the column order above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommunity_group_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFile_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLng(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPicpath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero stored value becomes true; NULL stays null rather than false.
        entity.setIsupload(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setResponse_success(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIs_finish(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WorkPicture entity, long rowId) {
        // Because _id aliases the row id, rowId is the key the row was stored under, and putting
        // it on the entity lets later updates and deletes find it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkPicture entity) {
        // Both a null entity and one not yet inserted give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change WorkPicture instances in place, which the
        // three-argument readEntity does.
        return true;
    }

}
