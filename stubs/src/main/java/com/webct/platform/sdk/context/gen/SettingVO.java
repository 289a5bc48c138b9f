package com.webct.platform.sdk.context.gen;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): a login setting, a name
 * and its value.
 */
public class SettingVO {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
