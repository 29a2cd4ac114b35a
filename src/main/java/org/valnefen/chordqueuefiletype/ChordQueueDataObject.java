package org.valnefen.chordqueuefiletype;

import java.awt.BorderLayout;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.NbBundle.Messages;
import org.openide.windows.TopComponent;
import org.valnefen.chordmaestroapi.AnchorLibrary;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.NavigationAnchor;

/**
 * A song: a chord queue file, which is the song's PDF. Its navigation anchors are the PDF's annotations
 * that hold {@link NavigationAnchor#NAVIGATION_ANCHOR_KEY}.
 */
@Messages("LBL_ChordQueue_LOADER=Chord Queue Files")
@MIMEResolver.ExtensionRegistration(
    displayName = "#LBL_ChordQueue_LOADER",
    mimeType = "application/x-chordqueue",
    extension = {"cdq"}
)
@DataObject.Registration(
    mimeType = "application/x-chordqueue",
    displayName = "#LBL_ChordQueue_LOADER",
    position = 300
)
@ActionReferences(@ActionReference(path = "Loaders/application/x-chordqueue/Actions",
    id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class ChordQueueDataObject extends MultiDataObject {

    private AnchorLibrary anchorLibrary;
    private MidiEventQueue midiEventQueue;

    public ChordQueueDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        getCookieSet().add((OpenCookie) this::openSongWindow);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    /**
     * Reads the song's PDF anew on each call, because a viewer disposes the document it showed before.
     *
     * @return the song's document, or null when the file is not a readable PDF.
     */
    public Document getPdfDocument() {
        try {
            Document document = new Document();
            document.setFile(FileUtil.toFile(getPrimaryFile()).getAbsolutePath());
            return document;
        } catch (Exception e) {
            Logger.getLogger(this.getClass()).error("Failed to read the PDF document of " + getPrimaryFile().getPath(), e);
            return null;
        }
    }

    /**
     * @return the song's anchors, read once, ordered by page and then from the top of the page down.
     */
    public synchronized AnchorLibrary getAnchorLibrary() {
        if (anchorLibrary == null) {
            List<NavigationAnchor> anchors = new ArrayList<>();
            Document document = getPdfDocument();
            if (document != null) {
                for (int pageIndex = 0; pageIndex < document.getNumberOfPages(); pageIndex++) {
                    Page page = document.getPageTree().getPage(pageIndex);
                    page.init();
                    if (page.getAnnotations() != null) {
                        for (Annotation annotation : page.getAnnotations()) {
                            Object cueTime = annotation.getObject(NavigationAnchor.NAVIGATION_ANCHOR_KEY);
                            if (cueTime instanceof Number) {
                                anchors.add(new NavigationAnchor(pageIndex, annotation.getUserSpaceRectangle(), ((Number) cueTime).longValue()));
                            }
                        }
                    }
                }
                document.dispose();
            }
            // User space has its origin at the bottom of the page, so the top edge with the highest
            // value comes first.
            anchors.sort(Comparator.comparingInt(NavigationAnchor::getPageIndex)
                .thenComparingDouble(anchor -> -(anchor.getRectangle().y + anchor.getRectangle().height)));
            anchorLibrary = new AnchorLibrary(anchors);
            midiEventQueue = new MidiEventQueue(anchors);
        }
        return anchorLibrary;
    }

    /**
     * @return the song's one event queue, made from its anchors.
     */
    public synchronized MidiEventQueue getMidiEventQueue() {
        getAnchorLibrary();
        return midiEventQueue;
    }

    /**
     * Opens the song in its own window.
     */
    private void openSongWindow() {
        SwingController controller = new SwingController();
        TopComponent songWindow = new TopComponent() {
            @Override
            public int getPersistenceType() {
                return PERSISTENCE_NEVER;
            }

            @Override
            protected void componentClosed() {
                controller.dispose();
            }
        };
        songWindow.setDisplayName(getPrimaryFile().getNameExt());
        songWindow.setLayout(new BorderLayout());
        songWindow.add(new SwingViewBuilder(controller).buildViewerPanel(), BorderLayout.CENTER);
        Document document = getPdfDocument();
        if (document != null) {
            controller.openDocument(document, getPrimaryFile().getNameExt());
        }
        songWindow.open();
        songWindow.requestActive();
    }
}
