// Stand-in for net.tsz.afinal.FinalDb (the afinal ORM, not served by any registry).
// Works for real on android.database.sqlite: one table per entity class (named after the class's
// simple name), one column per declared non-static field, primary key "id" (autoincrement).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static final String KEY = "id";

	private final SQLiteDatabase mDb;
	private final Set<Class<?>> mTables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		mDb = db;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		mDb.insert(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity) {
		try {
			Field key = entity.getClass().getDeclaredField(KEY);
			key.setAccessible(true);
			mDb.update(table(entity.getClass()), values(entity), KEY + " = ?",
					new String[] { String.valueOf(key.get(entity)) });
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	/** The where and order text are the caller's SQL, used as given. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table(clazz));
		if (strWhere != null && strWhere.trim().length() > 0) {
			sql.append(" WHERE ").append(strWhere);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		List<T> list = new ArrayList<T>();
		Cursor c = mDb.rawQuery(sql.toString(), null);
		try {
			while (c.moveToNext()) {
				list.add(read(clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		mDb.delete(table(clazz), strWhere, null);
	}

	public void deleteAll(Class<?> clazz) {
		mDb.delete(table(clazz), null, null);
	}

	/** Returns the table name, creating the table on first use. */
	private synchronized String table(Class<?> clazz) {
		// The table takes the simple class name, unlike afinal, which uses the full class name
		// with dots turned into underscores when the class has no Table annotation.
		String name = clazz.getSimpleName();
		if (mTables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
					.append(" (").append(KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				if (!f.getName().equals(KEY)) {
					sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
				}
			}
			mDb.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	/** Every field except the key, which the database assigns. */
	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.getName().equals(KEY)) {
					continue;
				}
				Object v = f.get(entity);
				String col = f.getName();
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Boolean) {
					cv.put(col, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					cv.put(col, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(col, ((Number) v).longValue());
				} else {
					cv.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
		return cv;
	}

	private static <T> T read(Class<T> clazz, Cursor c) {
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			T entity = ctor.newInstance();
			for (Field f : fields(clazz)) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || (c.isNull(i) && !f.getType().isPrimitive())) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				} else if (t == float.class || t == Float.class) {
					f.set(entity, c.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(entity, c.getDouble(i));
				} else if (t == String.class) {
					f.set(entity, c.getString(i));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
