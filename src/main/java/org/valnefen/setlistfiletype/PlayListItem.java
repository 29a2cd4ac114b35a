package org.valnefen.setlistfiletype;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.List;

import org.valnefen.chordqueuefiletype.ChordQueueDataObject;

/**
 * A song of a play list.
 */
public class PlayListItem {

    private static final DataFlavor ITEM_FLAVOR = new DataFlavor(PlayListItem.class, "Play List Item");
    private static final DataFlavor ITEMS_FLAVOR = new DataFlavor(List.class, "Play List Items");

    private final ChordQueueDataObject dataObject;

    public PlayListItem(ChordQueueDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ChordQueueDataObject getDataObject() {
        return dataObject;
    }

    /**
     * @return the song's file name without extension, as the play list shows it.
     */
    @Override
    public String toString() {
        return dataObject.getPrimaryFile().getName();
    }

    /**
     * Creates the transferable of dragged rows. It offers one flavor only, so that a drop moves each row
     * once: the item itself for a single row, a list of the items for several.
     *
     * @param items the dragged items.
     * @return the transferable.
     */
    public static Transferable createTransferable(PlayListItem[] items) {
        final DataFlavor flavor = items.length == 1 ? ITEM_FLAVOR : ITEMS_FLAVOR;
        final Object data = items.length == 1 ? items[0] : Arrays.asList(items);
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{flavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor candidate) {
                return flavor.equals(candidate);
            }

            @Override
            public Object getTransferData(DataFlavor candidate) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(candidate)) {
                    throw new UnsupportedFlavorException(candidate);
                }
                return data;
            }
        };
    }
}
