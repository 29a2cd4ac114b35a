package org.valnefen.setlistfiletype;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.NbBundle.Messages;
import org.valnefen.chordqueuefiletype.ChordQueueDataObject;

/**
 * A set list: UTF-8 text with one chord queue file a line. A relative path resolves against the set
 * list's folder, and blank lines are skipped.
 */
@Messages("LBL_SetList_LOADER=Set List Files")
@MIMEResolver.ExtensionRegistration(
    displayName = "#LBL_SetList_LOADER",
    mimeType = "application/x-setlist",
    extension = {"setlist"}
)
@DataObject.Registration(
    mimeType = "application/x-setlist",
    iconBase = "org/valnefen/setlistfiletype/setListFile.png",
    displayName = "#LBL_SetList_LOADER",
    position = 300
)
@ActionReferences(@ActionReference(path = "Loaders/application/x-setlist/Actions",
    id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class SetListDataObject extends MultiDataObject {

    public static final String PROP_FILE_DATA_RELOADED = "org.valnefen.setlistfiletype.FileDataReloaded";

    private final List<PlayListItem> playListItems = new ArrayList<>();
    // File events fired by this action come from our own save, and are not reloaded.
    private final FileSystem.AtomicAction saveAction = this::writePlayListItems;
    private SetListSavable savable;

    public SetListDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        registerEditor("application/x-setlist", true);
        readPlayListItems();
        pf.addFileChangeListener(new FileChangeAdapter() {
            @Override
            public void fileChanged(FileEvent fe) {
                if (!fe.firedFrom(saveAction)) {
                    EventQueue.invokeLater(() -> {
                        readPlayListItems();
                        firePropertyChange(PROP_FILE_DATA_RELOADED, null, null);
                    });
                }
            }
        });
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    /**
     * @return the songs of the set list in file order.
     */
    public List<PlayListItem> getPlayListItems() {
        return playListItems;
    }

    public void removePlayListItem(PlayListItem item) {
        playListItems.remove(item);
        setModified(true);
    }

    /**
     * A modified set list holds a registered {@link SetListSavable} in its lookup. It is there before the
     * modified flag is set, so that the data object registers no savable of its own.
     */
    @Override
    public void setModified(boolean modif) {
        if (modif && savable == null) {
            savable = new SetListSavable(this);
            getCookieSet().assign(SetListSavable.class, savable);
        }
        super.setModified(modif);
        if (!modif && savable != null) {
            savable.cancelSave();
        }
    }

    void removeSavable(SetListSavable cancelled) {
        if (savable == cancelled) {
            savable = null;
            getCookieSet().assign(SetListSavable.class);
        }
    }

    /**
     * Writes the songs to the file and clears the modified flag.
     */
    void save() throws IOException {
        getPrimaryFile().getFileSystem().runAtomicAction(saveAction);
        setModified(false);
    }

    private void readPlayListItems() {
        playListItems.clear();
        try {
            for (String line : getPrimaryFile().asLines(StandardCharsets.UTF_8.name())) {
                String path = line.trim();
                if (path.isEmpty()) {
                    continue;
                }
                File file = new File(path);
                if (!file.isAbsolute()) {
                    file = new File(FileUtil.toFile(getPrimaryFile().getParent()), path);
                }
                try {
                    DataObject song = DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
                    playListItems.add(new PlayListItem((ChordQueueDataObject) song));
                } catch (Exception e) {
                    Logger.getLogger(this.getClass()).error(String.format("Skipped play list entry %1$s", line), e);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(this.getClass()).error("Failed to read set list " + getPrimaryFile().getPath(), e);
        }
    }

    // A song under the set list's folder is written relative to it.
    private void writePlayListItems() throws IOException {
        try (Writer out = new OutputStreamWriter(getPrimaryFile().getOutputStream(), StandardCharsets.UTF_8)) {
            for (PlayListItem item : playListItems) {
                FileObject song = item.getDataObject().getPrimaryFile();
                String path = FileUtil.getRelativePath(getPrimaryFile().getParent(), song);
                out.write((path != null ? path : FileUtil.toFile(song).getAbsolutePath()) + "\n");
            }
        }
    }
}
