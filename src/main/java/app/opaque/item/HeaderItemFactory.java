/*
 * Creates an empty item for a parsed header; the codec then makes that item read its own payload.
 */
package app.opaque.item;

import parcel.Parcelable2;

public interface HeaderItemFactory {
    Parcelable2 createItem(Header header);
}
