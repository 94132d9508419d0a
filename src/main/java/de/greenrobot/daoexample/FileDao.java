/*
 * Maps File objects to rows of the FILE table for greenDAO. bindValues fills a statement from an
 * entity, and readEntity fills a new or given entity from the cursor columns that start at offset.
 * Those columns follow the order of Properties and of the CREATE statement.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table FILE. */
public class FileDao extends AbstractDao<File, Long> {

	public static final String TABLENAME = "FILE";

	/** Properties of entity File; read by greenDAO's DaoConfig. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
		public final static Property IsDownload = new Property(2, boolean.class, "isDownload", false, "IS_DOWNLOAD");
	}

	public FileDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// IS_DOWNLOAD can be NOT NULL because bindValues always binds it, as 1 or 0.
		db.execSQL("CREATE TABLE " + constraint + "'FILE' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'FILE_NAME' TEXT," // 1: fileName
				+ "'IS_DOWNLOAD' INTEGER NOT NULL );"); // 2: isDownload
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILE'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, File entity) {
		// Clearing first keeps a null id or file name from leaving the previous entity's value in
		// the reused statement. A slot left unbound is written as NULL, which for _id lets SQLite
		// pick the row id.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String fileName = entity.getFileName();
		if (fileName != null) {
			stmt.bindString(2, fileName);
		}
		// SQLite has no boolean type, so true is stored as 1 and false as 0.
		stmt.bindLong(3, entity.getIsDownload() ? 1L : 0L);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected File readEntity(Cursor cursor, int offset) {
		File entity = new File();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, File entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		// Any non-zero value reads back as true: a stored 1 gives true and 0 gives false.
		entity.setIsDownload(cursor.getShort(offset + 2) != 0);
	}

	@Override
	protected Long updateKeyAfterInsert(File entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(File entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
