/*
 * Keeps three local SQLite tables behind static methods: favourites keyed by item and type,
 * start-config red corners keyed by id, and cached category entries stored as Gson JSON per
 * termId. Every method opens the database through getDb, which builds a new helper whenever
 * DailyNew.appContext is a different object, so callers need nothing but that context being set.
 * Row reading is shared per table by readCollections and readRedCorners, and each read closes its
 * cursor in a finally block.
 */
package cn.j.guang.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.StartConfigRedCornerEntity;
import cn.j.guang.entity.TermEntity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：收藏（商品 -1、小店 -4 及其它混合条目）、启动配置的红点、分类数据缓存
 */
public class CollectionDao {

	private static final String DB_NAME = "dailynew.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_COLLECTION = "collection";
	private static final String TABLE_RED_CORNER = "red_corner";
	private static final String TABLE_TERM = "term";

	private static DbHelper dbHelper;
	private static Context dbContext;

	/**
	 * onCreate runs only when the database file does not exist yet, so a schema change here does
	 * not reach an existing database unless DB_VERSION and onUpgrade change with it.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 同一条目（itemId + typeId）只收藏一次，再次收藏时替换旧记录（更新收藏时间）
			db.execSQL("CREATE TABLE " + TABLE_COLLECTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " itemId TEXT, typeId TEXT, date INTEGER, UNIQUE (itemId, typeId) ON CONFLICT REPLACE)");
			// id is the caller's own value, not generated; expiretTime is stored as given and no
			// query here filters on it.
			db.execSQL("CREATE TABLE " + TABLE_RED_CORNER + " (id INTEGER PRIMARY KEY,"
					+ " location TEXT, isClicked INTEGER, expiretTime INTEGER)");
			// No key or index: termId may repeat, and saveTerm adds a row each time.
			db.execSQL("CREATE TABLE " + TABLE_TERM + " (termId TEXT, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized so two threads cannot build two helpers at once; the context check is by
	 * reference, so a new context object replaces the helper.
	 */
	private static synchronized SQLiteDatabase getDb() {
		// 数据库跟随当前的应用上下文
		if (dbHelper == null || dbContext != DailyNew.appContext) {
			dbContext = DailyNew.appContext;
			dbHelper = new DbHelper(dbContext);
		}
		// getWritableDatabase hands back the helper's already open database, so calling getDb for
		// every operation does not reopen the file.
		return dbHelper.getWritableDatabase();
	}

	/* ******************** 收藏 ******************** */

	/**
	 * 收藏一个条目；typeId 为空时按空串保存
	 */
	public static void addCollection(CollectionMixEntity entity) {
		ContentValues values = new ContentValues();
		values.put("itemId", entity.itemId);
		// Null becomes the empty string because SQLite treats NULLs as distinct in a UNIQUE
		// constraint; a null typeId would never replace an older row, and removeCollection's
		// typeId = ? could not match it.
		values.put("typeId", entity.typeId == null ? "" : entity.typeId);
		values.put("date", entity.date);
		// Through ON CONFLICT REPLACE, collecting an item that is already there deletes the old
		// row and inserts a new one, so its _id and date both change.
		getDb().insert(TABLE_COLLECTION, null, values);
	}

	/**
	 * 按 itemId + typeId 取消收藏
	 */
	public static void removeCollection(CollectionMixEntity entity) {
		// Applies the same null-to-empty rule as addCollection so both sides name the same row.
		getDb().delete(TABLE_COLLECTION, "itemId = ? AND typeId = ?",
				new String[] { entity.itemId, entity.typeId == null ? "" : entity.typeId });
	}

	/**
	 * 按列名与值查询收藏（各列相等，值为 null 时按保存时的空串比较），两个数组为空时取全部；按收藏时间倒序
	 */
	public static List<CollectionMixEntity> queryCollections(String[] columns, String[] values,
			Class<CollectionMixEntity> cls) {
		// columns and values are matched by position and must have equal length; column names go
		// straight into the SQL text, so they must be real column names.
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				selection.append(" AND ");
			}
			selection.append(columns[i]).append(" = ?");
			// Writes back into the caller's array, so a null passed in is an empty string
			// afterwards.
			values[i] = values[i] == null ? "" : values[i];
		}
		// With no columns, selection and arguments are null and every row comes back, newest date
		// first. Example: columns {"itemId"} and values {"1003"} give itemId = ? bound to 1003.
		Cursor cursor = getDb().query(TABLE_COLLECTION, null, columns.length == 0 ? null : selection.toString(),
				columns.length == 0 ? null : values, null, null, "date DESC");
		return readCollections(cursor);
	}

	/**
	 * 分页取收藏，page 从 0 开始；type 0 为商品（typeId -1 或为空），1 为小店（-4），其它为全部
	 */
	public static ArrayList<CollectionMixEntity> queryPage(int page, int pageSize, int type) {
		// page 2 with pageSize 20 gives LIMIT 20 OFFSET 40, the rows 41 to 60 in date order.
		String limit = " ORDER BY date DESC LIMIT ? OFFSET ?";
		String count = String.valueOf(pageSize);
		String offset = String.valueOf(page * pageSize);
		Cursor cursor;
		// Goods also match the empty typeId that addCollection stores for a null type.
		if (type == 0) {
			cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COLLECTION + " WHERE typeId = ? OR typeId = ''" + limit,
					new String[] { CollectionMixEntity.TYPE_GOOD, count, offset });
		} else if (type == 1) {
			cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COLLECTION + " WHERE typeId = ?" + limit,
					new String[] { CollectionMixEntity.TYPE_SHOP, count, offset });
		} else {
			cursor = getDb().rawQuery("SELECT * FROM " + TABLE_COLLECTION + limit, new String[] { count, offset });
		}
		return readCollections(cursor);
	}

	/**
	 * Reads _id, itemId, typeId and date by name, so the cursor must hold all four columns; the
	 * cursor is closed even if reading throws.
	 */
	private static ArrayList<CollectionMixEntity> readCollections(Cursor cursor) {
		ArrayList<CollectionMixEntity> list = new ArrayList<CollectionMixEntity>();
		try {
			while (cursor.moveToNext()) {
				CollectionMixEntity entity = new CollectionMixEntity();
				entity.identity = cursor.getLong(cursor.getColumnIndex("_id"));
				entity.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
				entity.typeId = cursor.getString(cursor.getColumnIndex("typeId"));
				entity.date = cursor.getLong(cursor.getColumnIndex("date"));
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/* ******************** 红点 ******************** */

	public static List<StartConfigRedCornerEntity> queryRedCorners() {
		return readRedCorners(getDb().query(TABLE_RED_CORNER, null, null, null, null, null, null));
	}

	/**
	 * 按某一列的值查询红点，如 "id"、"location"
	 */
	public static List<StartConfigRedCornerEntity> queryByField(String field, Object value,
			Class<StartConfigRedCornerEntity> cls) {
		// field is put into the SQL text and must be a column name; value is bound as its
		// String.valueOf text, which suits id and location, while isClicked is stored as 1 or 0.
		return readRedCorners(getDb().query(TABLE_RED_CORNER, null, field + " = ?",
				new String[] { String.valueOf(value) }, null, null, null));
	}

	public static void save(StartConfigRedCornerEntity entity, Class<StartConfigRedCornerEntity> cls) {
		// id is the primary key, so SQLite rejects inserting a red corner whose id already exists;
		// existing rows change through update.
		getDb().insert(TABLE_RED_CORNER, null, redCornerValues(entity));
	}

	public static void update(StartConfigRedCornerEntity entity) {
		getDb().update(TABLE_RED_CORNER, redCornerValues(entity), "id = ?",
				new String[] { String.valueOf(entity.id) });
	}

	public static void delete(StartConfigRedCornerEntity entity) {
		getDb().delete(TABLE_RED_CORNER, "id = ?", new String[] { String.valueOf(entity.id) });
	}

	/**
	 * Shared by save and update so both write the same four columns; isClicked becomes 1 or 0 and
	 * readRedCorners maps 1 back to true.
	 */
	private static ContentValues redCornerValues(StartConfigRedCornerEntity entity) {
		ContentValues values = new ContentValues();
		values.put("id", entity.id);
		values.put("location", entity.location);
		values.put("isClicked", entity.isClicked ? 1 : 0);
		values.put("expiretTime", entity.expiretTime);
		return values;
	}

	private static List<StartConfigRedCornerEntity> readRedCorners(Cursor cursor) {
		List<StartConfigRedCornerEntity> list = new ArrayList<StartConfigRedCornerEntity>();
		try {
			while (cursor.moveToNext()) {
				StartConfigRedCornerEntity entity = new StartConfigRedCornerEntity();
				entity.id = cursor.getLong(cursor.getColumnIndex("id"));
				entity.location = cursor.getString(cursor.getColumnIndex("location"));
				entity.isClicked = cursor.getInt(cursor.getColumnIndex("isClicked")) == 1;
				entity.expiretTime = cursor.getLong(cursor.getColumnIndex("expiretTime"));
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/* ******************** 分类数据缓存 ******************** */

	public static List<TermEntity> queryTerms(TermEntity term) {
		List<TermEntity> list = new ArrayList<TermEntity>();
		// Only the json column is read, so each row yields a whole entity decoded by Gson rather
		// than just its termId.
		Cursor cursor = getDb().query(TABLE_TERM, new String[] { "json" }, "termId = ?",
				new String[] { term.termId }, null, null, null);
		try {
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), TermEntity.class));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Serialises the whole entity; rows are appended, so saving the same termId twice makes
	 * queryTerms return two entries until deleteTerm removes them all.
	 */
	public static void saveTerm(TermEntity term) {
		ContentValues values = new ContentValues();
		values.put("termId", term.termId);
		values.put("json", new Gson().toJson(term));
		getDb().insert(TABLE_TERM, null, values);
	}

	public static void deleteTerm(TermEntity term) {
		getDb().delete(TABLE_TERM, "termId = ?", new String[] { term.termId });
	}
}
