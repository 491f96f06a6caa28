package com.prinodex.ch65wanapp.base.event;

/**
 * An action from a list row (its meaning is up to each adapter) and the data it concerns.
 */
public class BaseAdapterEvent<T> {
    private int action;
    private T data;

    /**
     * Both values are fixed at construction.
     */
    public BaseAdapterEvent(int action, T data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public T getData() {
        return data;
    }
}
