// Stand-in for the Sprinkles SQLite model library (se.emilsjolander:sprinkles), not the real library:
// keeps the app's database; each Model subclass is a table of TEXT columns named after its fields.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Sprinkles {

    static final Gson GSON = new Gson();
    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "sprinkles.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The stored fields of a model class: its own non-static, non-transient fields. */
    static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The database, with the table of the given model class created if missing; goods_id is the key. */
    static SQLiteDatabase table(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cls.getSimpleName()).append(" (");
        List<Field> fields = fields(cls);
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).getName();
            sql.append(i > 0 ? ", " : "").append(name).append(" TEXT").append(name.equals("goods_id") ? " PRIMARY KEY" : "");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(")").toString());
        return db;
    }
}
