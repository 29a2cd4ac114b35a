package org.valnefen.setlistfiletype;

import java.io.IOException;

import org.netbeans.spi.actions.AbstractSavable;

/**
 * Unsaved changes of a set list. It is registered, and held in the set list's lookup, while the set list
 * is modified.
 */
public class SetListSavable extends AbstractSavable {

    private final SetListDataObject dataObject;

    SetListSavable(SetListDataObject dataObject) {
        this.dataObject = dataObject;
        register();
    }

    @Override
    protected String findDisplayName() {
        return dataObject.getPrimaryFile().getNameExt();
    }

    @Override
    protected void handleSave() throws IOException {
        dataObject.save();
    }

    /**
     * Drops the unsaved changes' registration and takes this out of the set list's lookup.
     */
    public void cancelSave() {
        unregister();
        dataObject.removeSavable(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SetListSavable && ((SetListSavable) obj).dataObject == dataObject;
    }

    @Override
    public int hashCode() {
        return dataObject.hashCode();
    }
}
