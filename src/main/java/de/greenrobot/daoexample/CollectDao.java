/*
 * Maps Collect objects to rows of the COLLECT table for greenDAO. createTable and dropTable manage
 * the table. bindValues writes an entity's fields into a statement, and readEntity and readKey
 * rebuild entities and keys from the cursor columns that start at offset. The column positions 0,
 * 1 and 2 match the ordinals in Properties and the column order of the CREATE statement, so all
 * three must change together.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table COLLECT. */
public class CollectDao extends AbstractDao<Collect, Long> {

	public static final String TABLENAME = "COLLECT";

	/** Properties of entity Collect; read by greenDAO's DaoConfig. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
	}

	public CollectDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is SQLite's row id, so an insert with no id bound gets the next free number.
		db.execSQL("CREATE TABLE " + constraint + "'COLLECT' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'NAME' TEXT," // 1: name
				+ "'TYPE' INTEGER NOT NULL );"); // 2: type
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLLECT'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Collect entity) {
		// Clearing first keeps a null id or name from leaving the previous entity's value in the
		// reused statement. A slot left unbound is written as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
		stmt.bindLong(3, entity.getType());
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected Collect readEntity(Cursor cursor, int offset) {
		return new Collect(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.getInt(offset + 2)); // type
	}

	@Override
	protected void readEntity(Cursor cursor, Collect entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setType(cursor.getInt(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(Collect entity, long rowId) {
		// Called with the row id SQLite gave the new row, so a Collect inserted with a null id
		// carries its key afterwards.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(Collect entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
