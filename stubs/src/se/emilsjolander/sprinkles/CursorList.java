// Stand-in for the Sprinkles SQLite model library (se.emilsjolander:sprinkles), not the real library:
// holds the rows ManyQuery.get() has read.
package se.emilsjolander.sprinkles;

import java.util.List;

public final class CursorList<T extends Model> {

    private final List<T> rows;

    CursorList(List<T> rows) {
        this.rows = rows;
    }

    public List<T> asList() {
        return rows;
    }
}
