package com.wellaza.sdk.core.param;

/**
 * One named config or order parameter.
 */
public class Param {

    private final String name;
    private final String value;
    /**
     * The third constructor argument as the channel readers give it (false for the plain values
     * in use); nothing in the SDK reads it yet.
     */
    private final boolean flag;

    public Param(String name, String value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
