/*
 * Client proxy that turns each EventService call into an HwParcel, sends it through the remote
 * binder under a fixed transaction code, and unpacks the reply. Each transacting method writes an
 * interface token first, so the receiving side's enforceInterface can reject mismatched calls.
 * Each one also releases its reply parcel in a finally block, whether or not the call succeeds.
 * Death notifications, equality and hashing are delegated to the wrapped binder.
 */
package app.hal.event;

import android.os.HidlSupport;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.RemoteException;

import app.hal.task.SessionInfo;
import app.hal.task.TaskCallback;

import java.util.ArrayList;
import java.util.Objects;

public final class EventServiceProxy
implements EventService
{
 	public IHwBinder remote;
 	
 	public EventServiceProxy(IHwBinder remote)
 	{
 		// A null binder fails here with NullPointerException rather than on the first remote call.
 		this.remote = Objects.requireNonNull(remote);
 	}
 	
 	public IHwBinder asBinder()
 	{
 		return this.remote;
 	}
 	
 	public SessionInfo openSession(String arg1,EventCallback arg2,TaskCallback session_info_callback)
 		throws RemoteException
 	{
 		HwParcel _hidl_data = new HwParcel();
 		_hidl_data.writeInterfaceToken("");
 		_hidl_data.writeString(arg1);
 		// Null callbacks are sent as null binders instead of throwing.
 		_hidl_data.writeStrongBinder(arg2==null?null:arg2.asBinder());
 		_hidl_data.writeStrongBinder(session_info_callback==null?null:session_info_callback.asBinder());
 		HwParcel _hidl_reply = new HwParcel();
 		try {
 			// Flag 0 makes this a blocking call. verifySuccess throws if the reply carries a
 			// failure status, so SessionInfo is parsed only from a successful reply.
 			this.remote.transact(4, _hidl_data, _hidl_reply, 0);
 			_hidl_reply.verifySuccess();
 			_hidl_data.releaseTemporaryStorage();
 			SessionInfo _hidl_out_session_info = new SessionInfo();
 			_hidl_out_session_info.readFromParcel(_hidl_reply);
 			return _hidl_out_session_info;
 		}
 		finally {
 			_hidl_reply.release();
 		}
 	}
 	
 	public void subscribe(int arg1,String arg2,TaskCallback arg3)
 		throws RemoteException
 	{
 		HwParcel _hidl_data = new HwParcel();
 		_hidl_data.writeInterfaceToken("");
 		_hidl_data.writeInt32(arg1);
 		_hidl_data.writeString(arg2);
 		_hidl_data.writeStrongBinder(arg3==null?null:arg3.asBinder());
 		HwParcel _hidl_reply = new HwParcel();
 		try {
 			// Flag 1 is the one-way flag, so the call returns without waiting, and no reply status
 			// is checked or read.
 			this.remote.transact(2, _hidl_data, _hidl_reply, 1);
 			_hidl_data.releaseTemporaryStorage();
 		}
 		finally {
 			_hidl_reply.release();
 		}
 	}
 	
 	public int query(int arg1)
 		throws RemoteException
 	{
 		HwParcel _hidl_data = new HwParcel();
 		_hidl_data.writeInterfaceToken("");
 		_hidl_data.writeInt32(arg1);
 		HwParcel _hidl_reply = new HwParcel();
 		try {
 			this.remote.transact(3, _hidl_data, _hidl_reply, 0);
 			_hidl_reply.verifySuccess();
 			_hidl_data.releaseTemporaryStorage();
 			// The reply carries a single int32 after the status.
 			int _hidl_out_task_id = _hidl_reply.readInt32();
 			return _hidl_out_task_id;
 		}
 		finally {
 			_hidl_reply.release();
 		}
 	}
 	
 	public final boolean equals(Object other)
 	{
 		return HidlSupport.interfacesEqual(this, other);
 	}
 	
 	public final int hashCode()
 	{
 		// Proxies over the same binder produce the same hash.
 		return this.asBinder().hashCode();
 	}
 	
 	public final ArrayList interfaceChain()
 		throws RemoteException
 	{
 		HwParcel _hidl_data = new HwParcel();
 		_hidl_data.writeInterfaceToken("android.hidl.base@1.0::IBase");
 		HwParcel _hidl_reply = new HwParcel();
 		try {
 			// This code and the IBase token address the base interface shared by HIDL services, so
 			// the request does not depend on this service's own descriptor.
 			this.remote.transact(256067662, _hidl_data, _hidl_reply, 0);
 			_hidl_reply.verifySuccess();
 			_hidl_data.releaseTemporaryStorage();
 			ArrayList<String> _hidl_out_descriptors = _hidl_reply.readStringVector();
 			return _hidl_out_descriptors;
 		}
 		finally {
 			_hidl_reply.release();
 		}
 	}
 	
 	public String getDescriptor()
 		throws RemoteException
 	{
 		HwParcel _hidl_data = new HwParcel();
 		_hidl_data.writeInterfaceToken("android.hidl.base@1.0::IBase");
 		HwParcel _hidl_reply = new HwParcel();
 		try {
 			this.remote.transact(256136003, _hidl_data, _hidl_reply, 0);
 			_hidl_reply.verifySuccess();
 			_hidl_data.releaseTemporaryStorage();
 			String _hidl_out_descriptor = _hidl_reply.readString();
 			return _hidl_out_descriptor;
 		}
 		finally {
 			_hidl_reply.release();
 		}
 	}
 	
 	public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie)
 	{
 		return this.remote.linkToDeath(recipient, cookie);
 	}
 	
 	public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient)
 	{
 		return this.remote.unlinkToDeath(recipient);
 	}
 	
 	public String toString()
 	{
 		try {
 			// A failed remote lookup gives an empty string instead of propagating the exception.
 			return this.getDescriptor() + "@Proxy";
 		} catch (android.os.RemoteException ex) {
 			return "";
 		}
 	}
 }
