/*
 * Drives a plug-in's steps as a state machine. Transitions are kept in the order they are added.
 * onEvent finds the first transition that leaves the current state on that event, moves to its
 * target and runs its task. setState jumps to a state without running any task.
 */
package com.wallet.pay.sdk.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in's state machine: an event that has a transition from the current state moves it to
 * the transition's state and starts the transition's task. Other events are ignored.
 */
public class PluginCallback {

    public interface PromptCallbackListener {
        void start();
    }

    public class Transition {
        final int from;

        final int to;

        final int event;

        final PromptCallbackListener task;

        public Transition(int from, int to, int event, PromptCallbackListener task) {
            this.from = from;
            this.to = to;
            this.event = event;
            this.task = task;
        }
    }

    /**
     * Checked in insertion order, so when two transitions match, the one added first wins.
     */
    private final List<Transition> transitions = new ArrayList<Transition>();

    private int state;

    public PluginCallback(int initialState) {
        state = initialState;
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    /** The task may send the next event from inside its start(). */
    public void onEvent(int event) {
        for (Transition transition : transitions) {
            // Example: in state 1 with a transition from 1 to 2 on event 7, onEvent(7) sets state
            // 2 and runs its task, while onEvent(8) does nothing.
            if (transition.from == state && transition.event == event) {
                // The state is set before start, so an event the task sends from start is matched
                // against the new state.
                state = transition.to;
                transition.task.start();
                // Returning at once means one event makes at most one move, and the loop does not
                // continue after a task has sent further events.
                return;
            }
        }
    }

    public void setState(int state) {
        this.state = state;
    }
}
