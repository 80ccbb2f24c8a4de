/*
 * Describes one library by its name, version string, list of integer use cases and list of vendor
 * uuid strings, as built by the manager when it reads the lib info XML and written back when it
 * stores it.
 */
package com.sysalix.voice.activation.libupdate;

import java.util.ArrayList;

public class LibInfo {
    public final String libName;
    public final ArrayList useCases;
    public final String version;
    public final ArrayList vendorUuids;

    /**
     * The parameter order puts version before use cases, unlike the field order; both lists are
     * kept as given rather than copied, so changes the caller makes later show through.
     */
    public LibInfo(String libName, String version, ArrayList useCases, ArrayList vendorUuids) {
        this.libName = libName;
        this.version = version;
        this.useCases = useCases;
        this.vendorUuids = vendorUuids;
    }

    public String getLibName() {
        return this.libName;
    }

    public ArrayList getUseCases() {
        return this.useCases;
    }

    public ArrayList getVendorUuids() {
        return this.vendorUuids;
    }

    public String getVersion() {
        return this.version;
    }

    @Override // java.lang.Object
    public String toString() {
        return "LibInfo{mLibName='" + this.libName + "', mVersion='" + this.version + "', mUseCases='" + this.useCases + "', mVendoruuids=" + this.vendorUuids + '}';
    }
}
