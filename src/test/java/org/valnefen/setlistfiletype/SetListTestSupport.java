package org.valnefen.setlistfiletype;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.netbeans.junit.MockServices;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

/**
 * Test data and helpers: set lists of small PDF chord queues, opened in the element as the multiview
 * does, with the confirmation dialogs answered by the test.
 */
public class SetListTestSupport {

    /** Dialog displayer that answers each question with {@link #answer} and keeps the last one asked. */
    public static class AnsweringDialogDisplayer extends DialogDisplayer {

        static Object answer = NotifyDescriptor.YES_OPTION;
        static NotifyDescriptor asked;

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            asked = descriptor;
            return answer;
        }

        @Override
        public java.awt.Dialog createDialog(org.openide.DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    static {
        MockServices.setServices(AnsweringDialogDisplayer.class);
    }

    /**
     * Writes a PDF chord queue: one page for each array of cue times, each cue time an anchor, the first
     * at the top. The annotations are written bottom first.
     */
    static File writeSong(File folder, String name, long[]... pages) throws IOException {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        StringBuilder kids = new StringBuilder();
        for (long[] cues : pages) {
            int pageNumber = objects.size() + 1;
            kids.append(pageNumber).append(" 0 R ");
            objects.add(null);
            StringBuilder annots = new StringBuilder();
            for (int i = 0; i < cues.length; i++) {
                annots.insert(0, (objects.size() + 1) + " 0 R ");
                int top = 700 - 300 * i;
                objects.add("<< /Type /Annot /Subtype /Square /Rect [50 " + (top - 50) + " 300 " + top
                    + "] /C [1 0 0] /NavigationAnchor " + cues[i] + " >>");
            }
            objects.set(pageNumber - 1, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [" + annots + "] >>");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
            .append(" /Root 1 0 R >>\nstartxref\n").append(xrefStart).append("\n%%EOF\n");
        File song = new File(folder, name);
        Files.write(song.toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
        return song;
    }

    /** A new folder under target/. */
    static File newFolder() throws IOException {
        return FileUtil.normalizeFile(Files.createTempDirectory(new File("target").toPath(), "setlist").toFile());
    }

    /** Writes a set list in the folder with the given lines and finds its data object. */
    static SetListDataObject writeSetList(File folder, String... lines) throws IOException {
        File setList = new File(folder, "gig.setlist");
        Files.write(setList.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return (SetListDataObject) DataObject.find(FileUtil.toFileObject(setList));
    }

    /** Creates the element from the data object's lookup and opens it, as the multiview does. */
    static SetListVisualElement open(SetListDataObject dataObject) throws Exception {
        SetListVisualElement element = onEdt(() -> new SetListVisualElement(dataObject.getLookup()));
        runOnEdt(() -> element.componentOpened());
        runOnEdt(() -> { });
        return element;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void runOnEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Selects the row and lets the events that it queued run. */
    static void select(JList<?> list, int index) throws Exception {
        runOnEdt(() -> list.setSelectedIndex(index));
        runOnEdt(() -> { });
    }

    /** Presses the key in the element through its key dispatcher and lets the events that it queued run. */
    static void press(SetListVisualElement element, int keyCode) throws Exception {
        press(element, element, keyCode);
    }

    /** Presses the key with the focus in the given component, through the element's key dispatcher. */
    static void press(SetListVisualElement element, Component focused, int keyCode) throws Exception {
        KeyEventDispatcher dispatcher = field(element, "keyEventDispatcher");
        runOnEdt(() -> dispatcher.dispatchKeyEvent(new KeyEvent(focused, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
        runOnEdt(() -> { });
    }

    /** Waits up to ten seconds for the condition, checked on the event thread. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            Assert.assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
