/*
 * Opens a set list whose lines mix songs in its own folder, a song in the parent folder given by
 * absolute path, an empty line and a file that does not exist. It then exercises the element's
 * buttons, file chooser, drag and drop, saving, closing, outside reload and navigator. listed()
 * prints the list's rows and the data object's items side by side, so every check also shows that
 * the view and the data agree. Buttons are found by field name and clicked on the event thread,
 * and confirmation questions are answered through the support class's dialog displayer.
 */
package org.valnefen.setlistfiletype;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.actions.Savable;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * Opening, editing, saving and reloading a set list through the element.
 */
public class SetListEditingTest extends SetListTestSupport {

    private File folder;
    private File third;
    private SetListDataObject dataObject;
    private SetListVisualElement element;
    private JList<?> list;

    @Before
    public void setUp() throws Exception {
        folder = newFolder();
        writeSong(folder, "first.cdq", new long[]{0});
        writeSong(folder, "second.cdq", new long[]{0});
        // third.cdq lies outside the set list's folder, so the set list refers to it by absolute
        // path.
        third = writeSong(new File(folder, ".."), "third.cdq", new long[]{0});
        // The empty line and missing.cdq yield no rows, which leaves second third first.
        dataObject = writeSetList(folder, "second.cdq", "", third.getAbsolutePath(), "missing.cdq", "first.cdq");
        element = open(dataObject);
        list = field(element, "lstPlayList");
    }

    private String listed() throws Exception {
        return onEdt(() -> {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                names.append(list.getModel().getElementAt(i)).append(' ');
            }
            return names.toString().trim() + " / " + dataObject.getPlayListItems();
        });
    }

    private void click(String button) throws Exception {
        JButton btn = field(element, button);
        runOnEdt(() -> btn.doClick());
    }

    @Test
    public void opensSongsInFileOrderWithFirstSelected() throws Exception {
        assertEquals("second third first / [second, third, first]", listed());
        assertEquals(0, (int) onEdt(list::getSelectedIndex));
    }

    @Test
    public void addAppendsChordQueuesAndSkipsOtherFiles() throws Exception {
        File fourth = writeSong(folder, "fourth.cdq", new long[]{0});
        File notes = new File(folder, "notes.txt");
        Files.write(notes.toPath(), "not a song".getBytes(StandardCharsets.UTF_8));
        JButton add = field(element, "btnAdd");
        // invokeLater is used instead of invokeAndWait because the chooser dialog is modal: the
        // click does not return until the dialog closes, and invokeAndWait would block the test
        // thread as well.
        SwingUtilities.invokeLater(add::doClick);
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor("the file chooser", () -> {
            for (Window window : Window.getWindows()) {
                // The chooser is found as the first component in the content pane of a showing
                // dialog.
                if (window.isShowing() && window instanceof javax.swing.JDialog
                    && ((javax.swing.JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser[0] = (JFileChooser) ((javax.swing.JDialog) window).getContentPane().getComponent(0);
                }
            }
            return chooser[0] != null;
        });
        runOnEdt(() -> {
            // notes.txt is chosen together with the song, but only fourth.cdq is appended. It
            // becomes row 3 and is selected, and the set list is marked modified.
            chooser[0].setSelectedFiles(new File[]{notes, fourth});
            chooser[0].approveSelection();
        });
        waitFor("the added song", () -> list.getModel().getSize() == 4);
        assertEquals("second third first fourth / [second, third, first, fourth]", listed());
        assertEquals(3, (int) onEdt(list::getSelectedIndex));
        assertTrue(dataObject.isModified());
    }

    @Test
    public void removeAsksAndRemovesOnYesOnly() throws Exception {
        // Rows 0 and 2 are second and first, and the question names both files, comma separated.
        runOnEdt(() -> list.setSelectedIndices(new int[]{0, 2}));
        // With No, the list and the data stay unchanged and unmodified; with Yes, both rows go and
        // only third is left.
        AnsweringDialogDisplayer.answer = NotifyDescriptor.NO_OPTION;
        click("btnRemove");
        assertTrue(AnsweringDialogDisplayer.asked.getMessage().toString().contains("second.cdq, first.cdq"));
        assertEquals("second third first / [second, third, first]", listed());
        assertFalse(dataObject.isModified());

        AnsweringDialogDisplayer.answer = NotifyDescriptor.YES_OPTION;
        click("btnRemove");
        assertEquals("third / [third]", listed());
        assertTrue(dataObject.isModified());
    }

    @Test
    public void moveDownAndUpReorderTheList() throws Exception {
        // Move Down on row 0 swaps second with third, and the selection follows to row 1. A second
        // Move Down takes second to the end, and two Move Ups bring it back to row 0.
        click("btnMoveDown");
        assertEquals("third second first / [third, second, first]", listed());
        assertEquals(1, (int) onEdt(list::getSelectedIndex));
        click("btnMoveDown");
        assertEquals("third first second / [third, first, second]", listed());
        click("btnMoveUp");
        click("btnMoveUp");
        assertEquals("second third first / [second, third, first]", listed());
        assertEquals(0, (int) onEdt(list::getSelectedIndex));
    }

    @Test
    public void saveWritesTheOrderAndClosesSafely() throws Exception {
        // The global registry can already hold savables of other objects, so counts are compared
        // with this baseline.
        int registered = Savable.REGISTRY.lookupAll(Savable.class).size();
        assertSame(CloseOperationState.STATE_OK, element.canCloseElement());
        click("btnMoveDown");
        assertTrue(dataObject.isModified());
        // A modified set list must not close without a decision. Its savable is in the element's
        // lookup and is registered once.
        assertNotSame(CloseOperationState.STATE_OK, element.canCloseElement());
        Savable savable = element.getLookup().lookup(Savable.class);
        assertTrue(Savable.REGISTRY.lookupAll(Savable.class).contains(savable));
        assertEquals(registered + 1, Savable.REGISTRY.lookupAll(Savable.class).size());

        // Saving clears the modification and unregisters the savable, which brings the count back
        // to the baseline.
        savable.save();
        assertFalse(dataObject.isModified());
        assertSame(CloseOperationState.STATE_OK, element.canCloseElement());
        assertEquals(registered, Savable.REGISTRY.lookupAll(Savable.class).size());
        // After one Move Down the order is third second first. The song outside the folder is
        // written as its normalised absolute path and the others by name; the empty line and
        // missing.cdq are not written back.
        assertEquals(Arrays.asList(FileUtil.normalizeFile(third).getPath(), "second.cdq", "first.cdq"),
            Files.readAllLines(new File(folder, "gig.setlist").toPath()));

        // Discarding on close takes the unsaved changes away.
        click("btnMoveDown");
        // The discard action of the close state drops the change, removes the savable from the
        // lookup and unregisters it.
        element.canCloseElement().getDiscardAction().actionPerformed(null);
        assertFalse(dataObject.isModified());
        assertNull(element.getLookup().lookup(SetListSavable.class));
        assertEquals(registered, Savable.REGISTRY.lookupAll(Savable.class).size());
    }

    @Test
    public void dragReordersTheRows() throws Exception {
        writeSong(folder, "fourth.cdq", new long[]{0});
        // The set list is rewritten with four songs, and its file object is refreshed so that the
        // element reloads it.
        Files.write(new File(folder, "gig.setlist").toPath(),
            Arrays.asList("second.cdq", third.getAbsolutePath(), "first.cdq", "fourth.cdq"), StandardCharsets.UTF_8);
        FileUtil.toFileObject(new File(folder, "gig.setlist")).refresh();
        waitFor("the reloaded list", () -> list.getModel().getSize() == 4);
        // The element is shown in a real frame at the screen's top-left, so the Robot's mouse
        // events reach the list.
        JFrame frame = onEdt(() -> {
            JFrame window = new JFrame();
            window.add(element);
            window.setBounds(0, 0, 400, 300);
            window.setVisible(true);
            return window;
        });
        waitFor("the shown list", list::isShowing);
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        // Row 2, first, dropped on row 0 moves to the top.
        drag(robot, 2, 0);
        waitFor("the reordered list", () -> list.getModel().getElementAt(0).toString().equals("first"));
        assertEquals("first second third fourth / [first, second, third, fourth]", listed());

        // Several rows are dragged with Shift held, and keep their order below the row they pass.
        robot.keyPress(KeyEvent.VK_SHIFT);
        // The expected third first second fourth is first and second moved together in front of
        // fourth, whose top edge is the drop point.
        drag(robot, 1, 3);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        waitFor("the moved rows", () -> list.getModel().getElementAt(0).toString().equals("third"));
        assertEquals("third first second fourth / [third, first, second, fourth]", listed());
        runOnEdt(() -> frame.dispose());
    }

    /** Drags the row with the mouse to the top edge of the target row, where the drop inserts. */
    private void drag(Robot robot, int fromRow, int toRow) throws Exception {
        // The press is at mid-height of the source row, and the release is a tenth of the way down
        // the target row, next to its top edge.
        Point from = cellOnScreen(fromRow, 0.5);
        Point to = cellOnScreen(toRow, 0.1);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // The mouse moves in ten steps down a fixed column, and integer division reaches to.y
        // exactly at step 10; for example, from y 50 to y 10, step 5 gives 50 + (-40 * 5) / 10 =
        // 30.
        for (int step = 1; step <= 10; step++) {
            robot.mouseMove(from.x, from.y + (to.y - from.y) * step / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private Point cellOnScreen(int index, double height) throws Exception {
        return onEdt(() -> {
            Rectangle cell = list.getCellBounds(index, index);
            // The point is ten pixels in from the cell's left edge and is then converted from list
            // coordinates to the screen coordinates that Robot uses.
            Point point = new Point(cell.x + 10, cell.y + (int) (cell.height * height));
            SwingUtilities.convertPointToScreen(point, list);
            return point;
        });
    }

    @Test
    public void outsideChangeReloadsTheList() throws Exception {
        // The file is changed outside the file system, so refresh makes the change visible and the
        // element reloads the list to the single song.
        Files.write(new File(folder, "gig.setlist").toPath(), Collections.singletonList("first.cdq"), StandardCharsets.UTF_8);
        FileUtil.toFileObject(new File(folder, "gig.setlist")).refresh();
        waitFor("the reloaded list", () -> list.getModel().getSize() == 1);
        assertEquals("first / [first]", listed());
    }

    @Test
    public void navigatorStepsThroughTheSongsAndWraps() throws Exception {
        SetListNavigator navigator = element.getLookup().lookup(SetListNavigator.class);
        // From row 0, nextSong visits 1 and 2 and then wraps to 0; previousSong from 0 wraps back
        // to 2.
        int[] expected = {1, 2, 0};
        for (int index : expected) {
            runOnEdt(() -> navigator.nextSong());
            assertEquals(index, (int) onEdt(list::getSelectedIndex));
        }
        runOnEdt(() -> navigator.previousSong());
        assertEquals(2, (int) onEdt(list::getSelectedIndex));
    }
}
