/*
 * Value type holding a session's status, id and capability string. It is filled from a HIDL reply
 * parcel and compared field by field.
 */
package app.hal.task;

import android.os.HwBlob;
import android.os.HwParcel;

 public final class SessionInfo
{
 	public int status = 0;
 	public int sessionId = 0;
 	public String capabilityData = new String();
 	
 	public final boolean equals(Object otherObject)
 	{
 		if (this == otherObject) {
 			return true;
 		}
 		if (otherObject == null) {
 			return false;
 		}
 		if (otherObject.getClass() != SessionInfo.class) {
 			return false;
 		}
 		SessionInfo other = (SessionInfo)otherObject;
 		if (this.status != other.status) {
 			return false;
 		}
 		if (this.sessionId != other.sessionId) {
 			return false;
 		}
 		if (!android.os.HidlSupport.deepEquals(this.capabilityData, other.capabilityData)) {
 			return false;
 		}
 		return true;
 	}
 	
 	public final int hashCode()
 	{
 		return java.util.Objects.hash(
 				android.os.HidlSupport.deepHashCode(this.status), 
 				android.os.HidlSupport.deepHashCode(this.sessionId), 
 				android.os.HidlSupport.deepHashCode(this.capabilityData));
 	}
 	
 	public final String toString()
 	{
 		return "{"
 				+ ".status = " + PcmWriteTask.toString(this.status)
 				+ ", .sessionId = " + this.sessionId
 				+ ", .capabilityData = " + this.capabilityData
 				+ "}";
 	}
 	
 	public final void readFromParcel(HwParcel parcel)
 	{
 		// The struct occupies 24 bytes: two int32 fields at offsets 0 and 4, and a 16-byte string
 		// header at offset 8.
 		HwBlob blob = parcel.readBuffer(24);
 		
 		readFromBlob(parcel, blob, 0 /* parentOffset */);
 	}
 	
 	public final void readFromBlob(HwParcel parcel, HwBlob data, long parentOffset)
 	{
 		this.status = data.getInt32(0 + parentOffset);
 		this.sessionId = data.getInt32(4 + parentOffset);
 		
 		// Offsets are relative to parentOffset, so the same reader can decode this struct when it
 		// is nested inside a larger blob.
 		long _hidl_offset = 0;
 		
 		/* get an embedded string + 1 */
 		{
 			long _hidl_base = (_hidl_offset) + parentOffset + 8 /* offsetof(SessionInfo, capabilityData) */;
 			String _hidl_string_value1 = data.getString(_hidl_base);
 			this.capabilityData = _hidl_string_value1;
 			// The embedded string buffer includes a trailing NUL, so "abc" registers 4 bytes. The
 			// length comes from getBytes, which uses the platform default charset.
 			long _hidl_whole_size2 = (_hidl_string_value1.getBytes().length + 1);
 			parcel.readEmbeddedBuffer((_hidl_whole_size2), 
 					data.handle(),
 					_hidl_base + 0,
 					false);
 		}
 	}
 }
