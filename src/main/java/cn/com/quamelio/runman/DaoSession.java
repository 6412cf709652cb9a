/*
 * Builds one session's set of DAOs over the shared database. For each of the nine entity DAOs it
 * clones the config registered by DaoMaster and gives the clone its own identity scope of the
 * requested type. It then constructs the DAO with that config and this session, and registers it
 * under its entity class so generic session calls can find it. clear empties those scopes, and the
 * getters hand out DAO instances that live as long as the session.
 */
package cn.com.quamelio.runman;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@link AbstractDaoSession} for accessing currently active data in the
 * scope of an application.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs, kept so clear() can reach each identity scope.
     */
    private final DaoConfig locationDaoConfig;
    private final DaoConfig errorDispatchDaoConfig;
    private final DaoConfig workPictureDaoConfig;
    private final DaoConfig installPictureDaoConfig;
    private final DaoConfig maintainPictureDaoConfig;
    private final DaoConfig renewPictureDaoConfig;
    private final DaoConfig rushRepairDaoConfig;
    private final DaoConfig constructionDaoConfig;
    private final DaoConfig reformRoomDaoConfig;

    private final LocationDao locationDao;
    private final ErrorDispatchDao errorDispatchDao;
    private final WorkPictureDao workPictureDao;
    private final InstallPictureDao installPictureDao;
    private final MaintainPictureDao maintainPictureDao;
    private final RenewPictureDao renewPictureDao;
    private final RushRepairDao rushRepairDao;
    private final ConstructionDao constructionDao;
    private final ReformRoomDao reformRoomDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created here out of the master's shared config, so two
        // sessions from one DaoMaster do not share cached entities; if DaoMaster had not
        // registered the class, get would return null and clone would throw.
        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        errorDispatchDaoConfig = daoConfigMap.get(ErrorDispatchDao.class).clone();
        errorDispatchDaoConfig.initIdentityScope(type);

        workPictureDaoConfig = daoConfigMap.get(WorkPictureDao.class).clone();
        workPictureDaoConfig.initIdentityScope(type);

        installPictureDaoConfig = daoConfigMap.get(InstallPictureDao.class).clone();
        installPictureDaoConfig.initIdentityScope(type);

        maintainPictureDaoConfig = daoConfigMap.get(MaintainPictureDao.class).clone();
        maintainPictureDaoConfig.initIdentityScope(type);

        renewPictureDaoConfig = daoConfigMap.get(RenewPictureDao.class).clone();
        renewPictureDaoConfig.initIdentityScope(type);

        rushRepairDaoConfig = daoConfigMap.get(RushRepairDao.class).clone();
        rushRepairDaoConfig.initIdentityScope(type);

        constructionDaoConfig = daoConfigMap.get(ConstructionDao.class).clone();
        constructionDaoConfig.initIdentityScope(type);

        reformRoomDaoConfig = daoConfigMap.get(ReformRoomDao.class).clone();
        reformRoomDaoConfig.initIdentityScope(type);

        // Built only after every config has had its scope initialised, so each DAO receives a
        // config whose identity scope is already in place.
        locationDao = new LocationDao(locationDaoConfig, this);
        errorDispatchDao = new ErrorDispatchDao(errorDispatchDaoConfig, this);
        workPictureDao = new WorkPictureDao(workPictureDaoConfig, this);
        installPictureDao = new InstallPictureDao(installPictureDaoConfig, this);
        maintainPictureDao = new MaintainPictureDao(maintainPictureDaoConfig, this);
        renewPictureDao = new RenewPictureDao(renewPictureDaoConfig, this);
        rushRepairDao = new RushRepairDao(rushRepairDaoConfig, this);
        constructionDao = new ConstructionDao(constructionDaoConfig, this);
        reformRoomDao = new ReformRoomDao(reformRoomDaoConfig, this);

        // Maps entity classes to DAOs so AbstractDaoSession's generic insert, load and delete
        // methods can pick the right DAO from the entity's class.
        registerDao(Location.class, locationDao);
        registerDao(ErrorDispatch.class, errorDispatchDao);
        registerDao(WorkPicture.class, workPictureDao);
        registerDao(InstallPicture.class, installPictureDao);
        registerDao(MaintainPicture.class, maintainPictureDao);
        registerDao(RenewPicture.class, renewPictureDao);
        registerDao(RushRepair.class, rushRepairDao);
        registerDao(Construction.class, constructionDao);
        registerDao(ReformRoom.class, reformRoomDao);
    }
    
    /**
     * Drops cached entities from every scope without touching the database, so later loads build
     * fresh objects from the stored rows.
     */
    public void clear() {
        locationDaoConfig.getIdentityScope().clear();
        errorDispatchDaoConfig.getIdentityScope().clear();
        workPictureDaoConfig.getIdentityScope().clear();
        installPictureDaoConfig.getIdentityScope().clear();
        maintainPictureDaoConfig.getIdentityScope().clear();
        renewPictureDaoConfig.getIdentityScope().clear();
        rushRepairDaoConfig.getIdentityScope().clear();
        constructionDaoConfig.getIdentityScope().clear();
        reformRoomDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the whole session, so callers sharing a
     * session also share its cached entities.
     */
    public LocationDao getLocationDao() {
        return locationDao;
    }

    public ErrorDispatchDao getErrorDispatchDao() {
        return errorDispatchDao;
    }

    public WorkPictureDao getWorkPictureDao() {
        return workPictureDao;
    }

    public InstallPictureDao getInstallPictureDao() {
        return installPictureDao;
    }

    public MaintainPictureDao getMaintainPictureDao() {
        return maintainPictureDao;
    }

    public RenewPictureDao getRenewPictureDao() {
        return renewPictureDao;
    }

    public RushRepairDao getRushRepairDao() {
        return rushRepairDao;
    }

    public ConstructionDao getConstructionDao() {
        return constructionDao;
    }

    public ReformRoomDao getReformRoomDao() {
        return reformRoomDao;
    }

}
