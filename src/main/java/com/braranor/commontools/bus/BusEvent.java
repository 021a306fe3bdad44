package com.braranor.commontools.bus;

/**
 * An event posted through {@link AppBus}: a code from {@link EventCode} and an optional payload.
 */
public class BusEvent {

    private final int code;
    private final Object data;

    public BusEvent(int code) {
        // Events built without a payload carry null data, so getData callers must handle null.
        this(code, null);
    }

    public BusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
