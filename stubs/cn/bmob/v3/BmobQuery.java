/*
 * Stand-in for the Bmob SDK's query over a table of the local store (see BmobStore). The table is
 * that of the class the listener is made for. As with Bmob, at most 10 rows come back unless
 * setLimit says otherwise.
 */
package cn.bmob.v3;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    private final Map<String, List<JsonElement>> where = new LinkedHashMap<>();
    private final Set<String> include = new HashSet<>();
    private String order;
    private int limit = 10;
    private int skip;

    /**
     * value may be a number, boolean, text or a BmobObject (same objectId).
     */
    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, Collections.singletonList(BmobStore.toJson(value)));
        return this;
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        List<JsonElement> list = new ArrayList<>();
        for (Object value : values) {
            list.add(BmobStore.toJson(value));
        }
        where.put(key, list);
        return this;
    }

    /**
     * Comma separated column names, "-" before a name for descending.
     */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * Comma separated pointer columns to read in full.
     */
    public BmobQuery<T> include(String keys) {
        include.addAll(Arrays.asList(keys.split("\\s*,\\s*")));
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        List<T> found = null;
        BmobException error = null;
        try {
            found = BmobStore.find(BmobStore.<T>typeOf(listener), where, order, skip, limit, include);
        } catch (BmobException e) {
            error = e;
        }
        final List<T> list = found;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }

    /**
     * The row objectId (101 when there is none).
     */
    public void getObject(String objectId, final QueryListener<T> listener) {
        T found = null;
        BmobException error = null;
        try {
            found = BmobStore.get(BmobStore.<T>typeOf(listener), objectId, include);
        } catch (BmobException e) {
            error = e;
        }
        final T object = found;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(object, e);
            }
        });
    }
}
