/*
 * Stand-in for the Bmob SDK's save/sign-up callback: done(result, null) on success, done(null, e) on failure.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
