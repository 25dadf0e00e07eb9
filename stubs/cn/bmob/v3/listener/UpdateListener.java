package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/** Part of the Bmob SDK stand-in (see cn.bmob.v3.Bmob): called once the call is done, e is null on success. */
public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
