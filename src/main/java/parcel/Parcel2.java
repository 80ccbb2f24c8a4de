/*
 * Little-endian binary reader and writer over a fixed-size ByteBuffer, used by the Parcelable2
 * items that write and read their fields in matching order. Reads and writes advance one shared
 * position, so a parcel is normally either filled then marshalled, or wrapped and read front to
 * back. setPosition and ensureCapacity move that position directly.
 */
package parcel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public final class Parcel2 {
    public ByteBuffer buffer;

    public Parcel2(int size) {
        buffer = ByteBuffer.allocate(size);
        setByteOrder(ByteOrder.LITTLE_ENDIAN);
    }

    public Parcel2(final byte[] byteArray) {
        buffer = ByteBuffer.wrap(byteArray);
        setByteOrder(ByteOrder.LITTLE_ENDIAN);
    }

    public void ensureCapacity(int cap) {
        // Only moves the position forward to cap, never back, and leaves the capacity unchanged.
        if (getPosition() < cap)
            setPosition(cap);
    }

    public int getPosition() {
        return buffer.position();
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    public final void setByteOrder(ByteOrder byteOrder) {
        buffer.order(byteOrder);
    }

    public Byte readByte() {
        return buffer.get();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public <T> void readList(final List<T> list, ParcelReader<T> aReader) {
        final int listSize = list.size();
        int size = readInt();
        int i = 0;
        // The list is reused: existing slots are overwritten, missing ones appended and surplus
        // ones removed. For example, with 5 elements and a count of 2, indices 0 and 1 are set,
        // then index 2 is removed three times, leaving 2.
        for (; (i < listSize) && (i < size); ++i) {
            list.set(i, readObject(aReader));
        }
        for (; i < size; ++i) {
            list.add(readObject(aReader));
        }
        for (; i < listSize; ++i) {
            list.remove(size);
        }
    }

    public <T> T readObject(final ParcelReader<T> aReader) {
        return aReader.read(this);
    }

    public void setPosition(int offset) {
        ((Buffer) buffer).position(offset);
    }

    public byte[] marshall() {
        // Copies the whole capacity from offset 0, including bytes never written, and leaves the
        // position at the end.
        setPosition(0);
        final byte[] byteArray = new byte[buffer.capacity()];
        buffer.get(byteArray, 0, buffer.capacity());
        return byteArray;
    }

    public void writeByte(byte b) {
        buffer.put(b);
    }

    public void writeInt(int i) {
        buffer.putInt(i);
    }

    public void writeLong(long l) {
        buffer.putLong(l);
    }

    public void writeList(final List list) {
        // A null list writes nothing, not even a zero count.
        if (list == null)
            return;
        final int listSize = list.size();
        writeInt(listSize);
        for (int i = 0; i < listSize; ++i) {
            final Parcelable2 p = (Parcelable2) list.get(i);
            writeObject(p);
        }
    }

    public void writeObject(final Parcelable2 t) {
        if (t == null)
            return;
        t.write(this);
    }

    @Override
    public String toString() {
        return "Parcel{" +
                "mByteBuffer=" + buffer +
                '}';
    }
}
