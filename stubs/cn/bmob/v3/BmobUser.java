/*
 * Stand-in for the Bmob SDK's user sign-in service. Users are rows of the "_User" table of the
 * local store (see BmobStore); the logged-in user's objectId is kept in the SharedPreferences file
 * "bmob_user" (key "objectId"), and getCurrentUser reads that user's row afresh, so it reflects
 * every update. Passwords are kept in the store but never handed back.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Collections;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String email;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Adds this user (202 username taken, 203 email taken, 209 mobile taken) and logs them in.
     */
    @SuppressWarnings("unchecked")
    public <T> void signUp(final SaveListener<T> listener) {
        BmobException error = null;
        try {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                throw new BmobException(304, "username or password is null.");
            }
            insert();
            setCurrentId(getObjectId());
        } catch (BmobException e) {
            error = e;
        }
        final T user = error == null ? (T) this : null;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    /**
     * Logs in by username, mobile number or email with the password (101 when none fits).
     */
    public static <T> void loginByAccount(String account, String password, final LogInListener<T> listener) {
        T found = null;
        BmobException error = null;
        try {
            synchronized (BmobStore.class) {
                JsonObject root = BmobStore.load();
                JsonObject row = null;
                for (String key : new String[] {"username", "mobilePhoneNumber", "email"}) {
                    JsonObject candidate = BmobStore.findRow(root, "_User", key, account);
                    if (row == null && candidate != null && password.equals(BmobStore.str(candidate, "password"))) {
                        row = candidate;
                    }
                }
                if (row == null) {
                    throw new BmobException(101, "username or password incorrect.");
                }
                found = BmobStore.toObject(root, row, BmobStore.<T>typeOf(listener), Collections.<String>emptySet());
                setCurrentId(BmobStore.str(row, "objectId"));
            }
        } catch (BmobException e) {
            error = e;
        }
        final T user = found;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    /**
     * The logged-in user as a c, or null when nobody is logged in.
     */
    public static <T> T getCurrentUser(Class<T> c) {
        String id = currentId();
        if (id == null) {
            return null;
        }
        try {
            return BmobStore.get(c, id, Collections.<String>emptySet());
        } catch (BmobException e) {
            return null;
        }
    }

    public static void logOut() {
        setCurrentId(null);
    }

    /**
     * 206 when nobody is logged in, 210 when oldPassword is not the user's password.
     */
    public static void updateCurrentUserPassword(String oldPassword, String newPassword, UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.class) {
                JsonObject row = BmobStore.findRow(BmobStore.load(), "_User", "objectId", currentId());
                if (row == null) {
                    throw new BmobException(206, "User cannot be altered without sessionToken Error.");
                }
                if (!oldPassword.equals(BmobStore.str(row, "password"))) {
                    throw new BmobException(210, "old password incorrect.");
                }
                setPassword(row, newPassword);
            }
        } catch (BmobException e) {
            error = e;
        }
        Bmob.done(listener, error);
    }

    /**
     * Sets the password of the user whose mobile number the code was sent to (see BmobSMS); 207
     * when no such code was sent.
     */
    public static void resetPasswordBySMSCode(String code, String newPassword, UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (BmobStore.class) {
                String mobile = BmobSMS.mobileOf(code);
                if (mobile == null) {
                    throw new BmobException(207, "code error.");
                }
                JsonObject row = BmobStore.findRow(BmobStore.load(), "_User", "mobilePhoneNumber", mobile);
                if (row == null) {
                    throw new BmobException(101, "no user with mobile " + mobile + ".");
                }
                setPassword(row, newPassword);
                BmobSMS.consume(mobile);
            }
        } catch (BmobException e) {
            error = e;
        }
        Bmob.done(listener, error);
    }

    /**
     * No mail can be sent from here: for a known email the reset mail is only logged (tag
     * "BmobUser"); 205 when no user has that email.
     */
    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        BmobException error = null;
        try {
            if (BmobStore.findRow(BmobStore.load(), "_User", "email", email) == null) {
                throw new BmobException(205, "no user found with email '" + email + "'.");
            }
            Log.i("BmobUser", "password reset mail sent to " + email);
        } catch (BmobException e) {
            error = e;
        }
        Bmob.done(listener, error);
    }

    private static void setPassword(JsonObject row, String password) throws BmobException {
        JsonObject fields = new JsonObject();
        fields.addProperty("password", password);
        BmobStore.update("_User", BmobStore.str(row, "objectId"), fields);
    }

    static String currentId() {
        Context context = Bmob.getApplicationContext();
        return context == null ? null : prefs(context).getString("objectId", null);
    }

    private static void setCurrentId(String objectId) {
        Context context = Bmob.getApplicationContext();
        if (context != null) {
            prefs(context).edit().putString("objectId", objectId).commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
    }
}
