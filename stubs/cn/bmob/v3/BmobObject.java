/*
 * Stand-in for the Bmob SDK's BmobObject: a row of a backend table (see BmobStore), made from the
 * subclass's fields. As with Bmob, a subclass should use boxed types (Integer, Boolean, Double) for
 * its columns: update sends every non-null field, and a primitive is never null.
 */
package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.io.Serializable;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Adds this object as a new row; answers its new objectId, which is also set on this object.
     */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            insert();
        } catch (BmobException e) {
            error = e;
        }
        final String id = error == null ? objectId : null;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(id, e);
            }
        });
    }

    void insert() throws BmobException {
        JsonObject row = BmobStore.insert(BmobStore.tableOf(getClass()), BmobStore.toRow(this));
        objectId = BmobStore.str(row, "objectId");
        createdAt = BmobStore.str(row, "createdAt");
        updatedAt = BmobStore.str(row, "updatedAt");
    }

    /**
     * Writes the non-null fields of this object into the row objectId. A user can only change
     * their own row (206 otherwise).
     */
    public void update(String objectId, UpdateListener listener) {
        BmobException error = null;
        try {
            if (this instanceof BmobUser && (objectId == null || !objectId.equals(BmobUser.currentId()))) {
                throw new BmobException(206, "User cannot be altered without sessionToken Error.");
            }
            BmobStore.update(BmobStore.tableOf(getClass()), objectId, BmobStore.toRow(this));
        } catch (BmobException e) {
            error = e;
        }
        Bmob.done(listener, error);
    }

    public void delete(String objectId, UpdateListener listener) {
        BmobException error = null;
        try {
            BmobStore.delete(BmobStore.tableOf(getClass()), objectId);
        } catch (BmobException e) {
            error = e;
        }
        Bmob.done(listener, error);
    }
}
