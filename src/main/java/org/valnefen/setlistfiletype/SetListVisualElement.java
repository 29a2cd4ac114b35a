/*
 * Edits and presents a play list of chord queue songs inside a multiview editor tab. The list
 * model mirrors the data object's item list. The add, remove, move and drag-and-drop paths each
 * change both lists in the same order and mark the file modified. Selecting a row runs
 * doSongChanged, which loads that song's PDF into one shared viewer, swaps its MIDI event queue
 * into the view state and the editor lookup, and resets anchor navigation. The Present toggle
 * shows that viewer in an undecorated full-screen dialog on a chosen display, and a global key
 * dispatcher registered between componentOpened and componentClosed maps navigation and delete
 * keys onto the same actions.
 */
package org.valnefen.setlistfiletype;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.AnnotationCallback;
import org.icepdf.ri.common.views.AnnotationComponent;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.common.views.PageViewComponent;
import org.icepdf.ri.common.views.annotations.AbstractAnnotationComponent;
import org.icepdf.ri.util.PropertiesManager;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.ListenableDocumentViewController;
import org.valnefen.chordmaestroapi.MTCMessageProcessor;
import org.valnefen.chordmaestroapi.MidiCommandListener;
import org.valnefen.chordmaestroapi.NavigationAnchor;
import org.valnefen.chordmaestroapi.services.MidiProviderService;
import org.valnefen.chordqueuefiletype.ChordQueueDataObject;
import org.valnefen.chordqueuefiletype.DocumentNavigationUtils;
import org.valnefen.chordqueuefiletype.action.AnchorNavigationControl;
import org.valnefen.chordqueuefiletype.option.DisplayConfigurationProperties;
import org.valnefen.chordqueuefiletype.option.PresentationDisplayPanel;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.ToolbarWithOverflow;
import org.openide.awt.UndoRedo;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle.Messages;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Registers this panel as the first tab of the multiview editor for set-list files. The display
 * name comes from the generated bundle key, and the tab is persisted only while it is open.
 */
@MultiViewElement.Registration(
    displayName = "#LBL_SetList_EDITOR",
    iconBase = "org/valnefen/setlistfiletype/setListFile.png",
    mimeType = "application/x-setlist",
    persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED,
    preferredID = "SetListVisualElement",
    position = 1
)
@Messages({
    "LBL_SetList_EDITOR=Edit Play List",
    "LBL_SetList_Present=Present",
    "LBL_SetList_Next=Next",
    "LBL_SetList_Prev=Prev",
    "LBL_SetList_PresentDetails=Starts the MIDI event timer and shows the current song in full screen",
    "LBL_SetList_NextDetails=Switch to next song in play list",
    "LBL_SetList_PrevDetails=Switch to previous song in play list",
    "LBL_ConfirmDeleteTitle=Confirm Song Removal",
    "MSG_ConfirmSetListItemDelete=<html>Are you sure you want to remove the following song(s) from this play list?<br/><br/><b>{0}</b></html>"
})
public final class SetListVisualElement extends javax.swing.JPanel implements MultiViewElement, PropertyChangeListener {

    public static final String NEXT_SONG_ICON = "org/valnefen/setlistfiletype/downarrow.png";
    public static final String PREV_SONG_ICON = "org/valnefen/setlistfiletype/uparrow.png";
    public static final String PRESENT_ICON = "org/valnefen/setlistfiletype/present.png";
    public static int PROP_FOOTPEDAL_SCROLL_AMOUNT = 250;
    // Looked up once when the class loads and shared by every instance. The default lookup returns
    // null when no provider is registered, and the value is handed to the view state as it is.
    private static final MidiProviderService MIDI_SEQUENCER_SERVICE = Lookup.getDefault().lookup(MidiProviderService.class);
    private final SetListDataObject dataObject;
    private final ToolbarWithOverflow toolbar;
    // Null until setMultiViewCallback runs; updateEditorTabName checks for this and does nothing
    // before then.
    private transient MultiViewElementCallback callback;

    // One PDF controller serves every song, because doSongChanged opens each selected song's
    // document into it.
    private final SwingController swingController;
    private JPanel pdfViewerPanel;
    // Holds the current song's event queue and anchor iterator. It is published in the lookup from
    // componentOpened on, and the key handler and the overlay read from it.
    private DocumentViewState viewState;

    // Backs the writable half of the lookup; doSongChanged removes the previous event queue before
    // adding the next, so it holds at most one queue.
    private final InstanceContent content;
    private final Lookup lookup;
    // Undecorated dialog that becomes the display's full-screen window while presenting; it is
    // disposed in componentClosed.
    private JDialog fullScreenDisplay;
    private JToggleButton btnProject;
    // Holds PlayListItem rows in the same order as dataObject.getPlayListItems(). Every edit path
    // updates both lists, so an index names the same song in each.
    private final DefaultListModel listModel;
    private final JButton btnNextSong;
    private final JButton btnPrevSong;
    // Filled with the callback's default actions in setMultiViewCallback, so getActions returns
    // null before that.
    private Action[] actions;
    private final AnchorNavigationControl navigationControl;
    // Added to the global keyboard focus manager in componentOpened and removed in
    // componentClosed.
    private final KeyEventDispatcher keyEventDispatcher;
    // Attached to the dialog only while presenting. It turns the toggle off when the dialog is
    // hidden by something other than the toggle, such as the Escape key.
    private ComponentAdapter displayScreenComponentListener;
    // Painted over the PDF in a higher layer of the full-screen dialog; it is given each new view
    // state in doSongChanged.
    private OverlayStatusPanel overlayStatusPanel;

    /**
     * Creates the UI to edit set list files.
     *
     * @param lkp Lookup required to initialize the UI.
     */
    public SetListVisualElement(Lookup lkp) {

        // The lookup must carry the set-list data object, because every later step reads its items
        // and its file.
        dataObject = lkp.lookup(SetListDataObject.class);

        assert dataObject != null;

        // Runs first because the list, its scroll pane and the edit buttons it creates are used by
        // the rest of the constructor.
        initComponents();

        keyEventDispatcher = new FullScreenKeyEventHandler();

        // Setup PDF display.
        swingController = new SwingController();
        // The listenable controller is installed before the annotation callback is set, so the
        // callback lands on the controller that stays in use.
        swingController.setDocumentViewController(new ListenableDocumentViewController(swingController));
        // Anchor annotations are shown or hidden by this callback once each page's annotations are
        // set up.
        swingController.getDocumentViewController().setAnnotationCallback(new SetListAnnotationCallback());

        content = new InstanceContent();

        // Initialize the View state that controls all user actions
        viewState = new DocumentViewState();
        // The view state joins the MIDI service, the PDF controller and an MTC processor. The
        // event queue and anchor iterator are added per song in doSongChanged.
        viewState.setMidiProviderService(MIDI_SEQUENCER_SERVICE);
        viewState.setViewController(swingController);
        viewState.setMtcMessageProcessor(new MTCMessageProcessor(true));

        // Merge the Data Object lookup with the instance content.
        lookup = new ProxyLookup(lkp, new AbstractLookup(content));

        JPanel contentPane = new JPanel(new BorderLayout());
        JLayeredPane layeredPane = new JLayeredPane();
        // A JLayeredPane lays out nothing by itself, so its two children get explicit bounds when
        // presenting starts.
        layeredPane.setOpaque(false);

        overlayStatusPanel = new OverlayStatusPanel();

        // Disable many of the PDF controls that we don't need.
        PropertiesManager propManager = new PropertiesManager(System.getProperties(),
            ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle", Locale.getDefault(),
                Lookup.getDefault().lookup(ClassLoader.class)));
        propManager.setBoolean("application.statusbar", false);
        propManager.setBoolean("application.utilitypane.show.bookmarks", false);
        propManager.setBoolean("application.utilitypane.show.search", false);
        propManager.setBoolean("application.utilitypane.show.thumbs", false);
        propManager.setBoolean("application.utilitypane.show.layers", false);
        propManager.setBoolean("application.utilitypane.show.annotation", false);
        // Width fitting is also applied again after every document open in updatePdfDocument.
        propManager.setInt("document.pagefitMode", DocumentViewController.PAGE_FIT_WINDOW_WIDTH);
        propManager.setBoolean("application.viewerpreferences.hidetoolbar", true);

        // build a controller and set some defaults.
        SwingViewBuilder builder = new SwingViewBuilder(swingController, propManager, null, false, SwingViewBuilder.TOOL_BAR_STYLE_FIXED, null,
            DocumentViewControllerImpl.ONE_COLUMN_VIEW, DocumentViewController.PAGE_FIT_WINDOW_WIDTH);
        // The viewer panel is built once and reused for every song.
        this.pdfViewerPanel = builder.buildViewerPanel();
        // The view container is cast to a JScrollPane, and both of its bars are hidden, so the
        // full-screen page shows no scroll bars and its position comes from the controller.
        JScrollPane scrPane = (JScrollPane) swingController.getDocumentViewController().getViewContainer();
        scrPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Add the PDF viewer to the full-screen dialogue.
        fullScreenDisplay = new JDialog();
        fullScreenDisplay.setUndecorated(true);
        fullScreenDisplay.setContentPane(pdfViewerPanel);

        // Add the status overlay and the PDF display in separate layers, the status overlay in a higher layer.
        layeredPane.add(pdfViewerPanel, JLayeredPane.DEFAULT_LAYER);
        // PALETTE_LAYER lies above DEFAULT_LAYER, so the overlay paints on top of the page.
        layeredPane.add(overlayStatusPanel, JLayeredPane.PALETTE_LAYER);

        // Add the layered pane to the content pane.
        contentPane.add(layeredPane, BorderLayout.CENTER);

        // The layered pane, holding both the viewer and the overlay, ends up as the dialog's
        // content.
        fullScreenDisplay.setContentPane(contentPane);

        displayScreenComponentListener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // The toggle's own off path deselects the button before hiding the dialog, so only
                // an outside hide, such as Escape in the key handler, gets past this check.
                if (!fullScreenDisplay.isVisible() && btnProject.isSelected()) {
                    btnProject.setSelected(false);
                    MidiCommandListener.getInstance().removePropertyChangeListener(SetListVisualElement.this);
                    // The listener removes itself, so the next Present click can add it again
                    // without making a duplicate.
                    fullScreenDisplay.removeComponentListener(displayScreenComponentListener);
                }
            }
        };

        // Setup toolbar
        toolbar = new ToolbarWithOverflow();
        // The toolbar and its Present button are not focusable, so clicking them does not take
        // keyboard focus.
        toolbar.setFocusable(false);
        toolbar.addSeparator();

        // Stays disabled until updateButtonState sees a selected row. Selecting a row has already
        // run doSongChanged, so an event queue is set by the time Present can be pressed.
        btnProject = new JToggleButton(Bundle.LBL_SetList_Present(), new ImageIcon(ImageUtilities.loadImage(PRESENT_ICON)));
        btnProject.setFocusable(false);
        btnProject.setToolTipText(Bundle.LBL_SetList_PresentDetails());
        btnProject.setEnabled(false);
        btnProject.addActionListener((ActionEvent e) -> {
            if (btnProject.isSelected()) {
                GraphicsDevice projScreen = findDisplay();
                // Both layers are sized to the chosen display's current mode because the layered
                // pane does not lay them out; with a 1920 by 1080 mode each gets the bounds 0, 0,
                // 1920, 1080.
                overlayStatusPanel.setBounds(0, 0, projScreen.getDisplayMode().getWidth(),
                    projScreen.getDisplayMode().getHeight());
                pdfViewerPanel.setBounds(0, 0, projScreen.getDisplayMode().getWidth(),
                    projScreen.getDisplayMode().getHeight());
                projScreen.setFullScreenWindow(fullScreenDisplay);
                fullScreenDisplay.setVisible(false);
                fullScreenDisplay.setVisible(true);

                // Registered only now, so the hide listener watches the dialog only while
                // presenting.
                fullScreenDisplay.addComponentListener(displayScreenComponentListener);

                // Deferred to the event thread queue, so it runs after the events already pending
                // there. A playing queue is replayed to the current time so the page matches the
                // MIDI position, and MIDI command events reach propertyChange only from this
                // point.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (viewState.getEventQueue().isPlay()) {
                            viewState.getEventQueue().replayToCurrentTime();
                        }
                        MidiCommandListener.getInstance().addPropertyChangeListener(SetListVisualElement.this);
                    }
                });

            } else {
                // On the off path the MIDI subscription ends first, then the dialog is hidden,
                // full screen is released on the display the preference names, and the hide
                // listener is dropped.
                MidiCommandListener.getInstance().removePropertyChangeListener(this);
                fullScreenDisplay.setVisible(false);
                findDisplay().setFullScreenWindow(null);
                fullScreenDisplay.removeComponentListener(displayScreenComponentListener);
            }
        });
        toolbar.add(btnProject);
        toolbar.addSeparator();

        // The model is set and filled before the selection listener below is attached, so loading
        // the items does not trigger a song change.
        listModel = new DefaultListModel<>();
        lstPlayList.setModel(listModel);
        initPlayListItems();
        lstPlayList.addListSelectionListener((ListSelectionEvent e) -> {
            // Only the final event of a selection gesture is acted on. A cleared selection, index
            // -1, skips the song change but still refreshes the buttons.
            if (!e.getValueIsAdjusting()) {
                if (lstPlayList.getSelectedIndex() >= 0) {
                    PlayListItem item = (PlayListItem) lstPlayList.getSelectedValue();
                    doSongChanged(item.getDataObject());
                }
                updateButtonState();
            }
        });

        btnNextSong = new JButton(Bundle.LBL_SetList_Next(), new ImageIcon(ImageUtilities.loadImage(NEXT_SONG_ICON)));
        btnNextSong.setToolTipText(Bundle.LBL_SetList_NextDetails());
        btnNextSong.setEnabled(false);
        btnPrevSong = new JButton(Bundle.LBL_SetList_Prev(), new ImageIcon(ImageUtilities.loadImage(PREV_SONG_ICON)));
        btnPrevSong.setToolTipText(Bundle.LBL_SetList_PrevDetails());
        btnPrevSong.setEnabled(false);
        btnNextSong.addActionListener((ActionEvent e) -> {
            doSelectNextSong();
        });
        btnPrevSong.addActionListener((ActionEvent e) -> {
            doSelectPrevSong();
        });
        toolbar.add(btnNextSong);
        toolbar.add(btnPrevSong);
        toolbar.addSeparator();

        // Created before the first selection below, because doSongChanged hands it the new anchor
        // iterator; the Next and Prev buttons must likewise exist before updateButtonState runs.
        navigationControl = new AnchorNavigationControl(swingController);
        toolbar.add(navigationControl);

        // Selecting row 0 fires the listener above, which loads the first song and enables the
        // buttons. An empty list leaves everything disabled.
        if (!listModel.isEmpty()) {
            lstPlayList.setSelectedIndex(0);
        }

        // Add drag source listener to allow re-ordering of play list
        new SetListVisualElement.PlayListItemDragListener(lstPlayList);

        // Enable drag and drop functionality
        lstPlayList.setDragEnabled(true);
        // INSERT mode yields drop locations between rows, which the transfer handler uses as
        // insert indexes.
        lstPlayList.setDropMode(DropMode.INSERT);
        // Files dropped from elsewhere and rows moved inside the list both go through this
        // handler.
        lstPlayList.setTransferHandler(new SongQueueTransferHandler());
    }

    /**
     * Cleans up the event queue belonging to the old data object and replaces it with that of the new data object.
     *
     * @param dataObject the newly selected chord queue data object
     */
    private void doSongChanged(final ChordQueueDataObject dataObject) {

        // Null on the first selection. Otherwise the old queue is unhooked and taken out of the
        // lookup before the new one goes in.
        if (viewState.getEventQueue() != null) {
            viewState.getEventQueue().removePropertyChangeListener(this);
            content.remove(viewState.getEventQueue());
        }

        // Bind the shared PDF view component to the chord queue data object.
        updatePdfDocument(dataObject);

        // Each song gets a fresh iterator from its own anchor library. The view state and the
        // toolbar navigation control share it, so the keys and the toolbar walk the same anchors.
        viewState.setAnchorTraversalIterator(dataObject.getAnchorLibrary().createAnchorTraversalIterator());
        navigationControl.setTraversalIterator(viewState.getAnchorTraversalIterator());

        // Extract MIDI Queue and set Document View.
        viewState.setEventQueue(dataObject.getMidiEventQueue());
        // The overlay gets the view state only after the new queue is set, so it sees the new
        // song's queue.
        overlayStatusPanel.setDocumentViewState(viewState);
        content.add(dataObject.getMidiEventQueue());

        viewState.getEventQueue().addPropertyChangeListener(this);

        // A playing, non-empty queue restores the page for the current time. Otherwise the view
        // goes to page 0, deferred so that it runs after events already queued on the event
        // thread.
        if (!viewState.getEventQueue().isEmpty() && viewState.getEventQueue().isPlay()) {
            viewState.getEventQueue().replayToCurrentTime();
        } else { // Otherwise show the first page of the document
            SwingUtilities.invokeLater(() -> swingController.getDocumentViewController().setCurrentPageIndex(0));
        }
    }

    /**
     * Associates the visual representation of the underlying PDF document with the current chord queue data object.
     *
     * @param chordQueueDataObject The chord queue data object to associate with.
     */
    private void updatePdfDocument(ChordQueueDataObject chordQueueDataObject) {
        // If the song has no PDF document, nothing changes and the previous document stays on
        // screen. The document is read once, since each call reads the file anew.
        Document document = chordQueueDataObject.getPdfDocument();
        if (document != null) {
            swingController.openDocument(document, chordQueueDataObject.getPrimaryFile().getNameExt());

            // View type and fit mode are applied again after each open, so every song shows one
            // column fitted to the window width.
            swingController.getDocumentViewController().setViewType(DocumentViewControllerImpl.ONE_COLUMN_VIEW);
            swingController.getDocumentViewController().setFitMode(DocumentViewController.PAGE_FIT_WINDOW_WIDTH);
        }
    }

    /**
     * Retrieves the designated display for projecting video/PDF content.
     *
     * @return designated display, or the default display if something goes wrong.
     */
    private GraphicsDevice findDisplay() {
        // The stored value is a graphics device ID string. When no ID is stored, no device
        // matches, or the search throws, the default screen device is returned.
        String displayID = NbPreferences.forModule(PresentationDisplayPanel.class).get("org.valnefen.chordqueuefiletype.option.PresentationDisplay", null);
        if (displayID != null) {
            try {
                for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
                    if (device.getIDstring().equals(displayID)) {
                        return device;
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(this.getClass()).error("Error occurred while searching for graphics device", e);
            }
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    /**
     * Populates the UI with the list of items in the current dataobject.
     */
    private void initPlayListItems() {
        // The selection is cleared before the model is emptied, so a listener sees index -1 and
        // only refreshes the buttons.
        lstPlayList.setSelectedIndex(-1);
        listModel.removeAllElements();
        // The rows are the data object's own PlayListItem instances, so later edits find the same
        // objects in both lists.
        for (PlayListItem plItem : dataObject.getPlayListItems()) {
            listModel.addElement(plItem);
        }

        // Loading leaves no row selected; the constructor selects row 0 itself afterwards.
        if (!dataObject.getPlayListItems().isEmpty()) {
            lstPlayList.setSelectedIndex(-1);
        }
    }

    /**
     * Advances one position down in the song queue. If current queue is at the bottom, then re-advances to the top.
     */
    void doSelectNextSong() {
        // The current queue is stopped before moving, so the old song's events do not keep running
        // after the switch.
        if (Objects.nonNull(viewState.getEventQueue())) {
            viewState.getEventQueue().stop();
        }
        // Wraps past the end: with 3 rows and row 2 selected it selects row 0, with nothing
        // selected (-1) it also selects row 0, and an empty list is left alone. The Next button is
        // disabled on the last row, so the wrap is reached only through direct calls.
        if (lstPlayList.getSelectedIndex() < listModel.size() - 1) {
            lstPlayList.setSelectedIndex(lstPlayList.getSelectedIndex() + 1);
        } else if (listModel.size() > 0) {
            lstPlayList.setSelectedIndex(0);
        }
    }

    /**
     * Advances one position up in the song queue. If current queue is at the top, then re-advances to the bottom.
     */
    void doSelectPrevSong() {
        if (Objects.nonNull(viewState.getEventQueue())) {
            viewState.getEventQueue().stop();
        }
        // Wraps past the start: with 3 rows and row 0 or nothing selected it selects row 2, and an
        // empty list is left alone.
        if (lstPlayList.getSelectedIndex() > 0) {
            lstPlayList.setSelectedIndex(lstPlayList.getSelectedIndex() - 1);
        } else if (listModel.size() > 0) {
            lstPlayList.setSelectedIndex(listModel.size() - 1);
        }
    }

    /**
     * Updates the UI tab title to reflect current modified state of our data object.
     */
    private void updateEditorTabName() {
        // Before the callback exists there is no tab to rename. A modified file shows its name in
        // bold HTML; an unmodified one shows it plain.
        if (callback != null) {
            if (dataObject.isModified()) {
                callback.getTopComponent().setHtmlDisplayName(String.format("<html><b>%1$s</b></html>", dataObject.getPrimaryFile().getNameExt()));
            } else {
                callback.getTopComponent().setHtmlDisplayName(String.format("<html>%1$s</html>", dataObject.getPrimaryFile().getNameExt()));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events come from the data object, the view state, the current event queue and, while
        // presenting, the MIDI command listener. "name" and "modified" refresh the tab title, the
        // reload event rebuilds the list from the file's items, and any other name is ignored.
        switch (evt.getPropertyName()) {
            case "name":
            case "modified":
                updateEditorTabName();
                break;
            case "org.valnefen.setlistfiletype.FileDataReloaded":
                initPlayListItems();
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "SetListVisualElement";
    }

    // With 3 rows and row 2 selected, Remove, Up, Present and Prev are enabled while Down and Next
    // are disabled; with no selection all six are disabled.
    private void updateButtonState() {
        int selectedIndex = lstPlayList.getSelectedIndex();
        btnRemove.setEnabled(selectedIndex >= 0);
        btnMoveUp.setEnabled(selectedIndex > 0);
        btnMoveDown.setEnabled(selectedIndex >= 0 && selectedIndex < listModel.getSize() - 1);
        btnProject.setEnabled(selectedIndex >= 0);
        btnNextSong.setEnabled(selectedIndex >= 0 && selectedIndex < listModel.getSize() - 1);
        btnPrevSong.setEnabled(selectedIndex > 0);
    }

    // This is registered with the global focus manager while the element is open, so it sees key
    // presses anywhere in the application. It acts only on those whose focus is in this element or
    // in its full-screen dialog. It always returns false, so every key still goes on to normal
    // dispatch.
    private class FullScreenKeyEventHandler implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Only presses whose source lies inside this panel or the full-screen dialog are
            // handled; presses in other windows pass untouched.
            if (e.getID() == KeyEvent.KEY_PRESSED
                && (SwingUtilities.isDescendingFrom(e.getComponent(), SetListVisualElement.this)
                || SwingUtilities.isDescendingFrom(e.getComponent(), fullScreenDisplay))) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        // Escape leaves full screen without touching the toggle. While presenting,
                        // the dialog's hide listener then deselects it and drops the MIDI
                        // subscription.
                        fullScreenDisplay.setVisible(false);
                        findDisplay().setFullScreenWindow(null);
                        break;

                    // Home and End jump to the first and last anchor of the current song. The null
                    // checks cover the time before any song is selected.
                    case KeyEvent.VK_HOME:
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().first(), swingController);
                        }
                        break;

                    case KeyEvent.VK_END:
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().last(), swingController);
                        }
                        break;

                    case KeyEvent.VK_LEFT:
                        // With Control held, Left and Right switch songs through the buttons'
                        // doClick, so a disabled button on the first or last row blocks the
                        // switch, and the break skips anchor stepping. Without Control they step
                        // one anchor when there is one.
                        if (e.isControlDown() && btnPrevSong.isEnabled()) {
                            btnPrevSong.doClick();
                            break;
                        }
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())
                            && viewState.getAnchorTraversalIterator().hasPrev()) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().prev(), swingController);
                        }
                        break;

                    case KeyEvent.VK_PAGE_UP:
                        // Page Up and Page Down step anchors like the arrows but also mark the
                        // event consumed, so later handlers that check for consumption can skip
                        // it.
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())
                            && viewState.getAnchorTraversalIterator().hasPrev()) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().prev(), swingController);
                            e.consume();
                        }
                        break;

                    case KeyEvent.VK_RIGHT:
                        // Mirrors Left: Control moves to the next song when Next is enabled, and
                        // otherwise the next anchor is shown.
                        if (e.isControlDown() && btnNextSong.isEnabled()) {
                            btnNextSong.doClick();
                            break;
                        }
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())
                            && viewState.getAnchorTraversalIterator().hasNext()) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().next(), swingController);
                        }
                        break;

                    case KeyEvent.VK_PAGE_DOWN:
                        if (Objects.nonNull(viewState)
                            && Objects.nonNull(viewState.getAnchorTraversalIterator())
                            && viewState.getAnchorTraversalIterator().hasNext()) {
                            DocumentNavigationUtils.jumpToAnchor(viewState.getAnchorTraversalIterator().next(), swingController);
                            e.consume();
                        }
                        break;

                    case KeyEvent.VK_DELETE:
                        // Delete goes through the same confirmation as the Remove button, which
                        // never reads the event. With nothing selected, that method returns at
                        // once.
                        btnRemoveActionPerformed(null);
                        break;
                }
            }
            return false;
        }

    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrPlayList = new javax.swing.JScrollPane();
        lstPlayList = new javax.swing.JList<>();
        pnlButtons = new javax.swing.JPanel();
        btnAdd = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        btnMoveDown = new javax.swing.JButton();
        btnMoveUp = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        lstPlayList.setToolTipText(org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.lstPlayList.toolTipText")); // NOI18N
        // Double clicks go to lstPlayListMouseClicked, which opens the song in its own editor.
        lstPlayList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstPlayListMouseClicked(evt);
            }
        });
        scrPlayList.setViewportView(lstPlayList);

        add(scrPlayList, java.awt.BorderLayout.CENTER);

        pnlButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/setlistfiletype/add.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnAdd, org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnAdd.text")); // NOI18N
        btnAdd.setToolTipText(org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnAdd.toolTipText")); // NOI18N
        btnAdd.setFocusable(false);
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });
        pnlButtons.add(btnAdd);

        btnRemove.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/setlistfiletype/remove.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnRemove, org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnRemove.text")); // NOI18N
        btnRemove.setToolTipText(org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnRemove.toolTipText")); // NOI18N
        // Remove, Down and Up start disabled; updateButtonState enables them once a row is
        // selected.
        btnRemove.setEnabled(false);
        btnRemove.setFocusable(false);
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });
        pnlButtons.add(btnRemove);

        btnMoveDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/setlistfiletype/downarrow.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnMoveDown, org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnMoveDown.text")); // NOI18N
        btnMoveDown.setToolTipText(org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnMoveDown.toolTipText")); // NOI18N
        btnMoveDown.setEnabled(false);
        btnMoveDown.setFocusable(false);
        btnMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoveDownActionPerformed(evt);
            }
        });
        pnlButtons.add(btnMoveDown);

        btnMoveUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/setlistfiletype/uparrow.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnMoveUp, org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnMoveUp.text")); // NOI18N
        btnMoveUp.setToolTipText(org.openide.util.NbBundle.getMessage(SetListVisualElement.class, "SetListVisualElement.btnMoveUp.toolTipText")); // NOI18N
        btnMoveUp.setEnabled(false);
        btnMoveUp.setFocusable(false);
        btnMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoveUpActionPerformed(evt);
            }
        });
        pnlButtons.add(btnMoveUp);

        add(pnlButtons, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    // Inserts into the data object's list and the model at the same index, so the two stay
    // aligned. Selecting the new row runs the selection listener, which loads the added song.
    // Passing the current size appends, as btnAdd does.
    private void addChordQueueFile(ChordQueueDataObject cqDataObj, int insertIndex) {
        PlayListItem plItem = new PlayListItem(cqDataObj);
        dataObject.getPlayListItems().add(insertIndex, plItem);
        listModel.add(insertIndex, plItem);
        dataObject.setModified(true);
        lstPlayList.setSelectedIndex(insertIndex);
        updateButtonState();

    }

    private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Chord Queue", "cdq"));
        fileChooser.setMultiSelectionEnabled(true);
        // Each chosen file is resolved to its data object and appended at the current end, in the
        // order the chooser returns them. A file that cannot be resolved or is not a chord queue
        // throws, is logged, and the remaining files are still added.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File file : fileChooser.getSelectedFiles()) {
                try {
                    ChordQueueDataObject cqDataObj = (ChordQueueDataObject) DataObject.find(FileUtil.toFileObject(file));
                    addChordQueueFile(cqDataObj, lstPlayList.getModel().getSize());
                } catch (Exception e) {
                    Logger.getLogger(this.getClass()).error(String.format("Failed to add chord queue file %1$s", file.getAbsolutePath()), e);
                }
            }

        }
    }//GEN-LAST:event_btnAddActionPerformed

    private void btnRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveActionPerformed
        // The names of all selected songs are joined with commas for the confirmation text, for
        // example "a.cdq, b.cdq".
        List<Object> selValuesList = lstPlayList.getSelectedValuesList();
        if (!selValuesList.isEmpty()) {
            String deletedItems = selValuesList.stream()
                .map((item) -> ((PlayListItem) item).getDataObject().getPrimaryFile().getNameExt())
                .collect(Collectors.joining(", "));

            DialogDescriptor dd = new DialogDescriptor(Bundle.MSG_ConfirmSetListItemDelete(deletedItems), Bundle.LBL_ConfirmDeleteTitle());
            dd.setOptionType(DialogDescriptor.YES_NO_OPTION);
            if (DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.YES_OPTION) {
                // Each item is removed from both lists. Then the last row is selected, which loads
                // that song: removing row 1 of four leaves three rows and selects row 2, and an
                // empty list gets index -1, which clears the selection.
                for (Object plItem : selValuesList) {
                    dataObject.removePlayListItem((PlayListItem) plItem);
                    listModel.removeElement(plItem);
                }
                lstPlayList.setSelectedIndex(listModel.size() - 1);
                updateButtonState();
            }
        }
    }//GEN-LAST:event_btnRemoveActionPerformed

    // Moves one row to an insert index counted while the row is still in place, from 0 up to the
    // row count. Inserting before removing lets the target be the very end of the list. The data
    // list is then rebuilt to match, the file is marked modified, and the moved row is selected,
    // which reloads its song.
    private void shiftPlayListItem(PlayListItem item, int insertIndex) {
        int currIndex = listModel.indexOf(item);

        // Add at new insert index, and then remove at old index to ensure we
        // can drag past ends of list.
        listModel.add(insertIndex, item);
        // If the old row came before the insert point, the insert left it in place; otherwise it
        // now sits one row lower. With [A, B, C], moving A to 2 gives [A, B, A, C] and removes row
        // 0, leaving [B, A, C]; moving C to 1 gives [A, C, B, C] and removes row 3, leaving [A, C,
        // B].
        if (currIndex < insertIndex) {
            listModel.remove(currIndex);
        } else {
            listModel.remove(currIndex + 1);
        }

        // The item is taken out of the data list and put back at its new model index. Dropping a
        // row at its own index or the one after leaves the order unchanged.
        dataObject.removePlayListItem(item);

        int newIndex = listModel.indexOf(item);
        dataObject.getPlayListItems().add(newIndex, item);
        dataObject.setModified(true);
        lstPlayList.setSelectedIndex(newIndex);
        updateButtonState();
    }

    // Move Up inserts before the row above: selected row 2 gives insert index 1. The button is
    // enabled only below row 0.
    private void btnMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoveUpActionPerformed
        int selectedIndex = lstPlayList.getSelectedIndex();

        int newIndex = selectedIndex - 1;
        PlayListItem item = (PlayListItem) listModel.getElementAt(selectedIndex);
        shiftPlayListItem(item, newIndex);
    }//GEN-LAST:event_btnMoveUpActionPerformed

    private void btnMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoveDownActionPerformed
        int selectedIndex = lstPlayList.getSelectedIndex();
        // Move Down uses selected + 2 because the insert index counts the row still in place: in
        // [A, B, C], moving B from row 1 inserts at 3 and yields [A, C, B].
        int newIndex = selectedIndex + 2;

        PlayListItem item = (PlayListItem) listModel.getElementAt(selectedIndex);

        shiftPlayListItem(item, newIndex);
    }//GEN-LAST:event_btnMoveDownActionPerformed

    private void lstPlayListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstPlayListMouseClicked
        // A double click on a selected row opens the song in its own editor through the node's
        // OpenCookie. Nothing happens when the row has no data object or the node offers no
        // OpenCookie.
        if (evt.getClickCount() == 2 && lstPlayList.getSelectedIndex() >= 0) {
            PlayListItem plItem = (PlayListItem) lstPlayList.getSelectedValue();
            if (plItem.getDataObject() != null) {
                OpenCookie openCookie = plItem.getDataObject().getNodeDelegate().getLookup().lookup(OpenCookie.class);
                if (openCookie != null) {
                    openCookie.open();
                }
            }
        }
    }//GEN-LAST:event_lstPlayListMouseClicked

    @Override
    public JComponent getVisualRepresentation() {
        // The panel itself is the editor tab's content.
        return this;
    }

    @Override
    public JComponent getToolbarRepresentation() {
        return toolbar;
    }

    @Override
    public Action[] getActions() {
        // Null before setMultiViewCallback has run.
        return actions;
    }

    @Override
    public Lookup getLookup() {
        // Combines the data object's lookup with this element's content: the view state, the
        // navigator and the current event queue.
        return lookup;
    }

    @Override
    public void componentOpened() {
        // The view state and a navigator are published on open. The property, key and preference
        // listeners are hooked up here and removed again in componentClosed.
        content.add(viewState);
        content.add(new SetListNavigator(this));
        dataObject.addPropertyChangeListener(this);
        viewState.addPropertyChangeListener(this);
        // From here on the dispatcher sees every key press in the application, and its component
        // checks decide what it acts on.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
        // Register listener to read/modify hook configurations as necessary.
        NbPreferences.forModule(DisplayConfigurationProperties.class).addPreferenceChangeListener(overlayStatusPanel);
    }

    @Override
    public void componentClosed() {
        // Removes the listeners that componentOpened and doSongChanged added.
        dataObject.removePropertyChangeListener(this);
        viewState.removePropertyChangeListener(this);
        if (viewState.getEventQueue() != null) {
            viewState.getEventQueue().removePropertyChangeListener(this);
        }
        // Closing while presenting leaves presentation first, which also unsubscribes from MIDI.
        if (btnProject.isSelected()) {
            btnProject.doClick();
        }
        // The dialog is disposed only after presentation has been left, and then the navigation
        // control and the overlay are disconnected.
        fullScreenDisplay.dispose();
        navigationControl.disconnect();
        overlayStatusPanel.disconnect();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
        // Remove the preference listener.
        NbPreferences.forModule(DisplayConfigurationProperties.class).removePreferenceChangeListener(overlayStatusPanel);
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
    }

    @Override
    public void componentDeactivated() {
    }

    @Override
    public UndoRedo getUndoRedo() {
        // Play list edits offer no undo or redo.
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        // The tab title, default actions and HTML tab name are set once the callback arrives; this
        // is the first point at which updateEditorTabName can act.
        this.callback = callback;
        this.callback.updateTitle(dataObject.getPrimaryFile().getNameExt());
        actions = this.callback.createDefaultActions();
        updateEditorTabName();
    }

    @Override
    public CloseOperationState canCloseElement() {
        // Ensure any files are saved.
        if (getLookup().lookup(SetListSavable.class) != null) {
            // A SetListSavable in the lookup is treated as unsaved changes. Closing then asks the
            // user: the save choice calls handleSave and logs any failure, and the discard choice
            // cancels the pending save and clears the modified flag. Without one the element
            // closes at once.
            return MultiViewFactory.createUnsafeCloseState(
                String.format("Close file '%1$s' without saving?", dataObject.getPrimaryFile().getNameExt()),
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            getLookup().lookup(SetListSavable.class).handleSave();
                        } catch (Exception ex) {
                            Logger.getLogger(this.getClass()).error("Failed to save file: " + dataObject.getPrimaryFile().getNameExt(), ex);
                        }
                    }
                },
                new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getLookup().lookup(SetListSavable.class).cancelSave();
                        dataObject.setModified(false);
                    }
                });
        } else {
            return CloseOperationState.STATE_OK;
        }
    }

    // Starts a move drag with all selected rows. The drag source callbacks below do nothing,
    // because the drop is handled by SongQueueTransferHandler on the receiving list.
    private class PlayListItemDragListener implements DragSourceListener, DragGestureListener {

        private DragSource ds = new DragSource();

        /**
         * The recognizer is created on the panel's list field and keeps this object as its
         * listener, so the caller needs no reference to it.
         */
        public PlayListItemDragListener(JList list) {
            // component, action, listener
            ds.createDefaultDragGestureRecognizer(lstPlayList, DnDConstants.ACTION_MOVE, this);
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            // Nothing is dragged without a selection. Otherwise the selected rows are copied into
            // an array in list order and wrapped in a transferable.
            if (lstPlayList.getSelectedIndex() >= 0) {
                List items = lstPlayList.getSelectedValuesList();
                if (!items.isEmpty()) {
                    PlayListItem[] plItems = new PlayListItem[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        plItems[i] = (PlayListItem) items.get(i);
                    }
                    // DefaultMoveDrop is the cursor shown while the move is in progress.
                    ds.startDrag(dge, DragSource.DefaultMoveDrop, PlayListItem.createTransferable(plItems), this);
                }
            }
        }

        @Override
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragOver(DragSourceDragEvent dsde) {
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragExit(DragSourceEvent dse) {
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
        }
    }

    // Accepts three kinds of drop at a list insert index: a single chord queue data object, a
    // single play list row to move, or a collection of files or rows.
    private class SongQueueTransferHandler extends TransferHandler {

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // The same checks as canImport run first, including reading the transfer data for a
            // data object flavor.
            if (!canImport(support)) {
                return false;
            }
            JList.DropLocation dropLoc = (JList.DropLocation) support.getDropLocation();
            int insertIndex = dropLoc.getIndex();
            // Flavors are tried in the order offered. The first one that imports returns true, and
            // a read failure is logged before the next flavor is tried.
            for (DataFlavor flavor : support.getDataFlavors()) {
                if (flavor.getRepresentationClass() == DataObject.class) {
                    try {
                        ChordQueueDataObject data = (ChordQueueDataObject) support.getTransferable().getTransferData(flavor);
                        addChordQueueFile(data, insertIndex);
                        return true;
                    } catch (UnsupportedFlavorException | IOException e) {
                        Logger.getLogger(this.getClass()).error("Error occured while trying to import chord queue data", e);
                    }
                } else if (flavor.getRepresentationClass() == PlayListItem.class) {
                    try {
                        // A single row is moved with the same index rules as the Up and Down
                        // buttons.
                        PlayListItem item = (PlayListItem) support.getTransferable().getTransferData(flavor);
                        shiftPlayListItem(item, insertIndex);
                        return true;
                    } catch (UnsupportedFlavorException | IOException e) {
                        Logger.getLogger(this.getClass()).error("Error occured while trying to import play list data", e);
                    }
                } else if (Collection.class.isAssignableFrom(flavor.getRepresentationClass())) {
                    // Turns true once at least one element is imported, so a collection holding no
                    // chord queue files and no rows returns false.
                    boolean retVal = false;
                    try {
                        Collection objList = (Collection) support.getTransferable().getTransferData(flavor);
                        for (Object obj : objList) {
                            // Files are resolved to data objects, and only chord queues are
                            // inserted. Each insert advances the index, so two files dropped at
                            // index 1 land at rows 1 and 2, and the clamp keeps the index within
                            // the row count.
                            if (obj instanceof File) {
                                DataObject dataObj = DataObject.find(FileUtil.toFileObject((File) obj));
                                if (dataObj instanceof ChordQueueDataObject) {
                                    retVal = true;
                                    // Update the insert index as appropriate to ensure sequential insertions
                                    addChordQueueFile((ChordQueueDataObject) dataObj, (insertIndex <= listModel.size()) ? insertIndex++ : listModel.size());
                                }
                            } else if (obj instanceof PlayListItem) {
                                retVal = true;
                                // The next insertion follows the item where it landed, since a row
                                // moved down shifts the rows above it.
                                shiftPlayListItem((PlayListItem) obj, Math.min(insertIndex, listModel.size()));
                                // Dropping B and C at index 0 of [A, B, C, D] first gives [B, A,
                                // C, D], then sets the index to 1, and C then yields [B, C, A, D].
                                insertIndex = listModel.indexOf(obj) + 1;
                            }
                        }
                        return retVal;
                    } catch (UnsupportedFlavorException | IOException e) {
                        Logger.getLogger(this.getClass()).error("Error occured while trying to import collection data", e);
                    }
                }
            }
            // Reached when no flavor imported, including when every read failed.
            return false;
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // The cast assumes a JList drop location, since this handler is installed only on the
            // play list.
            JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();

            // Reject drops without a valid insert location.
            if (dl.getIndex() == -1) {
                return false;
            }
            // One acceptable flavor is enough. A DataObject flavor is read to confirm it holds a
            // chord queue, while row and collection flavors are accepted without reading, so their
            // contents are filtered in importData.
            for (DataFlavor flavor : support.getDataFlavors()) {
                try {
                    if ((flavor.getRepresentationClass() == DataObject.class
                        && support.getTransferable().getTransferData(flavor) instanceof ChordQueueDataObject)
                        || (flavor.getRepresentationClass() == PlayListItem.class)
                        || Collection.class.isAssignableFrom(flavor.getRepresentationClass())) {
                        return true;
                    }
                } catch (UnsupportedFlavorException | IOException e) {
                    Logger.getLogger(this.getClass()).error("Error occured while trying to determine import compatibility of data", e);
                }
            }
            return false;
        }
    }

    // Every callback except pageAnnotationsInitialized is empty, so this element ignores
    // annotation edits and actions.
    private class SetListAnnotationCallback implements AnnotationCallback {

        public SetListAnnotationCallback() {
        }

        public void newAnnotation(PageViewComponent pageViewComponent, AnnotationComponent annotationComponent) {
        }

        public void updateAnnotation(AnnotationComponent annotationComponent) {
        }

        public void removeAnnotation(PageViewComponent pageViewComponent, AnnotationComponent annotationComponent) {

        }

        public void processAnnotationAction(Annotation annotation, org.icepdf.core.pobjects.actions.Action action, int x, int y) {

        }

        public void pageAnnotationsInitialized(final Page page) {
            try {
                // The page's index is found from its object reference, and the visibility change
                // is queued to the event thread. Any exception raised on the way is logged.
                final int pageIndex = swingController.getPageTree().getPageNumber(page.getPObjectReference());
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The preference is read when the task runs and defaults to visible, so a
                        // changed setting applies to pages initialized after the change.
                        boolean anchorsVisible = NbPreferences.forModule(PresentationDisplayPanel.class).getBoolean("org.valnefen.chordqueuefiletype.option.DisplayAnchorsOnPresentation", true);
                        // A page index beyond the viewer's page components is skipped. The
                        // annotation components are copied before the loop, and only those whose
                        // entries carry the navigation anchor key are shown or hidden.
                        if (pageIndex < swingController.getDocumentViewController().getDocumentViewModel().getPageComponents().size()) {
                            AbstractPageViewComponent pageViewComp = swingController.getDocumentViewController().getDocumentViewModel().getPageComponents().get(pageIndex);
                            if (pageViewComp.getAnnotationComponents() != null) {
                                ArrayList<AnnotationComponent> annotList = new ArrayList<>(pageViewComp.getAnnotationComponents());
                                for (AnnotationComponent annotComp : annotList) {
                                    if (annotComp.getAnnotation().getEntries().containsKey(NavigationAnchor.NAVIGATION_ANCHOR_KEY)) {
                                        ((AbstractAnnotationComponent) annotComp).setVisible(anchorsVisible);
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Logger.getLogger(SetListVisualElement.class).error("Exception thown in: pageAnnotationsInitialized()", e);
            }
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnMoveDown;
    private javax.swing.JButton btnMoveUp;
    private javax.swing.JButton btnRemove;
    private javax.swing.JPanel pnlButtons;
    // Raw list whose rows are the PlayListItem objects held in listModel.
    private javax.swing.JList lstPlayList;
    private javax.swing.JScrollPane scrPlayList;
    // End of variables declaration//GEN-END:variables
}
