/*
 * Holds two strings set once in the constructor and read back through getters.
 */
package com.brarifen.model;

public class StringPair {
    String first;
    String second;

    public StringPair(String first, String second) {

        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
