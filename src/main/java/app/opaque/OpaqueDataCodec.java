/*
 * Converts between a byte stream of header-prefixed fields and an OpaqueData holder. Parsing reads
 * a Header and looks up a factory for its key in the static handler table. The created item reads
 * its own payload and is handed to OpaqueData.addItem, while keys with no handler have their
 * payload skipped by its declared size. Serialization sizes a Parcel2 from OpaqueData.getSize and
 * lets OpaqueData write each present item. The handler table is filled once in the static block
 * and is shared, mutable state.
 */
package app.opaque;

import index.KeywordIndicesItem;

import confidence.ConfidenceLevelItem;

import multimodal.MultiModalDetectionItem;
import multimodal.MultiModalThresholdItem;


import java.nio.BufferUnderflowException;
import java.util.HashMap;

import app.opaque.item.HeaderItemFactory;
import app.opaque.item.OpaqueData;
import app.opaque.item.Header;

import parcel.Parcel2;
import parcel.Parcelable2;

import performance.PerformanceModeItem;
import timestamp.TimestampItem;
import voice.history.HistBufferItem;

public abstract class OpaqueDataCodec {
    /**
     * Maps each supported key to the factory that builds its item. Keys with no entry, such as
     * CONTEXT_EVENT_INFO or NONE, are skipped while parsing. The map is public and mutable, so
     * entries put here from elsewhere change what parseOpaqueData accepts.
     */
    public static final HashMap<Header.Key, HeaderItemFactory> sHandlers = new HashMap<>();

    static {
        sHandlers.put(Header.Key.CONFIDENCE_LEVELS, ConfidenceLevelItem.READER);
        sHandlers.put(Header.Key.KEYWORD_INDICES, KeywordIndicesItem.READER);
        sHandlers.put(Header.Key.HISTORY_BUFFER_CONFIG, HistBufferItem.FACTORY);
        sHandlers.put(Header.Key.TIMESTAMP, TimestampItem.CREATOR);
        sHandlers.put(Header.Key.PERFORMANCE_MODE, PerformanceModeItem.CREATOR);
        sHandlers.put(Header.Key.MMA_THRESHOLD, MultiModalThresholdItem.READER);
        sHandlers.put(Header.Key.MMA_DECTION, MultiModalDetectionItem.READER);
    }

    public static OpaqueData parseOpaqueData(byte[] data) {
        OpaqueData ret = new OpaqueData();
        Parcel2 parcel2 = new Parcel2(data);
        /* Sequential element parser: parse the data sequentially with a loop */
        try {
            // Each pass consumes one header and then its payload, so the next header is read from
            // wherever the previous step left the cursor.
            while (parcel2.hasRemaining()) {
                //Read header in the parcel
                Header header = (Header) parcel2.readObject(Header.FACTORY);
                //Read payload based on the header
                Header.Key key = header.getKey();
                HeaderItemFactory itemFactory = sHandlers.get(key);
                if (itemFactory != null) {
                    Parcelable2 item = itemFactory.createItem(header);
                    // The item reads its payload from the shared parcel, and the loop continues
                    // from the position the item's read leaves behind.
                    item.read(parcel2);
                    ret.addItem(item);
                } else {
                    //Skip the payload of an unsupported key
                    int position = parcel2.getPosition();
                    // The header is already consumed, so this jumps over the payload only; for
                    // example, position 8 with a payload size of 12 puts the next header at 20.
                    parcel2.setPosition(position + header.getPayloadSize());
                }
            }
        } catch (BufferUnderflowException e) {
            // Reading past the end stops parsing, and the items collected so far are still
            // returned.
            e.printStackTrace();
        }

        return ret;
    }

    public static byte[] serializeOpaqueData(OpaqueData opaqueData) {
        // The parcel is allocated at exactly the size OpaqueData reports, so getSize and write
        // must agree on which items are present.
        Parcel2 parcel2 = new Parcel2(opaqueData.getSize());
        opaqueData.write(parcel2);
        return parcel2.marshall();
    }
}
