/*
 * Server-side base for receiving EventCallback events. A subclass supplies onUnExpectedEvents, and
 * onTransact checks each incoming transaction's interface token, decodes its arguments and calls
 * the matching method. Besides the event code, it answers the standard IBase requests (ping,
 * interface chain, descriptor, debug info, hash chain and instrumentation) from fixed values
 * defined here. Codes not in the switch return without writing any reply.
 */
package app.hal.event;

import android.hidl.base.V1_0.DebugInfo;
import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;

 public abstract class EventServiceStub extends HwBinder implements EventCallback
{
 	public IHwBinder asBinder()
 	{
 		return this;
 	}
 	
 	public final void notifySyspropsChanged()
 	{
 		HwBinder.enableInstrumentation();
 	}
 	
 	/**
 	 * The chain is empty, so the hash-chain reply encodes a zero-length vector.
 	 */
 	public final ArrayList getHashChain()
 	{
 		return new ArrayList<byte[]>(Arrays.asList(
			new byte[][] {
			}
 		));
 	}
 	
 	public void debug(NativeHandle arg1, ArrayList<String> arg2)
 	{
 	}
 	
 	public final DebugInfo getDebugInfo()
 	{
 		DebugInfo info = new DebugInfo();
 		// Only pid comes from HidlSupport; ptr and arch stay zero.
 		info.pid = HidlSupport.getPidIfSharable();
 		info.ptr = 0L;
 		info.arch = 0;
 		return info;
 	}
 	
 	public final void setHALInstrumentation()
 	{
 	}
 	
 	public final String interfaceDescriptor()
 	{
 		return "";
 	}
 	
 	public final void ping()
 	{
 	}
 	
 	/**
 	 * Reports success without storing the recipient, because this object lives in the local
 	 * process.
 	 */
 	public final boolean linkToDeath(IHwBinder.DeathRecipient d, long cookie)
 	{
 		return true;
 	}
 	
 	public final boolean unlinkToDeath(IHwBinder.DeathRecipient d)
 	{
 		return true;
 	}
 	
 	public String toString()
 	{
 		return this.interfaceDescriptor() + "@Stub";
 	}
 	
 	public void registerAsService(String name) throws android.os.RemoteException
 	{
 		registerService(name);
 	}
 	
 	public final ArrayList interfaceChain()
 	{
 		return new ArrayList<String>(java.util.Arrays.asList(
			new String[] {
				"",
				"",
				"",
			}
 		));
 	}
 	
 	/**
 	 * Only the exact descriptor string returns this object; any other string returns null.
 	 */
 	public IHwInterface queryLocalInterface(String descriptor){
    if ("".equals(descriptor)) {
      return this;
    }
    return null;
  }
 	
 		public void onTransact(int _hidl_code, HwParcel _hidl_in, HwParcel _hidl_out, int _hidl_flags)
 			throws RemoteException
 	{
 		
 		switch (_hidl_code)
 		{
 			// Reads the int before the string, which is the order a sender must write them. No
 			// status is written, so the caller gets no reply data.
 			case 1:
 			{
 
				_hidl_in.enforceInterface("");
				int _hidl_task_id = _hidl_in.readInt32();
				String task_context = _hidl_in.readString();
				this.onUnExpectedEvents(_hidl_task_id, task_context);
				break;
 			}
 			case 256921159:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				this.ping();
				_hidl_out.writeStatus(0);
				_hidl_out.send();
				break;
 			}
 			case 256067662:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				ArrayList<String> _hidl_out_descriptors = this.interfaceChain();
				_hidl_out.writeStatus(0);
				_hidl_out.writeStringVector(_hidl_out_descriptors);
				_hidl_out.send();
				break;
 			}
 			case 256131655:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				NativeHandle fd = _hidl_in.readNativeHandle();
				ArrayList<String> options = _hidl_in.readStringVector();
				this.debug(fd, options);
				_hidl_out.writeStatus(0);
				_hidl_out.send();
				break;
 			}
 			case 256398152:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				ArrayList<byte[]> _hidl_out_hashchain = this.getHashChain();
				_hidl_out.writeStatus(0);
				HwBlob _hidl_blob = new HwBlob(16 /* size */);
				{
					int _hidl_vec_size = _hidl_out_hashchain.size();
					_hidl_blob.putInt32(0 /* offset */ + 8 /* offsetof(hidl_vec<T>, mSize) */, _hidl_vec_size);
					_hidl_blob.putBool(0 /* offset */ + 12 /* offsetof(hidl_vec<T>, mOwnsBuffer) */, false);
					// Each entry takes 32 bytes in the child blob. Two entries would need 64
					// bytes, with the second written at offset 32, while the current empty chain
					// gives a zero-size child.
					HwBlob childBlob = new HwBlob((int)(_hidl_vec_size * 32));
					
					for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
						long _hidl_array_offset_0 = _hidl_index_0 * 32;
						byte[] e = _hidl_out_hashchain.get(_hidl_index_0);
						// An entry that is null or not exactly 32 bytes aborts the reply with
						// IllegalArgumentException before anything is sent.
						if (e != null && e.length == 32) {
							childBlob.putInt8Array(_hidl_array_offset_0, e);
						} else {
							throw new IllegalArgumentException("Array element is not of the expected length");
						}
					}
					
					_hidl_blob.putBlob(0 /* offset */ + 0 /* offsetof(hidl_vec<T>, mBuffer) */, childBlob);
				}
				_hidl_out.writeBuffer(_hidl_blob);
				_hidl_out.send();
				break;
 			}
 			case 256462420:
 			{
 
				// Unlike the other base requests, this case and the syspropsChanged case write no
				// status and send nothing.
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				this.setHALInstrumentation();
				break;
 			}
 			case 256136003:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				String _hidl_out_descriptor = this.interfaceDescriptor();
				_hidl_out.writeStatus(0);
				_hidl_out.writeString(_hidl_out_descriptor);
				_hidl_out.send();
				break;
 			}
 			case 257049926:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				DebugInfo _hidl_out_info = this.getDebugInfo();
				_hidl_out.writeStatus(0);
				_hidl_out_info.writeToParcel(_hidl_out);
				_hidl_out.send();
				break;
 			}
 			case 257120595:
 			{
 
				_hidl_in.enforceInterface("android.hidl.base@1.0::IBase");
				this.notifySyspropsChanged();
				break;
 			}
 		}
 	}
 }
