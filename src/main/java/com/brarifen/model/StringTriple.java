/*
 * Holds two or three strings set in a constructor and read back through getters.
 */
package com.brarifen.model;

public class StringTriple {
    String first;
    String second;
    String third;

    /**
     * Leaves third null, so getThird returns null for objects built this way.
     */
    public StringTriple(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third=third;
    }
    public String getFirst() {
        return first;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }


}
