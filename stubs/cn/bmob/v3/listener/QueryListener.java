/*
 * Stand-in for the Bmob SDK's single-result callback: done(result, null) on success, done(null, e) on failure.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
