/*
 * Tracks network tasks in one process-wide list. Callers add and remove tasks as they start and
 * end them. cancel(tag) stops and drops every task whose getTag equals the tag, so a closing
 * screen ends only its own requests.
 */
package com.wallet.base.framework.beans;

import java.util.ArrayList;
import java.util.List;

import app.net.BaseRequest;

/**
 * The tasks that are running, so that a screen cancels its own (by its tag) when it closes.
 */
public class TaskManager {

    private static TaskManager instance;

    private final List<BaseRequest> tasks = new ArrayList<BaseRequest>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized void add(BaseRequest task) {
        tasks.add(task);
    }

    public synchronized void remove(BaseRequest task) {
        tasks.remove(task);
    }

    public synchronized void cancel(String tag) {
        // Loops over a copy, so removing from tasks inside the loop cannot throw
        // ConcurrentModificationException.
        for (BaseRequest task : new ArrayList<BaseRequest>(tasks)) {
            // tag must not be null; a task whose getTag is null never matches.
            if (tag.equals(task.getTag())) {
                task.cancel();
                tasks.remove(task);
            }
        }
    }
}
