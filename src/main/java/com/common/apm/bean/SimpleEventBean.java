/*
 * Event that carries only a name chosen by the caller, with no file and no extra fields.
 */
package com.common.apm.bean;

public final class SimpleEventBean extends EventBean {

    public SimpleEventBean(String eventName) {
        this.eventName = eventName;
    }

}
