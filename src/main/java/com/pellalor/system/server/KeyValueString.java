/*
 * A named text request part, one for each name and value pair.
 */
package com.pellalor.system.server;

public class KeyValueString {
    public String name;
    public String value;

    public KeyValueString(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
