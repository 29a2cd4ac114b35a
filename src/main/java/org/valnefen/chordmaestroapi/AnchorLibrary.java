package org.valnefen.chordmaestroapi;

import java.util.List;

/**
 * The navigation anchors of a song, in reading order.
 */
public class AnchorLibrary {

    private final List<NavigationAnchor> anchors;

    public AnchorLibrary(List<NavigationAnchor> anchors) {
        this.anchors = anchors;
    }

    /**
     * @return a new iterator whose position is before the first anchor.
     */
    public AnchorTraversalIterator createAnchorTraversalIterator() {
        return new AnchorTraversalIterator(anchors);
    }
}
