package org.valnefen.setlistfiletype;

/**
 * Lets other modules, such as a MIDI foot pedal handler, step through the songs of an open set list. The
 * editor puts it into its lookup.
 */
public class SetListNavigator {

    private final SetListVisualElement element;

    public SetListNavigator(SetListVisualElement element) {
        this.element = element;
    }

    public void nextSong() {
        element.doSelectNextSong();
    }

    public void previousSong() {
        element.doSelectPrevSong();
    }
}
