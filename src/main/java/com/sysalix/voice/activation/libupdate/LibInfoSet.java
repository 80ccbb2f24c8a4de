/*
 * Groups the LibInfo entries of one chipset in insertion order, keeping any duplicates; the
 * manager uses getCount to decide whether a set is empty.
 */
package com.sysalix.voice.activation.libupdate;

import java.util.ArrayList;

public class LibInfoSet {
    public final String chipsetName;
    public final ArrayList libInfos = new ArrayList();

    public LibInfoSet(String name) {
        this.chipsetName = name;
    }

    public void add(LibInfo info) {
        this.libInfos.add(info);
    }

    public ArrayList getLibInfos() {
        return this.libInfos;
    }

    public int getCount() {
        return this.libInfos.size();
    }
}
