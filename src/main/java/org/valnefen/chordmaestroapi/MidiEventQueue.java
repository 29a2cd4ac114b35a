package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Timer;

/**
 * The events of a song: one for each navigation anchor, due at the anchor's cue time. While the queue
 * plays, each event that falls due is handed to the listeners as a change of {@link #PROP_ANCHOR}.
 */
public class MidiEventQueue {

    public static final String PROP_PLAY = "play";
    public static final String PROP_ANCHOR = "anchor";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final List<NavigationAnchor> events;
    private final Timer clock = new Timer(20, e -> fireDueEvents());
    private long startTime;
    private int nextEvent;

    /**
     * @param anchors the song's anchors; the events are ordered by their cue time.
     */
    public MidiEventQueue(List<NavigationAnchor> anchors) {
        events = new ArrayList<>(anchors);
        events.sort(Comparator.comparingLong(NavigationAnchor::getCueTime));
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public boolean isPlay() {
        return clock.isRunning();
    }

    /**
     * Starts the clock from the beginning of the song.
     */
    public void play() {
        startTime = System.currentTimeMillis();
        nextEvent = 0;
        clock.start();
        changeSupport.firePropertyChange(PROP_PLAY, false, true);
    }

    public void stop() {
        boolean wasPlaying = isPlay();
        clock.stop();
        changeSupport.firePropertyChange(PROP_PLAY, wasPlaying, false);
    }

    /**
     * Hands the last event at or before the time played so far to the listeners.
     */
    public void replayToCurrentTime() {
        long now = System.currentTimeMillis() - startTime;
        NavigationAnchor due = null;
        for (NavigationAnchor event : events) {
            if (event.getCueTime() <= now) {
                due = event;
            }
        }
        if (due != null) {
            changeSupport.firePropertyChange(PROP_ANCHOR, null, due);
        }
    }

    private void fireDueEvents() {
        long now = System.currentTimeMillis() - startTime;
        while (nextEvent < events.size() && events.get(nextEvent).getCueTime() <= now) {
            changeSupport.firePropertyChange(PROP_ANCHOR, null, events.get(nextEvent++));
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
