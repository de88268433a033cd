/*
 * Holds one value of type T together with a name and a label; every getter and setter is private,
 * so only code inside this class reaches the fields through them.
 */
package com.lanvivia.http.holder;

public final class ValueHolder<T> {

    protected T value;

    protected String name;
    protected String label;

    private String getName() {
        return name;
    }

    private T getValue() {
        return value;
    }

    private String getLabel() {
        return label;
    }

    private void setName(String name) {
        this.name = name;
    }


    private void setValue(T value) {
        this.value = value;
    }

    private void setLabel(String label) {
        this.label = label;
    }

}
