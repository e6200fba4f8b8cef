/*
 * Stand-in for the Bmob SDK's login callback: done(user, null) on success, done(null, e) on failure.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
