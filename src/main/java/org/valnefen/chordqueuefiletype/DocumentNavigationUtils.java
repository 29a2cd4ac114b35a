package org.valnefen.chordqueuefiletype;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.icepdf.core.pobjects.Page;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.DocumentViewController;
import org.valnefen.chordmaestroapi.NavigationAnchor;

/**
 * Moves document views to navigation anchors.
 */
public final class DocumentNavigationUtils {

    private DocumentNavigationUtils() {
    }

    /**
     * Shows the anchor's page and scrolls the view so that the anchor's top edge is at the top of the
     * viewport, as far as the document reaches. A null anchor changes nothing.
     *
     * @param anchor the anchor to show, may be null.
     * @param controller the controller of the view.
     */
    public static void jumpToAnchor(NavigationAnchor anchor, SwingController controller) {
        if (anchor == null) {
            return;
        }
        DocumentViewController viewController = controller.getDocumentViewController();
        viewController.setCurrentPageIndex(anchor.getPageIndex());
        if (anchor.getPageIndex() >= viewController.getDocumentViewModel().getPageComponents().size()) {
            return;
        }
        AbstractPageViewComponent pageComponent = viewController.getDocumentViewModel().getPageComponents()
            .get(anchor.getPageIndex());
        // The page transform maps the anchor from the page's user space to the page component.
        Rectangle anchorBounds = pageComponent.getPage()
            .getPageTransform(Page.BOUNDARY_CROPBOX, viewController.getRotation(), viewController.getZoom())
            .createTransformedShape(anchor.getRectangle()).getBounds();
        JViewport viewport = ((JScrollPane) viewController.getViewContainer()).getViewport();
        Point anchorTop = SwingUtilities.convertPoint(pageComponent, 0, anchorBounds.y, viewport.getView());
        int maxY = Math.max(0, viewport.getView().getHeight() - viewport.getExtentSize().height);
        viewport.setViewPosition(new Point(viewport.getViewPosition().x, Math.min(Math.max(anchorTop.y, 0), maxY)));
    }
}
