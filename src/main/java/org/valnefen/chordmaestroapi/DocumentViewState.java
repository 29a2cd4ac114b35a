/*
 * Holds the current controller, event queue, anchor iterator and MIDI objects of one document
 * view, and announces each replacement to its listeners as a property change named after the
 * field. The state also subscribes itself to whichever event queue is current, and passes each
 * anchor that queue hands out, with the view controller, to DocumentNavigationUtils.jumpToAnchor,
 * so the view follows playback.
 */
package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.icepdf.ri.common.SwingController;
import org.valnefen.chordmaestroapi.services.MidiProviderService;
import org.valnefen.chordqueuefiletype.DocumentNavigationUtils;

/**
 * The state of what a document view shows: its controller, the current song's event queue and anchor
 * iterator, and the MIDI services that drive it. Each setter fires a change named after its property.
 * When the current event queue reaches a due anchor, the view is moved to that anchor.
 */
public class DocumentViewState {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Kept as one instance because a method reference yields a new object each time it is
     * evaluated, and removing a fresh one would leave the original registered on the old queue.
     */
    private final PropertyChangeListener queueListener = this::eventQueueChanged;
    private MidiProviderService midiProviderService;
    private SwingController viewController;
    private MTCMessageProcessor mtcMessageProcessor;
    private MidiEventQueue eventQueue;
    private AnchorTraversalIterator anchorTraversalIterator;

    /**
     * Play changes of the queue are ignored here, and a null anchor leaves the view where it is,
     * because jumpToAnchor returns at once for it.
     */
    private void eventQueueChanged(PropertyChangeEvent evt) {
        if (MidiEventQueue.PROP_ANCHOR.equals(evt.getPropertyName())) {
            DocumentNavigationUtils.jumpToAnchor((NavigationAnchor) evt.getNewValue(), viewController);
        }
    }

    public void setMidiProviderService(MidiProviderService midiProviderService) {
        MidiProviderService old = this.midiProviderService;
        this.midiProviderService = midiProviderService;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same object again notifies no one.
        changeSupport.firePropertyChange("midiProviderService", old, midiProviderService);
    }

    public void setViewController(SwingController viewController) {
        SwingController old = this.viewController;
        this.viewController = viewController;
        changeSupport.firePropertyChange("viewController", old, viewController);
    }

    public void setMtcMessageProcessor(MTCMessageProcessor mtcMessageProcessor) {
        MTCMessageProcessor old = this.mtcMessageProcessor;
        this.mtcMessageProcessor = mtcMessageProcessor;
        changeSupport.firePropertyChange("mtcMessageProcessor", old, mtcMessageProcessor);
    }

    public MidiEventQueue getEventQueue() {
        return eventQueue;
    }

    /**
     * The old queue is detached before the new one is attached, so anchors of a song that is no
     * longer shown stop moving the view. Passing the same queue again removes and re-adds the
     * listener, leaving it registered once, and fires no change. Null clears the queue.
     */
    public void setEventQueue(MidiEventQueue eventQueue) {
        MidiEventQueue old = this.eventQueue;
        if (old != null) {
            old.removePropertyChangeListener(queueListener);
        }
        this.eventQueue = eventQueue;
        if (eventQueue != null) {
            eventQueue.addPropertyChangeListener(queueListener);
        }
        changeSupport.firePropertyChange("eventQueue", old, eventQueue);
    }

    public AnchorTraversalIterator getAnchorTraversalIterator() {
        return anchorTraversalIterator;
    }

    public void setAnchorTraversalIterator(AnchorTraversalIterator anchorTraversalIterator) {
        AnchorTraversalIterator old = this.anchorTraversalIterator;
        this.anchorTraversalIterator = anchorTraversalIterator;
        changeSupport.firePropertyChange("anchorTraversalIterator", old, anchorTraversalIterator);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
