// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * The in-memory data of one configuration name: the managed model objects themselves, per class
 * in insertion order. Writers take writeLock from beginTransaction to commitTransaction; the
 * tables are guarded by this object's monitor. Fields are read and written by reflection.
 */
final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();
    /** The store of every object ever managed; the value is null once it is deleted. */
    private static final Map<Object, Store> OWNERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    volatile long version;
    private final Map<Class<?>, Set<Object>> mTables = new HashMap<>();
    private final List<Registration> mListeners = new CopyOnWriteArrayList<>();
    /** The version each looper thread reads: another thread's commit shows once that looper runs. */
    private final Map<Looper, Long> mSeen = Collections.synchronizedMap(new WeakHashMap<>());

    static synchronized Store named(String name) {
        return STORES.computeIfAbsent(name, n -> new Store());
    }

    static synchronized void drop(String name) {
        STORES.remove(name);
    }

    static Store of(Object object) {
        return OWNERS.get(object);
    }

    /** Unmanaged objects are valid; managed ones until they are deleted. */
    static boolean isValid(Object object) {
        return OWNERS.get(object) != null || !OWNERS.containsKey(object);
    }

    /** The persisted fields: every non-static, non-transient field of the model class. */
    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + cls.getSimpleName());
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values a field path reaches: "phones.number" gives the number of every phone. */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o != null) {
                    Object value = get(field(o.getClass(), name), o);
                    if (value instanceof RealmList) {
                        next.addAll((RealmList<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    /** What change listeners compare: the objects, their validity and their field values. */
    static List<Object> state(Collection<?> objects) {
        List<Object> state = new ArrayList<>();
        for (Object o : objects) {
            state.add(o);
            state.add(isValid(o));
            for (Field f : fields(o.getClass())) {
                Object value = get(f, o);
                state.add(value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value);
            }
        }
        return state;
    }

    synchronized List<Object> all(Class<?> cls) {
        Set<Object> table = mTables.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /** A new managed object from the no-argument constructor, with empty lists. */
    synchronized <E> E create(Class<E> cls) {
        E object;
        try {
            object = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        for (Field f : fields(cls)) {
            if (f.getType() == RealmList.class) {
                set(f, object, new RealmList<>(this));
            }
        }
        mTables.computeIfAbsent(cls, c -> new LinkedHashSet<>()).add(object);
        OWNERS.put(object, this);
        version++;
        return object;
    }

    /**
     * Copies an unmanaged object and what it links to into the store; objects with a primary key
     * replace the stored one with that key (update) in place. Managed objects are used as they
     * are.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copy(E source, boolean update, Map<Object, Object> copied) {
        if (source == null || OWNERS.get(source) == this) {
            return source;
        }
        if (copied.containsKey(source)) {
            return (E) copied.get(source);
        }
        Class<?> cls = source.getClass();
        Field primaryKey = null;
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                primaryKey = f;
            }
        }
        E target = null;
        if (primaryKey != null) {
            for (Object o : all(cls)) {
                if (Objects.equals(get(primaryKey, o), get(primaryKey, source))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + get(primaryKey, o));
                    }
                    target = (E) o;
                }
            }
        }
        if (target == null) {
            target = (E) create(cls);
        }
        copied.put(source, target);
        for (Field f : fields(cls)) {
            Object value = get(f, source);
            if (f.getType() == RealmList.class) {
                List<Object> elements = new ArrayList<>();
                if (value != null) {
                    for (Object element : (RealmList<?>) value) {
                        elements.add(copy(element, update, copied));
                    }
                }
                RealmList<Object> list = (RealmList<Object>) get(f, target);
                if (list == null || list.store != this) {
                    set(f, target, list = new RealmList<>(this));
                }
                list.items.clear();
                list.items.addAll(elements);
            } else {
                set(f, target, value instanceof RealmModel ? copy(value, update, copied) : value);
            }
        }
        return target;
    }

    /** Deletes the objects and clears the links and list entries that point at them. */
    synchronized void delete(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : objects) {
            if (OWNERS.get(o) == this) {
                gone.add(o);
            }
        }
        for (Object o : gone) {
            mTables.get(o.getClass()).remove(o);
            OWNERS.put(o, null);
        }
        for (Set<Object> table : mTables.values()) {
            for (Object o : table) {
                for (Field f : fields(o.getClass())) {
                    Object value = get(f, o);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(f, o, null);
                    }
                }
            }
        }
        version++;
    }

    synchronized void deleteAll() {
        for (Set<Object> table : mTables.values()) {
            for (Object o : table) {
                OWNERS.put(o, null);
            }
        }
        mTables.clear();
        version++;
    }

    /**
     * Ends the write: unmanaged objects that managed ones were given through plain setters are
     * copied in as a managed setter would, then every listener re-checks on its own thread.
     */
    void commit() {
        synchronized (this) {
            Map<Object, Object> copied = new IdentityHashMap<>();
            for (Set<Object> table : new ArrayList<>(mTables.values())) {
                for (Object o : new ArrayList<>(table)) {
                    for (Field f : fields(o.getClass())) {
                        Object value = get(f, o);
                        if (value instanceof RealmModel && OWNERS.get(value) != this && isValid(value)) {
                            set(f, o, copy(value, true, copied));
                        } else if (value instanceof RealmList && ((RealmList<?>) value).store != this) {
                            RealmList<Object> list = new RealmList<>(this);
                            list.addAll((RealmList<?>) value);
                            set(f, o, list);
                        }
                    }
                }
            }
            version++;
            long committed = version;
            for (Looper looper : new ArrayList<>(mSeen.keySet())) {
                if (looper == Looper.myLooper()) {
                    mSeen.put(looper, committed);
                } else {
                    new Handler(looper).post(() -> mSeen.merge(looper, committed, Math::max));
                }
            }
        }
        writeLock.unlock();
        for (Registration registration : mListeners) {
            registration.handler.post(registration);
        }
    }

    /** The version this thread's results show: the latest on threads without a looper and in a write. */
    long seen() {
        Looper looper = Looper.myLooper();
        if (looper == null || writeLock.isHeldByCurrentThread()) {
            return version;
        }
        return mSeen.computeIfAbsent(looper, l -> version);
    }

    /** Calls fire on this thread's looper after each commit that changes what state returns. */
    void listen(Object owner, Object listener, Supplier<List<Object>> state, Runnable fire) {
        mListeners.add(new Registration(owner, listener, state, fire));
    }

    /** Removes owner's registrations of listener, or all of owner's when listener is null. */
    static synchronized void unlisten(Object owner, Object listener) {
        for (Store store : STORES.values()) {
            store.mListeners.removeIf(r -> r.owner == owner && (listener == null || r.listener == listener));
        }
    }

    private final class Registration implements Runnable {
        final Handler handler = new Handler(Looper.myLooper());
        final Object owner;
        final Object listener;
        final Supplier<List<Object>> state;
        final Runnable fire;
        List<Object> last;

        Registration(Object owner, Object listener, Supplier<List<Object>> state, Runnable fire) {
            this.owner = owner;
            this.listener = listener;
            this.state = state;
            this.fire = fire;
            last = state.get();
        }

        @Override
        public void run() {
            List<Object> now = state.get();
            if (mListeners.contains(this) && !now.equals(last)) {
                last = now;
                fire.run();
            }
        }
    }
}
