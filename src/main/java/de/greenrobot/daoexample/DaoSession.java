/*
 * Builds one CollectDao, FileDao and FileUploadDao per session from the configs DaoMaster
 * registered, each with an identity scope of the type asked for. It then registers them by entity
 * class, so the session's generic calls find the DAO for an object.
 */
package de.greenrobot.daoexample;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/** Session of the "db" database, handing out one DAO per entity. */
public class DaoSession extends AbstractDaoSession {

	private final CollectDao collectDao;
	private final FileDao fileDao;
	private final FileUploadDao fileUploadDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning gives this session its own copy of the config, so the identity scope set next
		// caches entities for this session alone and not for other sessions built from the same
		// map.
		DaoConfig collectDaoConfig = daoConfigMap.get(CollectDao.class).clone();
		collectDaoConfig.initIdentityScope(type);
		DaoConfig fileDaoConfig = daoConfigMap.get(FileDao.class).clone();
		fileDaoConfig.initIdentityScope(type);
		DaoConfig fileUploadDaoConfig = daoConfigMap.get(FileUploadDao.class).clone();
		fileUploadDaoConfig.initIdentityScope(type);

		collectDao = new CollectDao(collectDaoConfig, this);
		fileDao = new FileDao(fileDaoConfig, this);
		fileUploadDao = new FileUploadDao(fileUploadDaoConfig, this);

		registerDao(Collect.class, collectDao);
		registerDao(File.class, fileDao);
		registerDao(FileUpload.class, fileUploadDao);
	}

	public CollectDao getCollectDao() {
		return collectDao;
	}

	public FileDao getFileDao() {
		return fileDao;
	}

	public FileUploadDao getFileUploadDao() {
		return fileUploadDao;
	}
}
