/*
 * Plain holder that pairs a display text and a value with an integer id.
 */
package com.jalrovan.dropdownmenu;

public class DropdownItemObject {
    public String text;
    public int id;
    public String value;

    public DropdownItemObject(String text, String value, int id) {
        this.text = text;
        this.id = id;
        this.value = value;
    }
}
