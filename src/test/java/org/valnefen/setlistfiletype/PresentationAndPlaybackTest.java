package org.valnefen.setlistfiletype;

import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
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
        onEdt(() -> {
            fullScreenDisplay.dispose();
            element.componentClosed();
            return null;
        });
        preferences.clear();
    }

    private MidiEventQueue queue(int index) {
        return ((PlayListItem) list.getModel().getElementAt(index)).getDataObject().getMidiEventQueue();
    }

    private void click(JButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    private void present() throws Exception {
        onEdt(() -> {
            btnProject.doClick();
            return null;
        });
        waitFor("the presentation", () -> fullScreenDisplay.isShowing());
    }

    private boolean subscribed() {
        return Arrays.asList(MidiCommandListener.getInstance().getPropertyChangeListeners()).contains(element);
    }

    @Test
    public void presentFillsTheDefaultScreenAndEscapeOrToggleLeaves() throws Exception {
        preferences.put("org.valnefen.chordqueuefiletype.option.PresentationDisplay", "no such screen");
        present();
        assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize(),
            fullScreenDisplay.getSize());
        waitFor("the MIDI subscription", this::subscribed);

        KeyEventDispatcher dispatcher = field(element, "keyEventDispatcher");
        onEdt(() -> dispatcher.dispatchKeyEvent(new KeyEvent(element, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        waitFor("Present to be unselected", () -> !btnProject.isSelected());
        assertFalse(fullScreenDisplay.isVisible());
        assertFalse(subscribed());

        present();
        waitFor("the MIDI subscription", this::subscribed);
        onEdt(() -> {
            btnProject.doClick();
            return null;
        });
        assertFalse(fullScreenDisplay.isVisible());
        assertFalse(subscribed());
    }

    private List<AbstractAnnotationComponent> anchorMarks() throws Exception {
        SwingController swingController = field(element, "swingController");
        AbstractPageViewComponent page = (AbstractPageViewComponent) swingController.getDocumentViewController()
            .getDocumentViewModel().getPageComponents().get(0);
        return page.getAnnotationComponents() == null ? new ArrayList<>() : page.getAnnotationComponents();
    }

    @Test
    public void anchorMarksFollowTheirDisplayOption() throws Exception {
        preferences.putBoolean(DISPLAY_ANCHORS, false);
        present();
        waitFor("hidden anchor marks", () -> anchorMarksMatch(false));

        preferences.putBoolean(DISPLAY_ANCHORS, true);
        select(1);
        select(0);
        waitFor("shown anchor marks", () -> anchorMarksMatch(true));
    }

    private boolean anchorMarksMatch(boolean visible) {
        try {
            List<AbstractAnnotationComponent> marks = anchorMarks();
            return !marks.isEmpty() && marks.stream().allMatch(mark -> mark.isVisible() == visible);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void select(int index) throws Exception {
        onEdt(() -> {
            list.setSelectedIndex(index);
            return null;
        });
    }

    @Test
    public void overlayShowsThePlayStateAndFollowsItsOption() throws Exception {
        OverlayStatusPanel overlay = field(element, "overlayStatusPanel");
        JLabel status = (JLabel) overlay.getComponent(0);
        assertEquals("Stopped", onEdt(status::getText));
        onEdt(() -> {
            queue(0).play();
            return null;
        });
        waitFor("Playing", () -> "Playing".equals(status.getText()));
        select(1);
        waitFor("the second song's state", () -> "Stopped".equals(status.getText()));

        preferences.putBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, false);
        waitFor("the hidden overlay", () -> !overlay.isVisible());
        preferences.putBoolean(DisplayConfigurationProperties.SHOW_STATUS_OVERLAY, true);
        waitFor("the shown overlay", overlay::isVisible);
        onEdt(() -> {
            queue(0).stop();
            return null;
        });
    }

    @Test
    public void selectingASongBindsOnlyItsQueue() throws Exception {
        assertEquals(Arrays.asList(queue(0)), new ArrayList<>(element.getLookup().lookupAll(MidiEventQueue.class)));
        select(1);
        assertEquals(Arrays.asList(queue(1)), new ArrayList<>(element.getLookup().lookupAll(MidiEventQueue.class)));
    }

    @Test
    public void nextAndPrevStopThePlayingQueue() throws Exception {
        onEdt(() -> {
            queue(0).play();
            return null;
        });
        click(field(element, "btnNextSong"));
        assertFalse(queue(0).isPlay());
        assertEquals(1, (int) onEdt(list::getSelectedIndex));
        onEdt(() -> {
            queue(1).play();
            return null;
        });
        click(field(element, "btnPrevSong"));
        assertFalse(queue(1).isPlay());
        assertEquals(0, (int) onEdt(list::getSelectedIndex));
    }

    @Test
    public void playingQueueIsReplayedToItsCurrentTimeWhenSelectedAgain() throws Exception {
        SwingController swingController = field(element, "swingController");
        onEdt(() -> {
            queue(0).play();
            return null;
        });
        select(1);
        Thread.sleep(200);
        select(0);
        onEdt(() -> null);
        assertEquals(1, (int) onEdt(swingController.getDocumentViewController()::getCurrentPageIndex));
        onEdt(() -> {
            queue(0).stop();
            return null;
        });
    }
}
