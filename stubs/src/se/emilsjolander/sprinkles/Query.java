// Stand-in for the Sprinkles SQLite model library (se.emilsjolander:sprinkles), not the real library.
package se.emilsjolander.sprinkles;

public final class Query {

    public static <T extends Model> ManyQuery<T> all(Class<T> cls) {
        return new ManyQuery<>(cls);
    }
}
