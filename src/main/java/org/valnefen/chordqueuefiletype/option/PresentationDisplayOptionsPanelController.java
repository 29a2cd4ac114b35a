/*
 * Registers a top-level Presentation category in the Options dialog and connects it to one lazily
 * built PresentationDisplayPanel. update reloads the panel from the preferences, and applyChanges
 * writes it back.
 */
package org.valnefen.chordqueuefiletype.option;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle.Messages;

/**
 * Shows the {@link PresentationDisplayPanel} in Tools > Options.
 */
@OptionsPanelController.TopLevelRegistration(
    categoryName = "#OptionsCategory_Name_Presentation",
    iconBase = "org/valnefen/setlistfiletype/present.png",
    keywords = "#OptionsCategory_Keywords_Presentation",
    keywordsCategory = "Presentation"
)
@Messages({
    "OptionsCategory_Name_Presentation=Presentation",
    "OptionsCategory_Keywords_Presentation=presentation display anchors overlay"
})
public final class PresentationDisplayOptionsPanelController extends OptionsPanelController {

    private PresentationDisplayPanel panel;

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        // isChanged always answers true, so each apply stores all three values even when none was
        // edited.
        getPanel().store();
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return true;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    // No change events are fired, so changes in validity or in edits are never announced.
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    private PresentationDisplayPanel getPanel() {
        if (panel == null) {
            panel = new PresentationDisplayPanel();
        }
        return panel;
    }
}
