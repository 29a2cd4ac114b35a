/*
 * Offers a previous and a next button that move the iterator one anchor and hand the anchor
 * reached to DocumentNavigationUtils.jumpToAnchor, together with the controller given at
 * construction. The iterator is swapped with setTraversalIterator and dropped with disconnect, and
 * while it is null both buttons do nothing.
 */
package org.valnefen.chordqueuefiletype.action;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.icepdf.ri.common.SwingController;
import org.openide.util.NbBundle.Messages;
import org.valnefen.chordmaestroapi.AnchorTraversalIterator;
import org.valnefen.chordqueuefiletype.DocumentNavigationUtils;

/**
 * Toolbar control that steps through the anchors of the current song, as the arrow keys do.
 */
@Messages({
    "LBL_PrevAnchor=< Anchor",
    "LBL_PrevAnchorDetails=Go to the previous anchor of the song",
    "LBL_NextAnchor=Anchor >",
    "LBL_NextAnchorDetails=Go to the next anchor of the song"
})
public class AnchorNavigationControl extends JPanel {

    private AnchorTraversalIterator traversalIterator;

    public AnchorNavigationControl(SwingController swingController) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        JButton btnPrev = new JButton(Bundle.LBL_PrevAnchor());
        btnPrev.setToolTipText(Bundle.LBL_PrevAnchorDetails());
        // Not focusable, so a click leaves keyboard focus where it was.
        btnPrev.setFocusable(false);
        btnPrev.addActionListener((ActionEvent e) -> {
            // hasPrev is false at the first anchor and before it. For a fresh iterator over three
            // anchors, Next reaches index 0, Next index 1 and Prev index 0, and a further Prev
            // then does nothing.
            if (traversalIterator != null && traversalIterator.hasPrev()) {
                DocumentNavigationUtils.jumpToAnchor(traversalIterator.prev(), swingController);
            }
        });
        JButton btnNext = new JButton(Bundle.LBL_NextAnchor());
        btnNext.setToolTipText(Bundle.LBL_NextAnchorDetails());
        btnNext.setFocusable(false);
        btnNext.addActionListener((ActionEvent e) -> {
            // hasNext is false at the last anchor, so in a song without anchors this button never
            // moves.
            if (traversalIterator != null && traversalIterator.hasNext()) {
                DocumentNavigationUtils.jumpToAnchor(traversalIterator.next(), swingController);
            }
        });
        add(btnPrev);
        add(btnNext);
    }

    /**
     * @param traversalIterator the iterator over the current song's anchors.
     */
    public void setTraversalIterator(AnchorTraversalIterator traversalIterator) {
        this.traversalIterator = traversalIterator;
    }

    /**
     * Drops the iterator; the buttons then do nothing.
     */
    public void disconnect() {
        traversalIterator = null;
    }
}
