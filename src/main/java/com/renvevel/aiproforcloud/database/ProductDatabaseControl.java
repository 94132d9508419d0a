/*
 * Keeps a local SQLite copy of the product list in one table, reached through a single lazily
 * created instance whose constructor opens a writable database via the nested helper. Callers
 * replace the whole list with setProductList, which clears the table and then inserts each entry.
 * They can also remove rows by product number and read every row back as ProductInfoReturn
 * objects. Rows are written by column name but read back by column position, so the column order
 * in onCreate and the index order in getProductList must stay aligned.
 */
package com.renvevel.aiproforcloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvevel.aiproforcloud.httpreturn.ProductInfoReturn;
import com.renvevel.aiproforremote.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ProductDatabaseControl {

	public static final String TAG = "Aipro-ProductDatabaseControl";

	public static final String PRODUCT_DATABASE_NAME = "Product_Info";
	public static final String PRODUCT_TABLE_NAME = "product";

	public static final String PRODUCT_ID = "id";
	public static final String PRODUCT_VERSION = "version";
	public static final String PRODUCT_PRODUCTNAME = "name";
	public static final String PRODUCT_PRODUCTNUMBER = "number";
	public static final String PRODUCT_DESCRIPTION = "description";
	public static final String PRODUCT_ISREGISTER = "isRegister";

	public static void Logd(String message) {
		Application.Logd(TAG, message);
	}

	/**
	 * Writable handle opened once in the constructor and shared by every method of the singleton.
	 */
	SQLiteDatabase mDb;

	private ProductDatabaseControl() {
		ProductDatabaseHelper mDbHelper = new ProductDatabaseHelper(
				Application.getInstance(),
				PRODUCT_DATABASE_NAME);
		mDb = mDbHelper.getWritableDatabase();
	}

	public static ProductDatabaseControl getInstance() {
		return ProductDatabaseControlProduce.instance;
	}

	/**
	 * Holder class: the JVM initializes it on the first getInstance call, so the database opens
	 * then, once, without explicit locking.
	 */
	static class ProductDatabaseControlProduce {
		static ProductDatabaseControl instance = new ProductDatabaseControl();
	}

	public void addProduct(ProductInfoReturn product) {
		addProduct(product.getId(), product.getVersion(),
				product.getDescription(), product.getName(), product.getNumber(), product.getIsRegister());
	}

	/**
	 * Appends one row; nothing checks for an existing row with the same id or number, so repeated
	 * calls add duplicates.
	 */
	public void addProduct(int id, int version, String describe,
			String productName, String productNumber,String isRegister) {

		ContentValues cv = new ContentValues();
		cv.put(PRODUCT_ID, id);
		cv.put(PRODUCT_VERSION, version);
		cv.put(PRODUCT_PRODUCTNAME, productName);
		cv.put(PRODUCT_PRODUCTNUMBER, productNumber);
		cv.put(PRODUCT_DESCRIPTION, describe);
		cv.put(PRODUCT_ISREGISTER, isRegister);

		mDb.insert(PRODUCT_TABLE_NAME, null, cv);

	}

	/**
	 * Replaces rather than merges: existing rows are deleted first, so an empty list leaves the
	 * table empty.
	 */
	public void setProductList(List<ProductInfoReturn> products) {
		Logd("14929 - setProductList - size() = " + products);

		clearProduct();
		for (ProductInfoReturn productInfoReturn : products) {
			Logd("14929 - setProductList - name = "
					+ productInfoReturn.getName());

			addProduct(productInfoReturn);
		}
	}

	/**
	 * Array form of the same replace-all operation.
	 */
	public void setProductList(ProductInfoReturn[] products) {
		Logd("14929 - setProductList - size() = " + products);

		clearProduct();
		for (ProductInfoReturn productInfoReturn : products) {
			Logd("14929 - setProductList - name = "
					+ productInfoReturn.getName());

			addProduct(productInfoReturn);
		}
	}

	public void removeProduct(ProductInfoReturn product) {
		removeProduct(product.getNumber());
	}

	/**
	 * Deletes every row with this number, since the table has no key that prevents duplicates.
	 */
	public void removeProduct(String deleteProductNumber) {

		mDb.delete(PRODUCT_TABLE_NAME, "number=?",
				new String[] { deleteProductNumber });
	}

	public void clearProduct() {

		mDb.delete(PRODUCT_TABLE_NAME, null, null);
	}

	public List<ProductInfoReturn> getProductList() {

		Cursor cursor = mDb.query(PRODUCT_TABLE_NAME, null,
				null, null, null, null, null, null);

		List<ProductInfoReturn> products = new ArrayList<ProductInfoReturn>();

		// Indexes follow the onCreate column order: id, version, description, name, number,
		// isRegister; reordering the columns there breaks this mapping.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int version = cursor.getInt(1);
			String description = cursor.getString(2);
			String productName = cursor.getString(3);
			String productNumber = cursor.getString(4);
			String productRegister = cursor.getString(5);

			products.add(new ProductInfoReturn(id, version, description,
					productName, productNumber, productRegister));
		}

		cursor.close();

		return products;
	}

	public class ProductDatabaseHelper extends SQLiteOpenHelper {

		public static final int VERSION = 1;

		public ProductDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version,
				DatabaseErrorHandler databaseErrorHandler) {
			super(context, name, factory, version, databaseErrorHandler);
		}

		public ProductDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public ProductDatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		public ProductDatabaseHelper(Context context, String name) {
			// Used by the outer constructor: default cursor factory and schema VERSION 1.
			super(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets creation succeed when the table is already present; id and
			// version are INT, and the text fields are varchar(50).
			db.execSQL("create table IF NOT EXISTS "
					+ PRODUCT_TABLE_NAME
					+ "("
					+ PRODUCT_ID
					+ " INT, "
					+ PRODUCT_VERSION
					+ " INT, "
					+ PRODUCT_DESCRIPTION
					+ " varchar(50), "
					+ PRODUCT_PRODUCTNAME
					+ " varchar(50), "
					+ PRODUCT_PRODUCTNUMBER
					+ " varchar(50), "
					+ PRODUCT_ISREGISTER + " varchar(50))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
