package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/** Part of the Bmob SDK stand-in (see cn.bmob.v3.Bmob): called once the call is done, e is null on success. */
public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
