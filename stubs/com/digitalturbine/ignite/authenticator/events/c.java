// Stand-in for Digital Turbine Ignite's error event (outside SDK): carries the raw error code that ErrorReportBuilder reads.
package com.digitalturbine.ignite.authenticator.events;

public class c {

    private final Object code;

    public c(Object code) {
        this.code = code;
    }

    public Object a() {
        return code;
    }
}
