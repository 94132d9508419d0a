/*
 * Maps FileUpload objects to rows of the FILE_UPLOAD table for greenDAO. bindValues writes the id
 * and file name into statement slots 1 and 2. readEntity and readKey read them back from cursor
 * columns offset and offset + 1, and updateKeyAfterInsert stores the new row id in the entity.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table FILE_UPLOAD. */
public class FileUploadDao extends AbstractDao<FileUpload, Long> {

	public static final String TABLENAME = "FILE_UPLOAD";

	/** Properties of entity FileUpload; read by greenDAO's DaoConfig. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
	}

	public FileUploadDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'FILE_UPLOAD' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'FILE_NAME' TEXT);"); // 1: fileName
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILE_UPLOAD'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FileUpload entity) {
		// Clearing matters here because neither slot is always bound: without it, a null id or
		// name would keep the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String fileName = entity.getFileName();
		if (fileName != null) {
			stmt.bindString(2, fileName);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected FileUpload readEntity(Cursor cursor, int offset) {
		FileUpload entity = new FileUpload();
		// Delegates to the three-argument readEntity, so both ways of reading share one column
		// mapping.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, FileUpload entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected Long updateKeyAfterInsert(FileUpload entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(FileUpload entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
