package org.valnefen.chordmaestroapi;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;

/**
 * The document view controller that the editors install in their {@link SwingController}.
 */
public class ListenableDocumentViewController extends DocumentViewControllerImpl {

    public ListenableDocumentViewController(SwingController viewerController) {
        super(viewerController);
    }
}
