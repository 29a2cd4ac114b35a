package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeSupport;

/**
 * The one shared source of MIDI commands. Views subscribe with
 * {@link #addPropertyChangeListener(java.beans.PropertyChangeListener)} and receive each command as a
 * property change.
 */
public final class MidiCommandListener extends PropertyChangeSupport {

    private static final MidiCommandListener INSTANCE = new MidiCommandListener();

    private MidiCommandListener() {
        super(MidiCommandListener.class);
    }

    /**
     * @return the shared instance.
     */
    public static MidiCommandListener getInstance() {
        return INSTANCE;
    }
}
