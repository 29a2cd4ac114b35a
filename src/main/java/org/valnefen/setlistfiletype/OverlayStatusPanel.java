package org.valnefen.setlistfiletype;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle.Messages;
import org.openide.util.NbPreferences;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordqueuefiletype.option.DisplayConfigurationProperties;

/**
 * Transparent panel over the presented song that shows the playback state of its event queue in the top
 * left corner. It is shown while the option "show status overlay" is on.
 */
@Messages({
    "LBL_Status_Playing=Playing",
    "LBL_Status_Stopped=Stopped"
})
public class OverlayStatusPanel extends JPanel implements PreferenceChangeListener, PropertyChangeListener {

    private final JLabel lblStatus = new JLabel();
    private MidiEventQueue eventQueue;

    public OverlayStatusPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        setOpaque(false);
        lblStatus.setOpaque(true);
        lblStatus.setBackground(Color.BLACK);
        lblStatus.setForeground(Color.WHITE);
        lblStatus.setFont(lblStatus.getFont().deriveFont(Font.BOLD, 24f));
        add(lblStatus);
        setVisible(NbPreferences.forModule(DisplayConfigurationProperties.class).getBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, true));
        updateStatus();
    }

    /**
     * Follows the event queue of the given view state instead of the previous one.
     *
     * @param viewState the view state whose event queue is shown.
     */
    public void setDocumentViewState(DocumentViewState viewState) {
        disconnect();
        eventQueue = viewState.getEventQueue();
        if (eventQueue != null) {
            eventQueue.addPropertyChangeListener(this);
        }
        updateStatus();
    }

    /**
     * Stops following the event queue.
     */
    public void disconnect() {
        if (eventQueue != null) {
            eventQueue.removePropertyChangeListener(this);
            eventQueue = null;
        }
    }

    private void updateStatus() {
        lblStatus.setText(eventQueue != null && eventQueue.isPlay() ? Bundle.LBL_Status_Playing() : Bundle.LBL_Status_Stopped());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (MidiEventQueue.PROP_PLAY.equals(evt.getPropertyName())) {
            SwingUtilities.invokeLater(this::updateStatus);
        }
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        if (DisplayConfigurationProperties.SHOW_STATUS_OVERLAY.equals(evt.getKey())) {
            SwingUtilities.invokeLater(() -> setVisible(Boolean.parseBoolean(evt.getNewValue())));
        }
    }
}
