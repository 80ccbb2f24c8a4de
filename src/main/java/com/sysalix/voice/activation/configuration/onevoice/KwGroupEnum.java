/*
 * Defines ten fixed keyword groups in two sets of five; each set shares one group keyword hash,
 * and each group carries a group name, a client keyword hash and an index from 0 to 4.
 * filterByKwHash picks the groups whose group hash is in a given list. The name and client hash
 * can be overwritten at run time, and because enum constants are single shared instances, such a
 * change is seen by every holder of that constant.
 */
package com.sysalix.voice.activation.configuration.onevoice;

import java.util.ArrayList;

enum KwGroupEnum {
    KW5_HASH1_GROUPNAME0("63ff0ae5", "groupname0", "26468981", 0),
    KW5_HASH1_GROUPNAME1("63ff0ae5", "com.sysalix.voiceassistant.reference", "db4000a1", 1),
    KW5_HASH1_GROUPNAME2("63ff0ae5", "groupname2", "196682d4", 2),
    KW5_HASH1_GROUPNAME3("63ff0ae5", "groupname3", "5baa4906", 3),
    KW5_HASH1_GROUPNAME4("63ff0ae5", "groupname4", "4876db05", 4),

    KW5_HASH2_GROUPNAME0("85d40f70", "groupname5", "b4100609", 0),
    KW5_HASH2_GROUPNAME1("85d40f70", "groupname6", "cd9c57a1", 1),
    KW5_HASH2_GROUPNAME2("85d40f70", "groupname7", "22455772", 2),
    KW5_HASH2_GROUPNAME3("85d40f70", "groupname8", "ce63b186", 3),
    KW5_HASH2_GROUPNAME4("85d40f70", "groupname9", "b4ba47f5", 4);

    /**
     * Group hash and index are set only by the constructor; name and client hash also have
     * setters.
     */
    String mGroupKwHash;
    String mGroupName;
    String mClientKwHash;
    int mIndex;

    KwGroupEnum(String kwHash, String groupName, String clientKwHash, int index ) {
        mGroupKwHash = kwHash;
        mGroupName = groupName;
        mClientKwHash = clientKwHash;
        mIndex = index;
    }

    /**
     * Holds the same constants in the same order as values(), in a new array on each call.
     */
    public static KwGroupEnum[] getAllGroups() {
        return new KwGroupEnum[] {KW5_HASH1_GROUPNAME0, KW5_HASH1_GROUPNAME1,
                                  KW5_HASH1_GROUPNAME2, KW5_HASH1_GROUPNAME3,
                                  KW5_HASH1_GROUPNAME4,
                                  KW5_HASH2_GROUPNAME0, KW5_HASH2_GROUPNAME1,
                                  KW5_HASH2_GROUPNAME2, KW5_HASH2_GROUPNAME3,
                                  KW5_HASH2_GROUPNAME4};
    }

    /**
     * Result order follows the input list, then declaration order. For example, ["85d40f70"]
     * yields the five KW5_HASH2 groups, a hash listed twice adds its groups twice, and an unknown
     * hash adds nothing.
     */
    public static  ArrayList filterByKwHash (ArrayList<String> kwHashList) {
        ArrayList<KwGroupEnum> res = new ArrayList<>();
        for (String curHash : kwHashList) {
            for (KwGroupEnum group : KwGroupEnum.values()) {
                if (group.mGroupKwHash.equals(curHash)) {
                    res.add(group);
                }
            }
        }
        return res;
    }

    public String getClientKwHash() {
        return mClientKwHash;
    }

    public String getGroupKwHash() {
        return mGroupKwHash;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setClientKwHash(String clientKwHash) {
        this.mClientKwHash = clientKwHash;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    @Override
    public String toString() {
        return "KwGroupEnum{" +
                "GroupKwHash='" + mGroupKwHash + '\'' +
                ", GroupName='" + mGroupName + '\'' +
                ", ClientKwHash='" + mClientKwHash + '\'' +
                ", Index=" + mIndex +
                '}';
    }
}
