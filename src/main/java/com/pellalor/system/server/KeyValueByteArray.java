/*
 * A named binary request part, such as the activity's picture.
 */
package com.pellalor.system.server;

public class KeyValueByteArray {
    public String name;
    public byte[] bsValue;

    public KeyValueByteArray(String name, byte[] bsValue) {
        this.name = name;
        this.bsValue = bsValue;
    }
}
