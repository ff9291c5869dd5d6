// Stand-in for the Sprinkles SQLite model library (se.emilsjolander:sprinkles), not the real library:
// get() reads every row of the model's table, the most recently saved first.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ManyQuery<T extends Model> {

    private final Class<T> cls;

    ManyQuery(Class<T> cls) {
        this.cls = cls;
    }

    public CursorList<T> get() {
        List<T> rows = new ArrayList<>();
        // Sprinkles keeps its cursor open behind CursorList; this stub reads all rows at once,
        // newest rowid first, and closes it.
        Cursor cursor = Sprinkles.table(cls).query(cls.getSimpleName(), null, null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                T row = cls.getDeclaredConstructor().newInstance();
                for (Field f : Sprinkles.fields(cls)) {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow(f.getName()));
                    if (value != null) {
                        f.set(row, f.getType() == String.class ? value : Sprinkles.GSON.fromJson(value, f.getGenericType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return new CursorList<>(rows);
    }
}
