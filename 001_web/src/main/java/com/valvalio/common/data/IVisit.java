/*
 * Per-session state: a validity flag plus a dirty mark for saving.
 */
package com.valvalio.common.data;

public interface IVisit {
    public boolean isValidate();

    public void setValidate(boolean validate);

    public boolean isDirty();

    public void clearDirty();
}
