/*
 * Lets the user pick a presentation screen and set two display switches, all kept in the module's
 * preferences. load fills the controls from the stored values and store writes them back. The
 * options controller calls load when the dialog opens and store when its changes are applied.
 */
package org.valnefen.chordqueuefiletype.option;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle.Messages;
import org.openide.util.NbPreferences;

/**
 * Options panel where the user chooses the presentation display and what is shown on it.
 */
@Messages({
    "LBL_PresentationDisplay=Presentation display:",
    "LBL_DisplayAnchorsOnPresentation=Display anchors on presentation",
    "LBL_ShowStatusOverlay=Show status overlay"
})
public class PresentationDisplayPanel extends JPanel {

    static final String PRESENTATION_DISPLAY = "org.valnefen.chordqueuefiletype.option.PresentationDisplay";
    static final String DISPLAY_ANCHORS_ON_PRESENTATION = "org.valnefen.chordqueuefiletype.option.DisplayAnchorsOnPresentation";

    private final JComboBox<String> cmbDisplay = new JComboBox<>();
    private final JCheckBox chkDisplayAnchors = new JCheckBox(Bundle.LBL_DisplayAnchorsOnPresentation());
    private final JCheckBox chkShowOverlay = new JCheckBox(Bundle.LBL_ShowStatusOverlay());

    public PresentationDisplayPanel() {
        super(new BorderLayout());
        // Zero rows with one column gives each control its own row of equal height, and the NORTH
        // slot keeps the rows at the top at their preferred size.
        JPanel rows = new JPanel(new GridLayout(0, 1));
        JPanel displayRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        displayRow.add(new JLabel(Bundle.LBL_PresentationDisplay()));
        displayRow.add(cmbDisplay);
        rows.add(displayRow);
        rows.add(chkDisplayAnchors);
        rows.add(chkShowOverlay);
        add(rows, BorderLayout.NORTH);
    }

    private static Preferences preferences() {
        return NbPreferences.forModule(PresentationDisplayPanel.class);
    }

    /**
     * Shows the stored values, the display chosen among the screens present.
     */
    void load() {
        // Clearing first keeps repeated loads from listing each screen twice.
        cmbDisplay.removeAllItems();
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            cmbDisplay.addItem(device.getIDstring());
        }
        // A non-editable combo box ignores a selection that is not in its list. A stored screen
        // that is no longer connected therefore leaves the first listed screen selected, and the
        // next apply stores that screen.
        cmbDisplay.setSelectedItem(preferences().get(PRESENTATION_DISPLAY,
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getIDstring()));
        // Both switches are on when no value has been stored.
        chkDisplayAnchors.setSelected(preferences().getBoolean(DISPLAY_ANCHORS_ON_PRESENTATION, true));
        chkShowOverlay.setSelected(preferences().getBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, true));
    }

    void store() {
        // With no screens listed nothing is selected, and the previously stored display is kept.
        if (cmbDisplay.getSelectedItem() != null) {
            preferences().put(PRESENTATION_DISPLAY, (String) cmbDisplay.getSelectedItem());
        }
        preferences().putBoolean(DISPLAY_ANCHORS_ON_PRESENTATION, chkDisplayAnchors.isSelected());
        preferences().putBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, chkShowOverlay.isSelected());
    }
}
