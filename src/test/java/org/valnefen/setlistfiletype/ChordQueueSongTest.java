/*
 * Opens a set list of three songs and checks which song file and page the element's PDF controller
 * shows after rows are selected, keys are pressed, toolbar buttons are clicked or a row is
 * double-clicked. The controller and the list are private, so they are read by reflection. The
 * first song has three one-anchor pages cued 0, 1000 and 2000. The middle entry is a text file,
 * not a PDF, and the last song has two anchors on page 0 and one on page 1. shown() condenses the
 * view into a string such as "three.cdq page 0", so each check is one comparison.
 */
package org.valnefen.setlistfiletype;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.icepdf.ri.common.SwingController;
import org.junit.Before;
import org.junit.Test;
import org.openide.windows.TopComponent;
import org.valnefen.chordmaestroapi.AnchorTraversalIterator;
import org.valnefen.chordqueuefiletype.ChordQueueDataObject;
import org.valnefen.chordqueuefiletype.action.AnchorNavigationControl;

import static org.junit.Assert.*;

/**
 * Songs shown in the element, and moving through their anchors.
 */
public class ChordQueueSongTest extends SetListTestSupport {

    private SetListVisualElement element;
    private SwingController swingController;
    private JList<?> list;

    @Before
    public void setUp() throws Exception {
        File folder = newFolder();
        writeSong(folder, "three.cdq", new long[]{0}, new long[]{1000}, new long[]{2000});
        Files.write(new File(folder, "broken.cdq").toPath(), "not a PDF".getBytes(StandardCharsets.UTF_8));
        // Page 0 gets cues 1000 and 0, with 1000 at the top because the first cue of an array is
        // written highest; page 1 gets 2000.
        writeSong(folder, "two.cdq", new long[]{1000, 0}, new long[]{2000});
        element = open(writeSetList(folder, "three.cdq", "broken.cdq", "two.cdq"));
        swingController = field(element, "swingController");
        list = field(element, "lstPlayList");
    }

    private String shown() throws Exception {
        // Runs on the event thread because the controller is Swing state; the name comes from the
        // document's file location.
        return onEdt(() -> new File(swingController.getDocument().getDocumentLocation()).getName()
            + " page " + swingController.getDocumentViewController().getCurrentPageIndex());
    }

    @Test
    public void selectingASongShowsItsFirstPage() throws Exception {
        assertEquals("three.cdq page 0", shown());
        // End moves the first song to its last page, so the next check shows that selecting
        // another song starts at page 0 instead of keeping the page.
        press(element, KeyEvent.VK_END);
        select(list, 2);
        assertEquals("two.cdq page 0", shown());
        assertEquals(2, swingController.getDocument().getNumberOfPages());
    }

    @Test
    public void keysMoveThroughTheAnchorsAndStopAtTheEnds() throws Exception {
        // Each pair is a key and the page expected after it. No anchor is current at first, so the
        // first Right lands on the anchor of page 0. Right at page 2 and Left at page 0 leave the
        // page unchanged, which is the stop at the ends; Page Down and Page Up step like Right and
        // Left.
        int[][] steps = {
            {KeyEvent.VK_RIGHT, 0}, {KeyEvent.VK_RIGHT, 1}, {KeyEvent.VK_PAGE_DOWN, 2}, {KeyEvent.VK_RIGHT, 2},
            {KeyEvent.VK_LEFT, 1}, {KeyEvent.VK_PAGE_UP, 0}, {KeyEvent.VK_LEFT, 0}, {KeyEvent.VK_END, 2}, {KeyEvent.VK_HOME, 0}
        };
        for (int[] step : steps) {
            press(element, step[0]);
            assertEquals("after key " + KeyEvent.getKeyText(step[0]), "three.cdq page " + step[1], shown());
        }

        // Keys pressed in another window are left to it.
        AnsweringDialogDisplayer.asked = null;
        JTextField elsewhere = onEdt(JTextField::new);
        press(element, elsewhere, KeyEvent.VK_END);
        press(element, elsewhere, KeyEvent.VK_DELETE);
        assertEquals("three.cdq page 0", shown());
        // No question asked and three rows left show that Delete was not acted on either.
        assertNull(AnsweringDialogDisplayer.asked);
        assertEquals(3, list.getModel().getSize());
    }

    @Test
    public void anchorsAreOrderedByPageThenTopDown() throws Exception {
        ChordQueueDataObject song = ((PlayListItem) list.getModel().getElementAt(2)).getDataObject();
        AnchorTraversalIterator anchors = song.getAnchorLibrary().createAnchorTraversalIterator();
        assertFalse(anchors.hasPrev());
        // Page 0 holds 1000 above 0, although the PDF lists the 0 anchor first, so the order is
        // top-down within the page and then 2000 on the next page; it is neither cue order nor
        // file order.
        assertEquals(1000, anchors.next().getCueTime());
        assertEquals(0, anchors.next().getCueTime());
        assertEquals(2000, anchors.next().getCueTime());
        assertFalse(anchors.hasNext());
        // The text file gives an anchor library whose iterator has no first anchor.
        assertNull(((PlayListItem) list.getModel().getElementAt(1)).getDataObject().getAnchorLibrary()
            .createAnchorTraversalIterator().first());
    }

    @Test
    public void toolbarControlStepsLikeTheArrowKeys() throws Exception {
        AnchorNavigationControl control = field(element, "navigationControl");
        Component[] buttons = control.getComponents();
        // Button 1 steps forward and button 0 steps back; the pages reached match the arrow key
        // run, including staying at 2 and at 0.
        int[][] steps = {{1, 0}, {1, 1}, {1, 2}, {1, 2}, {0, 1}, {0, 0}, {0, 0}};
        for (int[] step : steps) {
            runOnEdt(() -> ((JButton) buttons[step[0]]).doClick());
            assertEquals("three.cdq page " + step[1], shown());
        }
    }

    @Test
    public void songThatIsNotAPdfLeavesThePreviousDocument() throws Exception {
        // Row 1 is the text file; the view keeps the first song at page 0, and that song has no
        // PDF document.
        select(list, 1);
        assertEquals("three.cdq page 0", shown());
        assertNull(((PlayListItem) list.getModel().getElementAt(1)).getDataObject().getPdfDocument());
    }

    @Test
    public void doubleClickOpensTheSongInItsOwnWindow() throws Exception {
        // A two-click event at (5, 5) falls in row 0, so the first song must open in a window
        // bearing its name.
        runOnEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        assertTrue(TopComponent.getRegistry().getOpened().stream()
            .anyMatch(window -> "three.cdq".equals(window.getDisplayName())));
    }
}
