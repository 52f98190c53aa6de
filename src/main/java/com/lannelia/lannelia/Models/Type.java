/*
 * Holds one fixed category entry for the grids. istype decides whether a search sends ptype or
 * subtype, and toString returns the label, which is the text list adapters display.
 */
package com.lannelia.lannelia.Models;

import java.io.Serializable;

/**
 * A place category shown in the type grids. Each one fills either name (a category, searched as
 * ptype) or subtype (searched as subtype); label is the shown text and icon a drawable res id.
 * Serializable because it travels as the "Type" extra and argument.
 */
public class Type implements Serializable {
    private final String name;
    private final String subtype;
    private final String label;
    private final int icon;

    public Type(String name, String subtype, String label, int icon) {
        this.name = name;
        this.subtype = subtype;
        this.label = label;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getSubtype() {
        return subtype;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * True for a category search by name, false for a search by subtype.
     */
    public boolean istype() {
        // Tests only name, so a Type with an empty name counts as a subtype search even when
        // subtype is empty too; a null name would throw.
        return name.length() > 0;
    }

    @Override
    public String toString() {
        return label;
    }
}
