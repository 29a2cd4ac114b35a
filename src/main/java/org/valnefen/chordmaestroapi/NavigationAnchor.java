package org.valnefen.chordmaestroapi;

import java.awt.geom.Rectangle2D;

import org.icepdf.core.pobjects.Name;

/**
 * A navigation anchor of a song: an annotation of its PDF that holds {@link #NAVIGATION_ANCHOR_KEY}, whose
 * value is the anchor's cue time in milliseconds from the start of the song's playback.
 */
public class NavigationAnchor {

    public static final Name NAVIGATION_ANCHOR_KEY = new Name("NavigationAnchor");

    private final int pageIndex;
    private final Rectangle2D.Float rectangle;
    private final long cueTime;

    /**
     * @param pageIndex index of the page that holds the anchor.
     * @param rectangle the anchor's rectangle in the page's user space.
     * @param cueTime the anchor's cue time in milliseconds.
     */
    public NavigationAnchor(int pageIndex, Rectangle2D.Float rectangle, long cueTime) {
        this.pageIndex = pageIndex;
        this.rectangle = rectangle;
        this.cueTime = cueTime;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Rectangle2D.Float getRectangle() {
        return rectangle;
    }

    public long getCueTime() {
        return cueTime;
    }
}
