/*
 * Lets an app drive BLE scanning and advertising, triggers and client registration through an
 * IQesdk handle using typed arguments. Apart from init and deinit, each public call checks the
 * handle and the handle's current session id. It then flattens its arguments with the pack helpers
 * into a Bundle keyed "0", "1", ... by position, and sends that Bundle with a DCF API id through
 * PerformTask, or through PerformTaskAsync for callback registration. A nonzero "status" in the
 * reply is thrown as QesdkStatusException; otherwise the reply's "0" entry is returned. The async
 * calls give the handle an IQesdkCallBack that decodes each delivered Bundle with the unpack
 * helpers and passes the result to the caller's callback. init must open a session before the
 * other calls can proceed, and deinit resets the stored session id to 0.
 */
package com.qualcomm.qti.qesdk.Dcf;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  Client-side manager for the DCF APIs of the qesdk service.
 */
public final class DcfManager {

    /**
     * Sent unchanged, together with OPCODE, to both init and deinit on the handle, so the two
     * calls always name the same pair.
     */
    private static final int SUBSYSTEM_ID = 2621;
    private static final int OPCODE = 15;

    /**
     * When this is null, init and deinit return -1, and each service call logs an error and
     * returns -1 (null for getVersion) before anything is sent.
     */
    private IQesdk qesdkManager;
    /**
     * Set from init's return value and reset to 0 by deinit. The service calls below declare a
     * local of the same name and take the id from qesdkManager.getSessionId() instead, so this
     * field holds only what init last returned.
     */
    private int sessionId;

    /**
     * Prepare an instance of the DcfManager.
     *
     * @param mHandle handle to the qesdkService.
     */
    public DcfManager(IQesdk mHandle) {
        // The constructor does not check the handle; each public method tests it for null on every
        // call.
        this.qesdkManager = mHandle;
        this.sessionId = 0;
    }

    /**
     * Writes the AdvertiseData fields under keys "0" to "6" in a fixed order. unpackAdvertiseData
     * reads exactly these keys, so a change to the layout here must be matched there. Each
     * byte-array list is nested as its own Bundle through packBnryBlb.
     */
    private Bundle packAdvertiseData(DcfUDT.AdvertiseData input) {
        Bundle result = new Bundle();
        result.putBundle("0", packBnryBlb(input.serviceData));
        result.putBundle("1", packBnryBlb(input.serviceDataUuids));
        // Bundle has no setter for a List of Long, so the ids are copied into a primitive long[].
        // Each element is unboxed by the (long) cast, which needs a Long: an Integer element
        // throws ClassCastException and a null element throws NullPointerException.
        Object[] tmpmanufacturerIds = input.manufacturerIds.toArray();
        long[] tmpl_manufacturerIds = new long[tmpmanufacturerIds.length];
        int j = 0;
        for (Object tmpobj: tmpmanufacturerIds) {
            tmpl_manufacturerIds[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("2", tmpl_manufacturerIds);
        result.putBundle("3", packBnryBlb(input.manufacturerData));
        result.putBundle("4", packBnryBlb(input.serviceUuids));
        result.putByteArray("5", input.rawAdvertiseData);
        result.putInt("6", input.includeLocalName);
        return result;
    }

    /**
     * Replaces each constant with its getValue() code, keeping list order, so a two-element list
     * becomes a two-element list of integers. The raw ArrayList return type lets it go straight
     * into putIntegerArrayList.
     */
    private ArrayList packAdvertisingInterval(ArrayList<DcfEnums.AdvertisingInterval> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.AdvertisingInterval i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Sends both enum fields as their integer codes, so a null interval or txPowerLevel throws
     * NullPointerException before the request is built. unpackAdvertisingParameters maps the codes
     * back.
     */
    private Bundle packAdvertisingParameters(DcfUDT.AdvertisingParameters input) {
        Bundle result = new Bundle();
        result.putInt("0", input.interval.getValue());
        result.putInt("1", input.txPowerLevel.getValue());
        result.putInt("2", input.includeTxPower);
        return result;
    }

    /**
     * Uses the same code mapping as packAdvertisingInterval. An empty list gives an empty list,
     * and a null list throws NullPointerException.
     */
    private ArrayList packBleAdvertiseStatus(ArrayList<DcfEnums.BleAdvertiseStatus> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.BleAdvertiseStatus i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * The key order differs from packAdvertiseData: raw bytes come first at "0", then service data
     * UUIDs at "1" and service data at "2". unpackBleScanData reads the same positions.
     */
    private Bundle packBleScanData(DcfUDT.BleScanData input) {
        Bundle result = new Bundle();
        result.putByteArray("0", input.rawData);
        result.putBundle("1", packBnryBlb(input.serviceDataUuids));
        result.putBundle("2", packBnryBlb(input.serviceData));
        // Uses the same Long-to-long copy as in packAdvertiseData, and its elements must be Long
        // for the same reason.
        Object[] tmpmanufacturerIds = input.manufacturerIds.toArray();
        long[] tmpl_manufacturerIds = new long[tmpmanufacturerIds.length];
        int j = 0;
        for (Object tmpobj: tmpmanufacturerIds) {
            tmpl_manufacturerIds[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("3", tmpl_manufacturerIds);
        result.putBundle("4", packBnryBlb(input.manufacturerData));
        result.putString("5", input.deviceName);
        result.putBundle("6", packBnryBlb(input.serviceUuids));
        return result;
    }

    /**
     * Maps BleScanStatus constants to their codes in order; a null list throws
     * NullPointerException.
     */
    private ArrayList packBleScanStatus(ArrayList<DcfEnums.BleScanStatus> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.BleScanStatus i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Stores each byte array under its list index as a string key, so a list of three arrays
     * becomes keys "0", "1" and "2". unpackBnryBlb depends on this dense numbering to rebuild the
     * list in order. A null element is stored as a null value under its key.
     */
    private Bundle packBnryBlb(ArrayList<byte[]> input) {
        Bundle result = new Bundle();
        for (int i = 0; i < input.size(); i++) {
            result.putByteArray(String.valueOf(i), input.get(i));
        }
        return result;
    }

    /**
     * Encodes ClientRegistrationStatus constants as their integer codes, keeping list order.
     */
    private ArrayList packClientRegistrationStatus(ArrayList<DcfEnums.ClientRegistrationStatus> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.ClientRegistrationStatus i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * packPropertyFilters uses this to encode acceptIf, one code per condition in list order.
     */
    private ArrayList packCondition(ArrayList<DcfEnums.Condition> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.Condition i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Writes six keys, "0" to "5": three byte-array lists, the id array and two more byte-array
     * lists. setTrigger nests the result under key "1" of its request.
     */
    private Bundle packDataFilters(DcfUDT.DataFilters input) {
        Bundle result = new Bundle();
        result.putBundle("0", packBnryBlb(input.serviceDataUuids));
        result.putBundle("1", packBnryBlb(input.serviceData));
        result.putBundle("2", packBnryBlb(input.serviceDataMasks));
        // The ids must be Long values, because the cast below unboxes each element.
        Object[] tmpmanufacturerIds = input.manufacturerIds.toArray();
        long[] tmpl_manufacturerIds = new long[tmpmanufacturerIds.length];
        int j = 0;
        for (Object tmpobj: tmpmanufacturerIds) {
            tmpl_manufacturerIds[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("3", tmpl_manufacturerIds);
        result.putBundle("4", packBnryBlb(input.manufacturerData));
        result.putBundle("5", packBnryBlb(input.manufacturerDataMasks));
        return result;
    }

    /**
     * Encodes PlatformStatus constants as their getValue() codes.
     */
    private ArrayList packPlatformStatus(ArrayList<DcfEnums.PlatformStatus> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.PlatformStatus i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Sends the ids as enum codes and the values as a long[]. The two lists are packed separately,
     * and nothing here checks that they have the same length.
     */
    private Bundle packProperties(DcfUDT.Properties input) {
        Bundle result = new Bundle();
        result.putIntegerArrayList("0", packPropertyId(input.propertyIds));
        Object[] tmppropertyValues = input.propertyValues.toArray();
        long[] tmpl_propertyValues = new long[tmppropertyValues.length];
        int j = 0;
        for (Object tmpobj: tmppropertyValues) {
            tmpl_propertyValues[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("1", tmpl_propertyValues);
        return result;
    }

    /**
     * Works like packProperties, and adds the acceptIf conditions under key "2", encoded through
     * packCondition. setTrigger nests the result under key "2" of its request.
     */
    private Bundle packPropertyFilters(DcfUDT.PropertyFilters input) {
        Bundle result = new Bundle();
        result.putIntegerArrayList("0", packPropertyId(input.propertyIds));
        Object[] tmppropertyValues = input.propertyValues.toArray();
        long[] tmpl_propertyValues = new long[tmppropertyValues.length];
        int j = 0;
        for (Object tmpobj: tmppropertyValues) {
            tmpl_propertyValues[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("1", tmpl_propertyValues);
        result.putIntegerArrayList("2", packCondition(input.acceptIf));
        return result;
    }

    /**
     * Gives the enum-to-code step used by packProperties and packPropertyFilters for their id
     * lists.
     */
    private ArrayList packPropertyId(ArrayList<DcfEnums.PropertyId> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.PropertyId i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Encodes ReferenceClientId constants as codes in list order.
     */
    private ArrayList packReferenceClientId(ArrayList<DcfEnums.ReferenceClientId> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.ReferenceClientId i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Writes nine keys, "0" to "8". Device names go in directly as a String list, and every
     * byte-array list goes through packBnryBlb. unpackScanFilters reads the same positions.
     */
    private Bundle packScanFilters(DcfUDT.ScanFilters input) {
        Bundle result = new Bundle();
        result.putBundle("0", packBnryBlb(input.serviceDataUuids));
        result.putBundle("1", packBnryBlb(input.serviceData));
        result.putBundle("2", packBnryBlb(input.serviceDataMasks));
        Object[] tmpmanufacturerIds = input.manufacturerIds.toArray();
        long[] tmpl_manufacturerIds = new long[tmpmanufacturerIds.length];
        int j = 0;
        for (Object tmpobj: tmpmanufacturerIds) {
            tmpl_manufacturerIds[j] = (long) tmpobj;
            j++;
        }
        result.putLongArray("3", tmpl_manufacturerIds);
        result.putBundle("4", packBnryBlb(input.manufacturerData));
        result.putBundle("5", packBnryBlb(input.manufacturerDataMasks));
        result.putStringArrayList("6", input.deviceNames);
        result.putBundle("7", packBnryBlb(input.serviceUuids));
        result.putBundle("8", packBnryBlb(input.serviceUuidMasks));
        return result;
    }

    /**
     * Encodes ScanMode constants as their integer codes.
     */
    private ArrayList packScanMode(ArrayList<DcfEnums.ScanMode> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.ScanMode i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * mode is sent as its integer code, so it must not be null. maxLatency is stored as a long and
     * highRssiThreshold as an int, and unpackScanSettings reads them back with the matching
     * getters.
     */
    private Bundle packScanSettings(DcfUDT.ScanSettings input) {
        Bundle result = new Bundle();
        result.putInt("0", input.mode.getValue());
        result.putLong("1", input.maxLatency);
        result.putInt("2", input.highRssiThreshold);
        return result;
    }

    /**
     * Encodes TriggerRequestType constants as their integer codes.
     */
    private ArrayList packTriggerRequestType(ArrayList<DcfEnums.TriggerRequestType> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.TriggerRequestType i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Encodes TriggerStatus constants as their integer codes.
     */
    private ArrayList packTriggerStatus(ArrayList<DcfEnums.TriggerStatus> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.TriggerStatus i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Encodes TxPowerLevel constants as their integer codes.
     */
    private ArrayList packTxPowerLevel(ArrayList<DcfEnums.TxPowerLevel> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.TxPowerLevel i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Encodes Version constants as their integer codes.
     */
    private ArrayList packVersion(ArrayList<DcfEnums.Version> input) {
        ArrayList<Integer> result = new ArrayList<>();
        for(DcfEnums.Version i: input) {
            result.add(i.getValue());
        }
        return result;
    }

    /**
     * Reverses packAdvertiseData key for key. Every nested-Bundle key and the long[] at "2" must
     * be present: Bundle getters return null for a missing key, and the size() or length call that
     * follows would then throw.
     */
    private DcfUDT.AdvertiseData unpackAdvertiseData(Bundle input) {
        DcfUDT.AdvertiseData result = new DcfUDT.AdvertiseData();
        result.serviceData = unpackBnryBlb(input.getBundle("0"));
        result.serviceDataUuids = unpackBnryBlb(input.getBundle("1"));
        // Boxes the primitive ids into a Long[] so that Arrays.asList yields a List of Long.
        // Copying that into a new ArrayList gives a resizable list instead of the fixed-size view
        // over the array.
        long[] tmplong_manufacturerIds = input.getLongArray("2");
        Long[] tmpl_manufacturerIds = new Long[tmplong_manufacturerIds.length];
        int j = 0;
        for (long i: tmplong_manufacturerIds) {
            tmpl_manufacturerIds[j] = i;
            j++;
        }
        result.manufacturerIds = new ArrayList<>(Arrays.asList(tmpl_manufacturerIds));
        result.manufacturerData = unpackBnryBlb(input.getBundle("3"));
        result.serviceUuids = unpackBnryBlb(input.getBundle("4"));
        result.rawAdvertiseData = input.getByteArray("5");
        // getInt returns 0 when key "6" is absent, so a missing flag reads as 0.
        result.includeLocalName = input.getInt("6");
        return result;
    }

    /**
     * Turns codes back into constants by scanning values() for each code. A code that matches no
     * constant is dropped, so [known, unknown, known] returns two entries. The inner loop does not
     * break on a match, so it adds one entry for every constant that shares a code.
     */
    private ArrayList unpackAdvertisingInterval(ArrayList<Integer> input) {
        ArrayList<DcfEnums.AdvertisingInterval> result = new ArrayList<>();
        DcfEnums.AdvertisingInterval[] all_vals = DcfEnums.AdvertisingInterval.values();
        for (Integer i : input) {
            for (DcfEnums.AdvertisingInterval j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Unlike the list decoders, a code that matches no constant leaves the field at the new
     * object's initial value rather than dropping anything. Both loops stop at the first match.
     */
    private DcfUDT.AdvertisingParameters unpackAdvertisingParameters(Bundle input) {
        DcfUDT.AdvertisingParameters result = new DcfUDT.AdvertisingParameters();
        int tmpinterval=input.getInt("0");
        DcfEnums.AdvertisingInterval[] tmpEnum = DcfEnums.AdvertisingInterval.values();
        for (DcfEnums.AdvertisingInterval j : tmpEnum) {
            if (j.getValue()==tmpinterval) {
                result.interval = j;
                break;
            }
        }
        int txPowerLevel=input.getInt("1");
        DcfEnums.TxPowerLevel[] tmpEnum2 = DcfEnums.TxPowerLevel.values();
        for (DcfEnums.TxPowerLevel j : tmpEnum2) {
            if (j.getValue()==txPowerLevel) {
                result.txPowerLevel = j;
                break;
            }
        }

        // A missing key "2" reads as 0 through getInt.
        result.includeTxPower = input.getInt("2");
        return result;
    }

    /**
     * Decodes BleAdvertiseStatus codes. Unknown codes are skipped, so the result can be shorter
     * than the input.
     */
    private ArrayList unpackBleAdvertiseStatus(ArrayList<Integer> input) {
        ArrayList<DcfEnums.BleAdvertiseStatus> result = new ArrayList<>();
        DcfEnums.BleAdvertiseStatus[] all_vals = DcfEnums.BleAdvertiseStatus.values();
        for (Integer i : input) {
            for (DcfEnums.BleAdvertiseStatus j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Mirrors the key order of packBleScanData. The data-ready callback uses this to decode key
     * "2" of each Bundle it is given.
     */
    private DcfUDT.BleScanData unpackBleScanData(Bundle input) {
        DcfUDT.BleScanData result = new DcfUDT.BleScanData();
        result.rawData = input.getByteArray("0");
        result.serviceDataUuids = unpackBnryBlb(input.getBundle("1"));
        result.serviceData = unpackBnryBlb(input.getBundle("2"));
        long[] tmplong_manufacturerIds = input.getLongArray("3");
        Long[] tmpl_manufacturerIds = new Long[tmplong_manufacturerIds.length];
        int j = 0;
        // The loop variable here is Long, so each primitive is boxed before it is stored. The
        // resulting list is the same as the long-typed loops in the other decoders produce.
        for (Long i: tmplong_manufacturerIds) {
            tmpl_manufacturerIds[j] = i;
            j++;
        }
        result.manufacturerIds = new ArrayList<>(Arrays.asList(tmpl_manufacturerIds));
        result.manufacturerData = unpackBnryBlb(input.getBundle("4"));
        result.deviceName=input.getString("5");
        result.serviceUuids = unpackBnryBlb(input.getBundle("6"));
        return result;
    }

    /**
     * Decodes BleScanStatus codes in input order and drops any code that has no constant.
     */
    private ArrayList unpackBleScanStatus(ArrayList<Integer> input) {
        ArrayList<DcfEnums.BleScanStatus> result = new ArrayList<>();
        DcfEnums.BleScanStatus[] all_vals = DcfEnums.BleScanStatus.values();
        for (Integer i : input) {
            for (DcfEnums.BleScanStatus j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Reads keys "0" up to size()-1, which rebuilds exactly what packBnryBlb wrote. If the keys
     * were not dense, say "0" and "2", size is 2, the entry for "1" comes back null, and "2" is
     * never read. A null Bundle throws NullPointerException at size().
     */
    private ArrayList unpackBnryBlb(Bundle input) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            result.add(input.getByteArray(String.valueOf(i)));
        }
        return result;
    }

    /**
     * Decodes ClientRegistrationStatus codes and skips any code that matches no constant.
     */
    private ArrayList unpackClientRegistrationStatus(ArrayList<Integer> input) {
        ArrayList<DcfEnums.ClientRegistrationStatus> result = new ArrayList<>();
        DcfEnums.ClientRegistrationStatus[] all_vals = DcfEnums.ClientRegistrationStatus.values();
        for (Integer i : input) {
            for (DcfEnums.ClientRegistrationStatus j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * unpackPropertyFilters uses this to rebuild acceptIf. Unknown condition codes are left out of
     * the result.
     */
    private ArrayList unpackCondition(ArrayList<Integer> input) {
        ArrayList<DcfEnums.Condition> result = new ArrayList<>();
        DcfEnums.Condition[] all_vals = DcfEnums.Condition.values();
        for (Integer i : input) {
            for (DcfEnums.Condition j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Reverses packDataFilters over keys "0" to "5"; key "3" must hold a long[].
     */
    private DcfUDT.DataFilters unpackDataFilters(Bundle input) {
        DcfUDT.DataFilters result = new DcfUDT.DataFilters();
        result.serviceDataUuids = unpackBnryBlb(input.getBundle("0"));
        result.serviceData = unpackBnryBlb(input.getBundle("1"));
        result.serviceDataMasks = unpackBnryBlb(input.getBundle("2"));
        long[] tmplong_manufacturerIds = input.getLongArray("3");
        Long[] tmpl_manufacturerIds = new Long[tmplong_manufacturerIds.length];
        int j = 0;
        for (long i: tmplong_manufacturerIds) {
            tmpl_manufacturerIds[j] = i;
            j++;
        }
        result.manufacturerIds = new ArrayList<>(Arrays.asList(tmpl_manufacturerIds));
        result.manufacturerData = unpackBnryBlb(input.getBundle("4"));
        result.manufacturerDataMasks = unpackBnryBlb(input.getBundle("5"));
        return result;
    }

    /**
     * Decodes PlatformStatus codes and drops the unknown ones.
     */
    private ArrayList unpackPlatformStatus(ArrayList<Integer> input) {
        ArrayList<DcfEnums.PlatformStatus> result = new ArrayList<>();
        DcfEnums.PlatformStatus[] all_vals = DcfEnums.PlatformStatus.values();
        for (Integer i : input) {
            for (DcfEnums.PlatformStatus j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Decodes the ids with unpackPropertyId, which drops unknown codes, but copies every value. So
     * an unknown id makes propertyIds shorter than propertyValues, and later entries no longer
     * pair up by index.
     */
    private DcfUDT.Properties unpackProperties(Bundle input) {
        DcfUDT.Properties result = new DcfUDT.Properties();
        result.propertyIds = unpackPropertyId(input.getIntegerArrayList("0"));
        long[] tmplong_propertyValues = input.getLongArray("1");
        Long[] tmpl_propertyValues = new Long[tmplong_propertyValues.length];
        int j = 0;
        for (long i: tmplong_propertyValues) {
            tmpl_propertyValues[j] = i;
            j++;
        }
        result.propertyValues = new ArrayList<>(Arrays.asList(tmpl_propertyValues));
        return result;
    }

    /**
     * Rebuilds the three parts that packPropertyFilters wrote: ids at "0", values at "1" and
     * conditions at "2".
     */
    private DcfUDT.PropertyFilters unpackPropertyFilters(Bundle input) {
        DcfUDT.PropertyFilters result = new DcfUDT.PropertyFilters();
        result.propertyIds = unpackPropertyId(input.getIntegerArrayList("0"));
        long[] tmplong_propertyValues = input.getLongArray("1");
        Long[] tmpl_propertyValues = new Long[tmplong_propertyValues.length];
        int j = 0;
        for (long i: tmplong_propertyValues) {
            tmpl_propertyValues[j] = i;
            j++;
        }
        result.propertyValues = new ArrayList<>(Arrays.asList(tmpl_propertyValues));
        result.acceptIf = unpackCondition(input.getIntegerArrayList("2"));
        return result;
    }

    /**
     * Decodes PropertyId codes for unpackProperties and unpackPropertyFilters and skips any code
     * that has no constant.
     */
    private ArrayList unpackPropertyId(ArrayList<Integer> input) {
        ArrayList<DcfEnums.PropertyId> result = new ArrayList<>();
        DcfEnums.PropertyId[] all_vals = DcfEnums.PropertyId.values();
        for (Integer i : input) {
            for (DcfEnums.PropertyId j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Decodes ReferenceClientId codes and leaves out codes that match no constant.
     */
    private ArrayList unpackReferenceClientId(ArrayList<Integer> input) {
        ArrayList<DcfEnums.ReferenceClientId> result = new ArrayList<>();
        DcfEnums.ReferenceClientId[] all_vals = DcfEnums.ReferenceClientId.values();
        for (Integer i : input) {
            for (DcfEnums.ReferenceClientId j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Reverses packScanFilters over keys "0" to "8". deviceNames takes the list that
     * getStringArrayList returns, which is null if key "6" is absent.
     */
    private DcfUDT.ScanFilters unpackScanFilters(Bundle input) {
        DcfUDT.ScanFilters result = new DcfUDT.ScanFilters();
        result.serviceDataUuids = unpackBnryBlb(input.getBundle("0"));
        result.serviceData = unpackBnryBlb(input.getBundle("1"));
        result.serviceDataMasks = unpackBnryBlb(input.getBundle("2"));
        long[] tmplong_manufacturerIds = input.getLongArray("3");
        Long[] tmpl_manufacturerIds = new Long[tmplong_manufacturerIds.length];
        int j = 0;
        for (long i: tmplong_manufacturerIds) {
            tmpl_manufacturerIds[j] = i;
            j++;
        }
        result.manufacturerIds = new ArrayList<>(Arrays.asList(tmpl_manufacturerIds));
        result.manufacturerData = unpackBnryBlb(input.getBundle("4"));
        result.manufacturerDataMasks = unpackBnryBlb(input.getBundle("5"));
        result.deviceNames = input.getStringArrayList("6");
        result.serviceUuids = unpackBnryBlb(input.getBundle("7"));
        result.serviceUuidMasks = unpackBnryBlb(input.getBundle("8"));
        return result;
    }

    /**
     * Decodes ScanMode codes and leaves out unknown ones.
     */
    private ArrayList unpackScanMode(ArrayList<Integer> input) {
        ArrayList<DcfEnums.ScanMode> result = new ArrayList<>();
        DcfEnums.ScanMode[] all_vals = DcfEnums.ScanMode.values();
        for (Integer i : input) {
            for (DcfEnums.ScanMode j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * An unknown mode code leaves mode at the new object's initial value. The two numeric fields
     * read as 0 if their keys are missing.
     */
    private DcfUDT.ScanSettings unpackScanSettings(Bundle input) {
        DcfUDT.ScanSettings result = new DcfUDT.ScanSettings();
        int tmpmode=input.getInt("0");
        DcfEnums.ScanMode[] tmpEnum = DcfEnums.ScanMode.values();
        for (DcfEnums.ScanMode j : tmpEnum) {
            if (j.getValue()==tmpmode) {
                result.mode = j;
                break;
            }
        }
        result.maxLatency = input.getLong("1");
        result.highRssiThreshold = input.getInt("2");
        return result;
    }

    /**
     * Decodes TriggerRequestType codes and drops unmatched ones.
     */
    private ArrayList unpackTriggerRequestType(ArrayList<Integer> input) {
        ArrayList<DcfEnums.TriggerRequestType> result = new ArrayList<>();
        DcfEnums.TriggerRequestType[] all_vals = DcfEnums.TriggerRequestType.values();
        for (Integer i : input) {
            for (DcfEnums.TriggerRequestType j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Decodes TriggerStatus codes and drops unmatched ones.
     */
    private ArrayList unpackTriggerStatus(ArrayList<Integer> input) {
        ArrayList<DcfEnums.TriggerStatus> result = new ArrayList<>();
        DcfEnums.TriggerStatus[] all_vals = DcfEnums.TriggerStatus.values();
        for (Integer i : input) {
            for (DcfEnums.TriggerStatus j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Decodes TxPowerLevel codes and drops unmatched ones.
     */
    private ArrayList unpackTxPowerLevel(ArrayList<Integer> input) {
        ArrayList<DcfEnums.TxPowerLevel> result = new ArrayList<>();
        DcfEnums.TxPowerLevel[] all_vals = DcfEnums.TxPowerLevel.values();
        for (Integer i : input) {
            for (DcfEnums.TxPowerLevel j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     * Decodes a list of Version codes. getVersion decodes its single value inline instead of
     * calling this.
     */
    private ArrayList unpackVersion(ArrayList<Integer> input) {
        ArrayList<DcfEnums.Version> result = new ArrayList<>();
        DcfEnums.Version[] all_vals = DcfEnums.Version.values();
        for (Integer i : input) {
            for (DcfEnums.Version j : all_vals) {
                if (j.getValue()==i) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /**
     Cancel trigger.
     @param triggerId the identifier of the trigger request to cancel.
     @param requestId identifier of the cancel trigger request.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int cancelTrigger(long triggerId, int requestId) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // Takes the handle's current session id rather than the field set by init; -1 from the
        // handle stops the call before anything is sent.
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The request layout is the trigger id at "0" and the request id at "1".
        in.putLong("0", triggerId);
        in.putInt("1", requestId);
        // The reply Bundle holds an integer "status" and, when the call succeeds, the integer
        // result under "0".
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_CANCELTRIGGER, in);
        // A nonzero status is thrown as QesdkStatusException carrying the code. Bundle.getInt
        // returns 0 for a missing key, so a reply without "status" passes this check.
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     * Deinit a session.
     *
     * This deinit request is sent to the service.
     *
     * @return the result of the service's deinit, or -1 if there is no handle.
     */
    public int deinit() {
        // There is no session check here, so deinit is sent to the handle even when no session is
        // open.
        if (qesdkManager == null) return -1;
        int ret = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        // The field is cleared after the call whatever the handle returned.
        sessionId = 0;
        return ret;
    }

    /**
     Deregister client.
     @param clientId the identifier of the client to deregister.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int deregisterClient(long clientId) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The only argument, the client id, goes under key "0".
        in.putLong("0", clientId);
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_DEREGISTERCLIENT, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Get the version of the platform.
     @return the matching version, or null if there is no handle, no session or no match.
     */
    public DcfEnums.Version getVersion() throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return null;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return null;
        }
        // The request Bundle stays empty because this call takes no arguments.
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_GETVERSION, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            // Matches the returned code against the Version constants. An unknown code returns
            // null, which is also what the handle and session checks return, so null alone does
            // not show which case happened.
            int tmpreturn_value=serviceResponse.getInt("0");
            DcfEnums.Version[] tmpEnum = DcfEnums.Version.values();
            for (DcfEnums.Version j : tmpEnum) {
                if (j.getValue()==tmpreturn_value) {
                    return j;
                }
            }
            return null;
        }
    }

    /**
     * Initialize a session.
     *
     * Initialization request is sent to the service.
     * @param s_name program name passed to the service.
     * @param qesdkEventCB Handles events propagated by the service.
     * @return the session identifier from the service, or -1 if there is no handle.
     */
    public int init(String s_name, IQesdkEventCallBack qesdkEventCB) {
        // The handle's answer is stored without checks, including -1. The other methods take their
        // session id from the handle, not from this field.
        if (qesdkManager == null) return -1;
        sessionId = qesdkManager.init(s_name, OPCODE, SUBSYSTEM_ID, qesdkEventCB);
        return sessionId;
    }

    /**
     Register client.
     @param clientId the identifier of the client to register.
     @param cb callback for client registration state.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int registerClient(long clientId, IDcfCBs.IClientRegistrationCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", clientId);
        // PerformTaskAsync returns an immediate reply, checked below the same way as a synchronous
        // call. It is also given this callback, which decodes each Bundle later delivered to it.
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_REGISTERCLIENT, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                // A delivered Bundle with a nonzero status is only logged, and cb is not called
                // for it.
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // The delivered layout is a long at "0", the status code at "1" and a long at
                    // "2". A status code that matches no constant reaches cb as null.
                    int tmpstatus=OutPutBundle.getInt("1");
                    DcfEnums.ClientRegistrationStatus f_status= null;
                    DcfEnums.ClientRegistrationStatus[] tmpEnum = DcfEnums.ClientRegistrationStatus.values();
                    for (DcfEnums.ClientRegistrationStatus j : tmpEnum) {
                        if (j.getValue() == tmpstatus) {
                            f_status = j;
                            break;
                        }
                    }
                    cb.onValues(OutPutBundle.getLong("0"), f_status, OutPutBundle.getLong("2"));
                }
            }
        });
        // This checks the immediate reply only; failures in later deliveries are handled inside
        // the callback above.
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set BLE advertise status callback.
     @param requestId Identifier of the request.
     @param cb callback for BLE advertise status.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setBleAdvertiseStatusCallback(long requestId, IDcfCBs.IBleAdvertiseStatusCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", requestId);
        // Follows the same async pattern as registerClient, but the advertise status code sits at
        // "2", after two longs at "0" and "1".
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_SETBLEADVERTISESTATUSCALLBACK, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // An unknown advertise status code is passed to cb as null rather than being
                    // dropped.
                    int tmpstatus=OutPutBundle.getInt("2");
                    DcfEnums.BleAdvertiseStatus f_status= null;
                    DcfEnums.BleAdvertiseStatus[] tmpEnum = DcfEnums.BleAdvertiseStatus.values();
                    for (DcfEnums.BleAdvertiseStatus j : tmpEnum) {
                        if (j.getValue() == tmpstatus) {
                            f_status = j;
                            break;
                        }
                    }
                    cb.onValues(OutPutBundle.getLong("0"), OutPutBundle.getLong("1"), f_status);
                }
            }
        });
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set BLE scan status callback.
     @param requestId Identifier of the request.
     @param cb callback for BLE scan status.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setBleScanStatusCallback(long requestId, IDcfCBs.IBleScanStatusCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", requestId);
        // Follows the same async pattern; the scan status code is at "2", after longs at "0" and
        // "1".
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_SETBLESCANSTATUSCALLBACK, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // The loop breaks on the first matching constant; if none matches, cb receives
                    // null.
                    int tmpstatus=OutPutBundle.getInt("2");
                    DcfEnums.BleScanStatus f_status= null;
                    DcfEnums.BleScanStatus[] tmpEnum = DcfEnums.BleScanStatus.values();
                    for (DcfEnums.BleScanStatus j : tmpEnum) {
                        if (j.getValue() == tmpstatus) {
                            f_status = j;
                            break;
                        }
                    }
                    cb.onValues(OutPutBundle.getLong("0"), OutPutBundle.getLong("1"), f_status);
                }
            }
        });
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set data ready callback.
     @param requestId Identifier of the request.
     @param cb callback receiving scan data and properties.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setDataReadyCallback(long requestId, IDcfCBs.IDataReadyCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", requestId);
        // The delivered Bundle carries a long at "0" and integers at "1", which are passed on
        // undecoded. Key "2" goes through unpackBleScanData and key "3" through unpackProperties.
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_SETDATAREADYCALLBACK, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // A delivered Bundle missing "2" or "3" makes the unpack helpers throw inside
                    // the callback rather than in this method.
                    cb.onValues(OutPutBundle.getLong("0"), OutPutBundle.getIntegerArrayList("1"), unpackBleScanData(OutPutBundle.getBundle("2")), unpackProperties(OutPutBundle.getBundle("3")));
                }
            }
        });
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set platform status callback.
     @param requestId Identifier of the request.
     @param cb callback for platform status.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setPlatformStatusCallback(long requestId, IDcfCBs.IPlatformStatusCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", requestId);
        // Follows the same async pattern; the platform state code is at "1", after a long at "0".
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_SETPLATFORMSTATUSCALLBACK, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // An unknown platform state code reaches cb as null.
                    int tmpplatformState=OutPutBundle.getInt("1");
                    DcfEnums.PlatformStatus f_platformState= null;
                    DcfEnums.PlatformStatus[] tmpEnum = DcfEnums.PlatformStatus.values();
                    for (DcfEnums.PlatformStatus j : tmpEnum) {
                        if (j.getValue() == tmpplatformState) {
                            f_platformState = j;
                            break;
                        }
                    }
                    cb.onValues(OutPutBundle.getLong("0"), f_platformState);
                }
            }
        });
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set trigger with data and property filters.
     @param triggerId the identifier of the trigger.
     @param dataFilters filters for scan data.
     @param propertyFilters filters for properties.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setTrigger(long triggerId, DcfUDT.DataFilters dataFilters, DcfUDT.PropertyFilters propertyFilters) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", triggerId);
        // The filters are nested as Bundles under "1" and "2". A null filter object throws
        // NullPointerException in its pack helper before the service is called.
        in.putBundle("1", packDataFilters(dataFilters));
        in.putBundle("2", packPropertyFilters(propertyFilters));
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_SETTRIGGER, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Set trigger status callback.
     @param requestId Identifier of the request.
     @param cb callback for trigger status.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int setTriggerStatusCallback(long requestId, IDcfCBs.ITriggerStatusCallback cb) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        in.putLong("0", requestId);
        // The delivered layout is a long at "0", an int at "1", the request type code at "2" and
        // the trigger status code at "3".
        Bundle serviceResponse = qesdkManager.PerformTaskAsync(sessionId, DcfApis.DCF_API_SETTRIGGERSTATUSCALLBACK, in, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apicalled, Bundle OutPutBundle) {
                int status = OutPutBundle.getInt("status");
                if (status != 0) {
                    Log.e("Qesdk", "response failed with status " + status);
                }
                else {
                    // The two enums are decoded separately, so each one independently becomes null
                    // when its code is unknown.
                    int tmptriggerRequestType=OutPutBundle.getInt("2");
                    DcfEnums.TriggerRequestType f_triggerRequestType= null;
                    DcfEnums.TriggerRequestType[] tmpEnum = DcfEnums.TriggerRequestType.values();
                    for (DcfEnums.TriggerRequestType j : tmpEnum) {
                        if (j.getValue() == tmptriggerRequestType) {
                            f_triggerRequestType = j;
                            break;
                        }
                    }
                    int tmptriggerStatus=OutPutBundle.getInt("3");
                    DcfEnums.TriggerStatus f_triggerStatus= null;
                    DcfEnums.TriggerStatus[] tmpEnum2 = DcfEnums.TriggerStatus.values();
                    for (DcfEnums.TriggerStatus j : tmpEnum2) {
                        if (j.getValue() == tmptriggerStatus) {
                            f_triggerStatus = j;
                            break;
                        }
                    }
                    cb.onValues(OutPutBundle.getLong("0"), OutPutBundle.getInt("1"), f_triggerRequestType, f_triggerStatus);
                }
            }
        });
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Start BLE advertising.
     @param requestId Identifier of the request.
     @param advertisingParameters advertising parameters for the request.
     @param advertiseData advertising data to be transmitted.
     @param timeout timeout for the advertising request.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int startBleAdvertising(long requestId, DcfUDT.AdvertisingParameters advertisingParameters, DcfUDT.AdvertiseData advertiseData, long timeout) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The request layout is the id at "0", the parameters Bundle at "1", the data Bundle at
        // "2" and the timeout at "3". Both nested Bundles are built before the call, so invalid
        // fields throw here first.
        in.putLong("0", requestId);
        in.putBundle("1", packAdvertisingParameters(advertisingParameters));
        in.putBundle("2", packAdvertiseData(advertiseData));
        in.putLong("3", timeout);
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_STARTBLEADVERTISING, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Start BLE scan.
     @param requestId Identifier of the request.
     @param scanSettings scan settings for the request.
     @param scanFilters filters to be used for the scan request.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int startBleScan(long requestId, DcfUDT.ScanSettings scanSettings, DcfUDT.ScanFilters scanFilters) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The request layout is the id at "0", the settings at "1" and the filters at "2", each
        // built by its pack helper.
        in.putLong("0", requestId);
        in.putBundle("1", packScanSettings(scanSettings));
        in.putBundle("2", packScanFilters(scanFilters));
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_STARTBLESCAN, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Stop BLE advertising.
     @param referenceRequestId Identifier of the advertising request to stop.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int stopBleAdvertising(long referenceRequestId) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // Only the id of the earlier request is sent, under key "0".
        in.putLong("0", referenceRequestId);
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_STOPBLEADVERTISING, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     Stop BLE scan.
     @param referenceRequestId Identifier of the scan request to stop.
     @return the value returned by the service, or -1 if there is no handle or no session.
     */
    public int stopBleScan(long referenceRequestId) throws QesdkStatusException {
        Bundle in = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // Only the id of the earlier request is sent, under key "0"; the reply is handled the same
        // way as in the other synchronous calls.
        in.putLong("0", referenceRequestId);
        Bundle serviceResponse = qesdkManager.PerformTask(sessionId, DcfApis.DCF_API_STOPBLESCAN, in);
        int status = serviceResponse.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        else {
            int ret = serviceResponse.getInt("0");
            return ret;
        }
    }

    /**
     * onSessionEvent discards its status argument, so no session event changes this object's
     * state.
     */
    private final IQesdkWrapperCallBack wrapperCallback = new IQesdkWrapperCallBack(){
        @Override
        public void onSessionEvent(int status) {
            // Session events are ignored.
        }
    };

}
