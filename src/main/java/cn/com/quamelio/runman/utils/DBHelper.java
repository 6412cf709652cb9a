/*
 * Wraps the nine generated DAOs from the application's DaoSession behind one lazily created
 * singleton, so callers can insert, list, update and delete rows of each table through typed
 * methods. getInstance takes every DAO from the session on the first call and caches them in
 * instance fields. After that, each table method forwards a single call to its DAO. The integer
 * tags 0 to 8 pick a table for clearTable, and clearDB empties all nine tables in a fixed order.
 * Only the Construction table also accepts a whole list in one insert call.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;

import cn.com.quamelio.runman.Construction;
import cn.com.quamelio.runman.ConstructionDao;
import cn.com.quamelio.runman.DaoSession;
import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.ErrorDispatch;
import cn.com.quamelio.runman.ErrorDispatchDao;
import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.InstallPictureDao;
import cn.com.quamelio.runman.Location;
import cn.com.quamelio.runman.LocationDao;
import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.MaintainPictureDao;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.ReformRoomDao;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.RenewPictureDao;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.RushRepairDao;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.WorkPictureDao;

import java.util.List;

/**
 * 数据库操作类，添加各表的插入、修改、删除的上层操作类
 */
public class DBHelper {
    /**
     * Static and written only inside getInstance while the singleton is still null, so it keeps
     * the context from the first call; it is used only to look up the DaoSession.
     */
    private static Context mContext;
    /**
     * Created once on the first getInstance call and never reset, so every caller shares the same
     * cached DAOs.
     */
    private static DBHelper instance;
    /**
     * The DAO fields are assigned only in getInstance; because the constructor is private, no
     * instance method can run before they are set.
     */
    private LocationDao mLocDao;
    private ErrorDispatchDao mErrorDispatchDao;
    private WorkPictureDao mWorkPictureDao;
    private InstallPictureDao mInstallPictureDao;
    private MaintainPictureDao mMaintainPictureDao;
    private RenewPictureDao mRenewPictureDao;
    private RushRepairDao mRushRepairDao;
    private ConstructionDao mConstructionDao;
    private ReformRoomDao mReformRoomDao;
    
    /**
     * 各个表的统一标识，用于clearTable
     */
    public static final int LOCATION_TABLE_TAG = 0;
    public static final int ERROR_DISPATCH_TABLE_TAG = 1;
    public static final int WORKPICTURE_TABLE_TAG = 2;
    
    /**
     * Values run from 0 to 8 with no gaps; a new table needs a fresh value here, a case in
     * clearTable and a line in clearDB.
     */
    public static final int INSTALLPICTURE_TABLE_TAG = 3;
    public static final int MAINTAINPICTURE_TABLE_TAG = 4;
    public static final int RENEWPICTURE_TABLE_TAG = 5;
    public static final int RUSH_REPAIR_TABLE_TAG = 6;
    public static final int REFORM_ROOM_TABLE_TAG = 7;
    public static final int CONSTRUCTION_TABLE_TAG = 8;
    
    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private DBHelper()
    {
    	
    }
    
    /**
     * Returns the shared helper and builds it on the first call; the context passed on later calls
     * is ignored, because the singleton and mContext are already set.
     */
    public static DBHelper getInstance(Context con) 
    {
        if(instance == null)
        {
            instance = new DBHelper();
            if(mContext == null)
            {
                mContext = con;
            }
            
            // All nine DAOs come from this one session and are cached, so later methods never go
            // back to the session.
            DaoSession ds = DrApplication.getDaoSession(mContext);
            instance.mLocDao = ds.getLocationDao();
            instance.mErrorDispatchDao = ds.getErrorDispatchDao();
            instance.mWorkPictureDao = ds.getWorkPictureDao();
            instance.mInstallPictureDao = ds.getInstallPictureDao();
            instance.mMaintainPictureDao = ds.getMaintainPictureDao();
            instance.mRenewPictureDao = ds.getRenewPictureDao();
            instance.mRushRepairDao = ds.getRushRepairDao();
            instance.mConstructionDao = ds.getConstructionDao();
            instance.mReformRoomDao = ds.getReformRoomDao();
        }
        return instance;
    }
    
    /**
     * 位置信息
     */
    public void addToLocationTable(Location entity)
    {
        // Each add method passes a single entity to its DAO's insert, and each list method returns
        // what loadAll gives for that table.
        this.mLocDao.insert(entity);
    }
    
    public List<Location> getLocationList()
    {
        return this.mLocDao.loadAll();
    }
    
    public void updateLocation(Location entity)
    {
        // Update and delete methods hand the entity straight to the DAO, so the DAO decides from
        // the entity itself which row is touched.
        this.mLocDao.update(entity);
    }
    
    /**
     * 任务中心数据
     */
    public void addToErrorDispatchTable(ErrorDispatch entity)
    {
        this.mErrorDispatchDao.insert(entity);
    }
    
    public List<ErrorDispatch> getErrorDispatchList()
    {
        return this.mErrorDispatchDao.loadAll();
    }

    /**
     * 故障处理
     */
    public void addToWorkPictureTable(WorkPicture entity)
    {
        this.mWorkPictureDao.insert(entity);
    }
    
    public List<WorkPicture> getWorkPictureList()
    {
        return this.mWorkPictureDao.loadAll();
    }
    
    public void updatePicture(WorkPicture entity)
    {
        // Acts on the WorkPicture table only, as does deletePictureByEntity below.
        this.mWorkPictureDao.update(entity);
    }
    
    public void deletePictureByEntity(WorkPicture entity)
    {
        this.mWorkPictureDao.delete(entity);
    }
    
    /**
     * 机房设备安装
     */
    public void addToInstallPictureTable(InstallPicture entity)
    {
        this.mInstallPictureDao.insert(entity);
    }
    
    public List<InstallPicture> getInstallPictureList()
    {
        return this.mInstallPictureDao.loadAll();
    }
    
    public void updateInstallPicture(InstallPicture entity)
    {
        this.mInstallPictureDao.update(entity);
    }
    
    public void deleteInstallPictureByEntity(InstallPicture entity)
    {
        this.mInstallPictureDao.delete(entity);
    }
    
    /**
     * 机房设备维护
     */
    public void addToMaintainPictureTable(MaintainPicture entity)
    {
        this.mMaintainPictureDao.insert(entity);
    }
    
    public List<MaintainPicture> getMaintainPictureList()
    {
        return this.mMaintainPictureDao.loadAll();
    }
    
    public void updateMaintainPicture(MaintainPicture entity)
    {
        this.mMaintainPictureDao.update(entity);
    }
    
    public void deleteMaintainPictureByEntity(MaintainPicture entity)
    {
        this.mMaintainPictureDao.delete(entity);
    }
    
    /**
     * 续费
     */
    public void addToRenewPictureTable(RenewPicture entity)
    {
        this.mRenewPictureDao.insert(entity);
    }
    
    public List<RenewPicture> getRenewPictureList()
    {
        return this.mRenewPictureDao.loadAll();
    }
    
    public void updateRenewPicture(RenewPicture entity)
    {
        this.mRenewPictureDao.update(entity);
    }
    
    public void deleteRenewPictureByEntity(RenewPicture entity)
    {
        this.mRenewPictureDao.delete(entity);
    }
    
    /**
     * 机房改造
     */
    public void addToReformRoomTable(ReformRoom entity)
    {
        this.mReformRoomDao.insert(entity);
    }
    
    public List<ReformRoom> getReformRoomList()
    {
    	return this.mReformRoomDao.loadAll();
    }
    
    public void updateReformRoomPicture(ReformRoom entity)
    {
        this.mReformRoomDao.update(entity);
    }
    
    public void deleteReformRoomByEntity(ReformRoom entity)
    {
        this.mReformRoomDao.delete(entity);
    }
    
    /**
     * 故障应急处理
     */
    public void addToRushRepairTable(RushRepair entity)
    {
        this.mRushRepairDao.insert(entity);
    }
    
    public List<RushRepair> getRushRepairList()
    {
    	return this.mRushRepairDao.loadAll();
    }
    
    public void updateRushRepairPicture(RushRepair entity)
    {
        this.mRushRepairDao.update(entity);
    }
    
    public void deleteRushRepairByEntity(RushRepair entity)
    {
        this.mRushRepairDao.delete(entity);
    }
    
    /**
     * 机房设施施工
     */
    public void addToConstructionTable(Construction entity)
    {
    	this.mConstructionDao.insert(entity);
    }
    
    public List<Construction> getConstructionList()
    {
    	return this.mConstructionDao.loadAll();
    }
    
    public void updateConstruction(Construction entity)
    {
    	this.mConstructionDao.update(entity);
    }
    
    public void deleteConstructionByEntity(Construction entity)
    {
    	this.mConstructionDao.delete(entity);
    }
    
    public void addEntityToConstructionTable(List<Construction> entity)
    {
    	// Hands the whole list to a single insertInTx call instead of inserting entities one at a
    	// time; an empty list reaches the DAO unchanged.
    	this.mConstructionDao.insertInTx(entity);
    }
    
    /**
     * 清空具体某个表
     * @param tag int类型的tag，表统一的标识
     */
    public void clearTable(int tag)
    {
    	// Only tags 0 to 8 match a case; any other value falls to default and deletes nothing. For
    	// example, clearTable(CONSTRUCTION_TABLE_TAG), which is 8, runs deleteAll on the
    	// construction DAO only, while clearTable(9) returns and leaves every table untouched.
    	switch(tag)
    	{
    	case LOCATION_TABLE_TAG:
    		this.mLocDao.deleteAll();
    		break;
    	case ERROR_DISPATCH_TABLE_TAG:
    		this.mErrorDispatchDao.deleteAll();
    		break;
    	case WORKPICTURE_TABLE_TAG:
    		this.mWorkPictureDao.deleteAll();
    		break;
    	case INSTALLPICTURE_TABLE_TAG:
    		this.mInstallPictureDao.deleteAll();
    		break;
    	case MAINTAINPICTURE_TABLE_TAG:
    		this.mMaintainPictureDao.deleteAll();
    		break;
    	case RENEWPICTURE_TABLE_TAG:
    		this.mRenewPictureDao.deleteAll();
    		break;
    	case RUSH_REPAIR_TABLE_TAG:
    		this.mRushRepairDao.deleteAll();
    		break;
    	// The cases are listed in a different order from the constants (8 before 7); the switch
    	// matches by value, so the order here has no effect.
    	case CONSTRUCTION_TABLE_TAG:
    	    this.mConstructionDao.deleteAll();
    	    break;
    	case REFORM_ROOM_TABLE_TAG:
    	    this.mReformRoomDao.deleteAll();
    	    break;
    	default:
    		break;
    	}
    }
    
    /**
     * 清空数据库
     */
    public void clearDB()
    {
    	// Tables are emptied one after another in separate calls; if one deleteAll throws, the
    	// tables earlier in this list are already empty and the later ones keep their rows.
    	this.mLocDao.deleteAll();
    	this.mErrorDispatchDao.deleteAll();
    	this.mWorkPictureDao.deleteAll();
    	this.mInstallPictureDao.deleteAll();
    	this.mMaintainPictureDao.deleteAll();
    	this.mRenewPictureDao.deleteAll();
    	this.mRushRepairDao.deleteAll();
    	this.mConstructionDao.deleteAll();
    	this.mReformRoomDao.deleteAll();
    }
    
}
