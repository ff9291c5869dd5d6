// Stand-in for the Sprinkles SQLite model library (se.emilsjolander:sprinkles), not the real library:
// save() writes the model as one row (INSERT OR REPLACE, so a goods_id saved twice stays one row).
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {

    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : Sprinkles.fields(getClass())) {
                Object value = f.get(this);
                values.put(f.getName(), value == null || value instanceof String ? (String) value : Sprinkles.GSON.toJson(value));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Sprinkles.table(getClass()).insertWithOnConflict(getClass().getSimpleName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
