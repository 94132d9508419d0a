/*
 * Ties the three DAOs to one SQLite database. DevOpenHelper creates their tables when the database
 * file is new and rebuilds them when SCHEMA_VERSION rises. The constructor registers each DAO
 * class, and newSession hands the collected configs to a DaoSession.
 */
package de.greenrobot.daoexample;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 1): knows all DAOs of the "db" database. */
public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database tables using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		CollectDao.createTable(db, ifNotExists);
		FileDao.createTable(db, ifNotExists);
		FileUploadDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database tables using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		CollectDao.dropTable(db, ifExists);
		FileDao.dropTable(db, ifExists);
		FileUploadDao.dropTable(db, ifExists);
	}

	/** WARNING: Drops all tables on upgrade. */
	public static class DevOpenHelper extends SQLiteOpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any rise of SCHEMA_VERSION loses all saved collects, downloaded-file records and
			// queued uploads, since every table is dropped before it is created anew. IF EXISTS
			// keeps a missing table from failing the drop.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// A DAO left out here has no entry in daoConfigMap, and DaoSession's lookup of its config
		// would fail.
		registerDaoClass(CollectDao.class);
		registerDaoClass(FileDao.class);
		registerDaoClass(FileUploadDao.class);
	}

	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
