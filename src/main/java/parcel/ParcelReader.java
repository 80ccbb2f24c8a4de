package parcel;

/**
 * Factory used as CREATOR: it builds an instance by reading its fields from the parcel.
 */
public interface ParcelReader<T> {

    /**
     * Creates a new instance, reading its data from the given parcel.
     *
     * @param parcel The parcel to read the object's data from.
     * @return Returns the new instance.
     */
    T read(Parcel2 parcel);

}
