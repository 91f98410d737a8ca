// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One instance per configuration name and thread, counted: getInstance on the same thread hands
 * out the same instance and close releases one count. All instances of a name share one store,
 * so a commit on one thread is seen by the others.
 */
public class Realm implements Closeable {
    private static final Map<String, Map<Thread, Realm>> INSTANCES = new HashMap<>();

    private final String mName;
    private final Store mStore;
    private int mCount = 1;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(String name) {
        mName = name;
        mStore = Store.named(name);
    }

    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (INSTANCES) {
            Map<Thread, Realm> instances = INSTANCES.computeIfAbsent(configuration.name, n -> new HashMap<>());
            Realm realm = instances.get(Thread.currentThread());
            if (realm == null) {
                instances.put(Thread.currentThread(), realm = new Realm(configuration.name));
            } else {
                realm.mCount++;
            }
            return realm;
        }
    }

    /** Refused while an instance of the configuration is open on any thread. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (INSTANCES) {
            Map<Thread, Realm> instances = INSTANCES.get(configuration.name);
            if (instances != null && !instances.isEmpty()) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm.");
            }
            Store.drop(configuration.name);
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (INSTANCES) {
            if (mCount > 0 && --mCount == 0) {
                INSTANCES.get(mName).remove(Thread.currentThread());
            }
        }
    }

    public boolean isClosed() {
        return mCount == 0;
    }

    public void beginTransaction() {
        mStore.writeLock.lock();
    }

    public void commitTransaction() {
        mStore.commit();
    }

    /** Commits also when execute throws: there is no rollback. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(mStore, cls);
    }

    public <E extends RealmModel> E createObject(Class<E> cls) {
        return mStore.create(cls);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return mStore.copy(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return mStore.copy(object, true, new IdentityHashMap<>());
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void deleteAll() {
        mStore.deleteAll();
    }
}
