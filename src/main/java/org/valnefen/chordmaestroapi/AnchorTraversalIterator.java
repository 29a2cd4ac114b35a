package org.valnefen.chordmaestroapi;

import java.util.List;

/**
 * Steps forwards and backwards through the anchors of a song. Each step returns the anchor reached.
 */
public class AnchorTraversalIterator {

    private final List<NavigationAnchor> anchors;
    // Starts before the first anchor.
    private int position = -1;

    AnchorTraversalIterator(List<NavigationAnchor> anchors) {
        this.anchors = anchors;
    }

    public boolean hasNext() {
        return position < anchors.size() - 1;
    }

    public NavigationAnchor next() {
        return anchors.get(++position);
    }

    public boolean hasPrev() {
        return position > 0;
    }

    public NavigationAnchor prev() {
        return anchors.get(--position);
    }

    /**
     * @return the first anchor, or null when the song has none.
     */
    public NavigationAnchor first() {
        if (anchors.isEmpty()) {
            return null;
        }
        position = 0;
        return anchors.get(position);
    }

    /**
     * @return the last anchor, or null when the song has none.
     */
    public NavigationAnchor last() {
        if (anchors.isEmpty()) {
            return null;
        }
        position = anchors.size() - 1;
        return anchors.get(position);
    }
}
