// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND; or() starts another AND-branch of the current group, so AND
 * binds tighter. A path through a list matches when any element does. Calls change the query in
 * place and return it.
 */
public class RealmQuery<E> {
    private final Store mStore;
    private final Class<E> mClass;
    /** Open groups, innermost first; each is a list of OR-ed branches of AND-ed conditions. */
    private final Deque<List<List<Predicate<Object>>>> mGroups = new ArrayDeque<>();
    private String mSortField;
    private Sort mSortOrder;

    RealmQuery(Store store, Class<E> cls) {
        mStore = store;
        mClass = cls;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = mGroups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        return add(o -> Store.values(o, fieldName).stream().anyMatch(test));
    }

    private static Object normalized(Object value) {
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    private RealmQuery<E> equal(String fieldName, Object value, boolean equal) {
        // Here a value whose type differs from the field's simply fails to match, after an Integer
        // is widened to Long so that it meets long fields; Realm instead rejects a query whose
        // value type does not fit the field.
        return add(fieldName, v -> Objects.equals(normalized(v), normalized(value)) == equal);
    }

    private static Predicate<Object> matches(List<List<Predicate<Object>>> group) {
        return o -> group.stream().anyMatch(branch -> branch.stream().allMatch(c -> c.test(o)));
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        mGroups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(matches(mGroups.pop()));
    }

    public RealmQuery<E> or() {
        mGroups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    /** A condition that no object meets. */
    public RealmQuery<E> alwaysFalse() {
        return add(o -> false);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return equal(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return equal(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return equal(fieldName, value, false);
    }

    /** Case-sensitive. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        mSortField = fieldName;
        mSortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mStore, mClass, matches(mGroups.getLast()), mSortField, mSortOrder);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
