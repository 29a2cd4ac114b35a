/*
 * Drives the element's presentation toggle, status overlay and song switching, and checks how each
 * song's MIDI event queue is bound, stopped and followed. Option values are written to the same
 * module preferences node the presentation options use. tearDown clears them and closes the
 * element, so no option, dialog or subscription carries into the next test. The first song has two
 * one-anchor pages cued 0 and 50, and the second song has one page. Changes that arrive later on
 * the event thread are awaited with waitFor instead of being asserted at once.
 */
package org.valnefen.setlistfiletype;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.annotations.AbstractAnnotationComponent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.util.NbPreferences;
import org.valnefen.chordmaestroapi.MidiCommandListener;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordqueuefiletype.option.DisplayConfigurationProperties;
import org.valnefen.chordqueuefiletype.option.PresentationDisplayPanel;

import static org.junit.Assert.*;

/**
 * Presenting the current song, and following the songs' event queues.
 */
public class PresentationAndPlaybackTest extends SetListTestSupport {

    private static final String DISPLAY_ANCHORS = "org.valnefen.chordqueuefiletype.option.DisplayAnchorsOnPresentation";

    private final Preferences preferences = NbPreferences.forModule(PresentationDisplayPanel.class);
    private SetListVisualElement element;
    private JList<?> list;
    private JToggleButton btnProject;
    private JDialog fullScreenDisplay;

    @Before
    public void setUp() throws Exception {
        File folder = newFolder();
        writeSong(folder, "first.cdq", new long[]{0}, new long[]{50});
        writeSong(folder, "second.cdq", new long[]{0});
        element = open(writeSetList(folder, "first.cdq", "second.cdq"));
        list = field(element, "lstPlayList");
        btnProject = field(element, "btnProject");
        fullScreenDisplay = field(element, "fullScreenDisplay");
    }

    @After
    public void tearDown() throws Exception {
        // Disposing the full-screen dialog and closing the element end anything a test left
        // running before the next setUp opens a new element.
        runOnEdt(() -> {
            fullScreenDisplay.dispose();
            element.componentClosed();
        });
        preferences.clear();
    }

    private MidiEventQueue queue(int index) {
        return ((PlayListItem) list.getModel().getElementAt(index)).getDataObject().getMidiEventQueue();
    }

    private void click(JButton button) throws Exception {
        runOnEdt(() -> button.doClick());
    }

    private void present() throws Exception {
        runOnEdt(() -> btnProject.doClick());
        // The click returns before the dialog is realised, so the test waits for it to show.
        waitFor("the presentation", () -> fullScreenDisplay.isShowing());
    }

    private boolean subscribed() {
        // The element counts as subscribed while it is one of the MIDI command listener's property
        // change listeners.
        return Arrays.asList(MidiCommandListener.getInstance().getPropertyChangeListeners()).contains(element);
    }

    @Test
    public void presentFillsTheDefaultScreenAndEscapeOrToggleLeaves() throws Exception {
        // A screen name that matches no device makes the presentation fall back to the default
        // screen, and the dialog size is compared with that screen's bounds.
        preferences.put("org.valnefen.chordqueuefiletype.option.PresentationDisplay", "no such screen");
        present();
        assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize(),
            fullScreenDisplay.getSize());
        waitFor("the MIDI subscription", this::subscribed);

        // Escape must unselect the toggle, hide the dialog and drop the MIDI subscription; the
        // second round checks that clicking the toggle off does the same.
        press(element, KeyEvent.VK_ESCAPE);
        waitFor("Present to be unselected", () -> !btnProject.isSelected());
        assertFalse(fullScreenDisplay.isVisible());
        assertFalse(subscribed());

        present();
        waitFor("the MIDI subscription", this::subscribed);
        runOnEdt(() -> btnProject.doClick());
        assertFalse(fullScreenDisplay.isVisible());
        assertFalse(subscribed());
    }

    private List<AbstractAnnotationComponent> anchorMarks() throws Exception {
        SwingController swingController = field(element, "swingController");
        AbstractPageViewComponent page = (AbstractPageViewComponent) swingController.getDocumentViewController()
            .getDocumentViewModel().getPageComponents().get(0);
        // The annotation components of page 0 can still be null before the page is built, and that
        // is read as no marks.
        return page.getAnnotationComponents() == null ? new ArrayList<>() : page.getAnnotationComponents();
    }

    @Test
    public void anchorMarksFollowTheirDisplayOption() throws Exception {
        preferences.putBoolean(DISPLAY_ANCHORS, false);
        present();
        waitFor("hidden anchor marks", () -> anchorMarksMatch(false));

        preferences.putBoolean(DISPLAY_ANCHORS, true);
        // Selecting the other row and then this row again shows the first song anew, after which
        // its marks must be visible.
        select(list, 1);
        select(list, 0);
        waitFor("shown anchor marks", () -> anchorMarksMatch(true));
    }

    private boolean anchorMarksMatch(boolean visible) {
        try {
            List<AbstractAnnotationComponent> marks = anchorMarks();
            // An empty list fails the match, because allMatch on an empty stream is true and would
            // pass before any mark exists.
            return !marks.isEmpty() && marks.stream().allMatch(mark -> mark.isVisible() == visible);
        } catch (Exception e) {
            // BooleanSupplier cannot throw the checked reflection exception, so it is wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void overlayShowsThePlayStateAndFollowsItsOption() throws Exception {
        OverlayStatusPanel overlay = field(element, "overlayStatusPanel");
        JLabel status = (JLabel) overlay.getComponent(0);
        // Label 0 of the overlay shows the selected song's play state.
        assertEquals("Stopped", onEdt(status::getText));
        runOnEdt(() -> queue(0).play());
        waitFor("Playing", () -> "Playing".equals(status.getText()));
        // Queue 0 keeps playing, but the overlay follows the newly selected song, whose queue is
        // stopped.
        select(list, 1);
        waitFor("the second song's state", () -> "Stopped".equals(status.getText()));

        // The overlay option takes effect while the same song stays selected, with no reselection.
        preferences.putBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, false);
        waitFor("the hidden overlay", () -> !overlay.isVisible());
        preferences.putBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, true);
        waitFor("the shown overlay", overlay::isVisible);
        // Queue 0 is stopped so that it does not keep playing after the test.
        runOnEdt(() -> queue(0).stop());
    }

    @Test
    public void selectingASongBindsOnlyItsQueue() throws Exception {
        // The lookup must hold exactly one queue, the selected song's, and swap it when the row
        // changes.
        assertEquals(Arrays.asList(queue(0)), new ArrayList<>(element.getLookup().lookupAll(MidiEventQueue.class)));
        select(list, 1);
        assertEquals(Arrays.asList(queue(1)), new ArrayList<>(element.getLookup().lookupAll(MidiEventQueue.class)));
    }

    @Test
    public void nextAndPrevStopThePlayingQueue() throws Exception {
        runOnEdt(() -> queue(0).play());
        // Next stops the playing queue of the song being left and selects row 1; Previous then
        // does the same from row 1 back to row 0.
        click(field(element, "btnNextSong"));
        assertFalse(queue(0).isPlay());
        assertEquals(1, (int) onEdt(list::getSelectedIndex));
        runOnEdt(() -> queue(1).play());
        click(field(element, "btnPrevSong"));
        assertFalse(queue(1).isPlay());
        assertEquals(0, (int) onEdt(list::getSelectedIndex));
    }

    @Test
    public void playingQueueIsReplayedToItsCurrentTimeWhenSelectedAgain() throws Exception {
        SwingController swingController = field(element, "swingController");
        runOnEdt(() -> queue(0).play());
        select(list, 1);
        // Queue 0 keeps playing while row 1 is shown. After 200 ms it must have reached the page 1
        // anchor, cued at 50, so showing the first song again lands on page 1 instead of page 0.
        Thread.sleep(200);
        select(list, 0);
        assertEquals(1, (int) onEdt(swingController.getDocumentViewController()::getCurrentPageIndex));
        runOnEdt(() -> queue(0).stop());
    }
}
