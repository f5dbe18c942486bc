package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;
import io.realm.internal.Row;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm 0.8x's io.realm.Realm. The database lives in memory, one store per Realm file
 * path (default.realm in the context's files dir), and outlives close() for the whole process.
 * getInstance gives each thread one instance per file, counted: each getInstance needs a close,
 * and only the last close really closes it. An instance and the objects it hands out may only be
 * used on the thread that opened it, until it is really closed. Writes are taken with or without
 * a transaction; executeTransaction undoes the block's writes when it throws.
 */
public class Realm {

    /**
     * Kept in memory only, so stored objects are lost when the process ends, unlike Realm, which
     * writes them to the file.
     */
    private static final Map<String, ImplicitTransaction> FILES = new HashMap<String, ImplicitTransaction>();
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<String, Realm>();
        }
    };

    private final String path;
    private final ImplicitTransaction store;
    private final Thread thread = Thread.currentThread();
    private int references;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(String path, ImplicitTransaction store) {
        this.path = path;
        this.store = store;
        synchronized (store) {
            CurrUserRealmProxy.initTable(store);
            MessagesRealmProxy.initTable(store);
            UsersTextedRealmProxy.initTable(store);
            FavoritesRealmProxy.initTable(store);
            BlockedRealmProxy.initTable(store);
            CurrUserRealmProxy.validateTable(store);
            MessagesRealmProxy.validateTable(store);
            UsersTextedRealmProxy.validateTable(store);
            FavoritesRealmProxy.validateTable(store);
            BlockedRealmProxy.validateTable(store);
        }
    }

    private static String path(Context context) {
        return new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public static Realm getInstance(Context context) {
        String path = path(context);
        Realm realm = INSTANCES.get().get(path);
        if (realm == null) {
            ImplicitTransaction store;
            synchronized (FILES) {
                store = FILES.get(path);
                if (store == null) {
                    store = new ImplicitTransaction();
                    FILES.put(path, store);
                }
            }
            realm = new Realm(path, store);
            INSTANCES.get().put(path, realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Deletes every stored object of the file; instances that are open stay usable.
     */
    public static boolean deleteRealmFile(Context context) {
        ImplicitTransaction store;
        synchronized (FILES) {
            store = FILES.get(path(context));
        }
        if (store == null) {
            return false;
        }
        store.removeAllRows();
        return true;
    }

    public void close() {
        checkIfValid();
        references--;
        if (references == 0) {
            inTransaction = false;
            INSTANCES.get().remove(path);
        }
    }

    boolean isClosed() {
        return references == 0;
    }

    void checkIfValid() {
        if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    long getId() {
        return path.hashCode();
    }

    String getPath() {
        return path;
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Not inside a transaction.");
        }
        inTransaction = false;
    }

    /**
     * Runs the block inside a transaction. When it throws, its writes are undone and the
     * exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        Map<Table, List<Object[]>> before = store.copyRows();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            store.restoreRows(before);
            inTransaction = false;
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * On a class with a primary key, the new object's key is unset ("" or 0), so no other object
     * may hold that key.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        // Works outside a transaction here; Realm throws IllegalStateException there.
        checkIfValid();
        Table table = getTable(clazz);
        return get(clazz, table.getRow(table.addEmptyRow()));
    }

    /**
     * The key is a String or a whole number, as the class's primary key needs, and must be new.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        Table table = getTable(clazz);
        return get(clazz, table.getRow(table.addEmptyRowWithPrimaryKey(primaryKeyValue)));
    }

    /**
     * The table of a model class, or of the model class a proxy extends.
     */
    Table getTable(Class<?> clazz) {
        String name = "class_" + model(clazz).getSimpleName();
        if (!store.hasTable(name)) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm");
        }
        return store.getTable(name);
    }

    private static Class<?> model(Class<?> clazz) {
        while (clazz.getSuperclass() != RealmObject.class) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }

    /**
     * A new proxy of the model class for the row.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        try {
            E object = (E) Class.forName("io.realm." + model(clazz).getSimpleName() + "RealmProxy").getDeclaredConstructor().newInstance();
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not find the generated proxy class for " + clazz, e);
        }
    }
}
