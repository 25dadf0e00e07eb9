/*
 * Maps a numeric task id to a new request object, stamps it with that id and the caller's tag, and
 * registers it with TaskManager before returning it. One shared factory instance serves all
 * callers.
 */
package com.wallet.paysdk.beans;

import android.content.Context;

import com.wallet.app.task.SendSmsTask;
import com.wallet.base.framework.beans.TaskManager;

import app.net.BaseRequest;
import app.payment.task.BindCardTask;
import app.payment.task.CardInfoTask;
import app.payment.task.CompleteCardTask;
import app.payment.task.ModifyPwdTask;
import app.payment.task.SafeVerifyTask;
import app.payment.task.SetPwdRequestTask;
import app.payment.task.SetPwdTask;

/**
 * Makes the pay tasks by id and registers them with the TaskManager under the caller's tag.
 */
public class TaskFactory {

    private static final TaskFactory INSTANCE = new TaskFactory();

    public static TaskFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds and registers a new instance, so asking twice for id 14 registers two
     * BalancePayTask objects. For example create(ctx, 258, "pay") returns a SafeHandleTask already
     * carrying 258 and "pay".
     */
    public BaseRequest create(Context context, int id, String tag) {
        BaseRequest task;
        switch (id) {
        case 4:
            task = new CardInfoTask(context);
            break;
        case 5:
            task = new SendSmsTask(context);
            break;
        case 11:
            task = new SafeVerifyTask(context);
            break;
        case 13:
            task = new BindSmsTask(context);
            break;
        case 14:
            task = new BalancePayTask(context);
            break;
        case 16:
            task = new CalcPaymentTask(context);
            break;
        case 258:
            task = new SafeHandleTask(context);
            break;
        case 259:
            task = new ModifyPwdTask(context);
            break;
        case 260:
            task = new SetPwdTask(context);
            break;
        case 262:
            task = new SetPwdRequestTask(context);
            break;
        case 513:
            task = new BindCardTask(context);
            break;
        case 515:
            task = new CompleteCardTask(context);
            break;
        // An unknown id throws before anything is registered, so TaskManager never receives a task
        // for it.
        default:
            throw new IllegalArgumentException("no task " + id);
        }
        // setTask runs before add so the task already carries its id and tag when it is
        // registered.
        task.setTask(id, tag);
        TaskManager.getInstance().add(task);
        return task;
    }
}
