/*
 * Identifies a sound model by four strings and derives a UUID from them once, at construction. All
 * fields are final, so the stored UUID always matches the strings it was built from.
 */
package app.renrilin;

import java.util.UUID;

/**
 * Key identifying a sound model by group name, sound model file name, user id and locale.
 * Equality and hash code are based on a name-based UUID built from these fields.
 */
public class RenvaRelKey {
    public final String mGroupName;
    public final String mRenvaRelFileName;
    public final String mUserId;
    public final String mLocale;
    public final UUID uuid;

    public RenvaRelKey(String groupName, String renvaRelFileName, String userId,
                          String locale){
        this.mGroupName = groupName;
        this.mRenvaRelFileName = renvaRelFileName;
        this.mUserId = userId;
        this.mLocale = locale;
        this.uuid = computeUuid();
    }

    public final UUID computeUuid(){
        // Fields are joined with "-", so a null field becomes "null". Different fields can also
        // give the same string: group "a-b" with file "c" and group "a" with file "b-c" both start
        // "a-b-c-", and so produce equal keys.
        String hashString = mGroupName + "-" + mRenvaRelFileName + "-"
                + mUserId + "-" + mLocale;
        // A name-based UUID is built from the string's bytes in the platform default charset, so
        // equal strings always give equal UUIDs.
        return UUID.nameUUIDFromBytes(hashString.getBytes());
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getRenvaRelFileName() {
        return mRenvaRelFileName;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a RenvaRelKey.
        if (o == null || getClass() != o.getClass()) return false;
        RenvaRelKey that = (RenvaRelKey) o;
        return getUuid().equals(that.getUuid());
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Hashes the same UUID that equals compares, so equal keys always share a hash code.
        return getUuid().hashCode();
    }

    @Override
    public String toString() {
        return "RenvaRelKey{"
                + "mGroupName='" + mGroupName + '\''
                + ", mRenvaRelFileName='" + mRenvaRelFileName + '\''
                + ", mUserId='" + mUserId + '\''
                + ", mLocale='" + mLocale + '\''
                + ", mUuid=" + uuid
                + '}';
    }
}
