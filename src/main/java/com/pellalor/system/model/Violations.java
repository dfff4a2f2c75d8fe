/*
 * One named violation; the schema sync fills only name, taken from the server's plain list.
 */
package com.pellalor.system.model;

public class Violations {
    public int pk_id = -1;
    public String name;
}
