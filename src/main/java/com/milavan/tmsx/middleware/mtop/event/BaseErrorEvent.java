/*
 * Wraps one ErrorEvent, which is set once in the constructor and then only read through its
 * getter.
 */
package com.milavan.tmsx.middleware.mtop.event;

public class BaseErrorEvent {

    private ErrorEvent errorEvent;

    public BaseErrorEvent(ErrorEvent errorEvent) {
        this.errorEvent = errorEvent;
    }

    public ErrorEvent getErrorEvent() {
        return errorEvent;
    }

}
