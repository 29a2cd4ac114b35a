package org.valnefen.chordmaestroapi;

/**
 * Processes MIDI time code messages for a document view.
 */
public class MTCMessageProcessor {

    private final boolean enabled;

    /**
     * @param enabled whether MIDI time code messages are processed.
     */
    public MTCMessageProcessor(boolean enabled) {
        this.enabled = enabled;
    }
}
