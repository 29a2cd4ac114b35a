package org.valnefen.chordqueuefiletype.option;

/**
 * Preference keys of the display options, read from the module's preferences.
 */
public final class DisplayConfigurationProperties {

    /**
     * Whether the status overlay is shown over the presented song (default true).
     */
    public static final String SHOW_STATUS_OVERLAY = "org.valnefen.chordqueuefiletype.option.ShowStatusOverlay";

    private DisplayConfigurationProperties() {
    }
}
