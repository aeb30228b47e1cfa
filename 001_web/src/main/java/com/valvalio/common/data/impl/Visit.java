/*
 * A serializable visit. setValidate stores the flag and marks the visit dirty, even when the value
 * does not change. The mark stays set until clearDirty resets it.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IVisit;

import java.io.Serializable;

public class Visit implements IVisit, Serializable {
    private static final long serialVersionUID = 1L;

    private boolean validate;
    private boolean dirty;

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }
}
