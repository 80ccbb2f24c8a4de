/*
 * Client-side contract for the event service. It extends TaskService with session opening and
 * binder death tracking, and its static helpers look up a registered instance and wrap it for use.
 */
package app.hal.event;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import app.hal.task.SessionInfo;
import app.hal.task.TaskCallback;
import app.hal.task.TaskService;

import java.util.ArrayList;

 public interface EventService extends TaskService
{
 	public static EventService getService()
 		throws RemoteException
 	{
		return EventService.getServiceByName("");
 	}
 	
 	public static EventService getServiceByName(String serviceName)
 		throws RemoteException
 	{
		return EventService.asInterface(HwBinder.getService("", serviceName));
 	}
 	
 	/**
 	 * Returns the in-process object when the binder already holds one. Otherwise it wraps the
 	 * binder in EventServiceProxy and keeps that proxy only if the reported interface chain
 	 * contains the expected descriptor. A mismatch, or a RemoteException during the check, yields
 	 * null.
 	 */
 	static EventService asInterface(IHwBinder binder)
 	{
 		if (binder == null)
 		{
 			return null;
 		}
 		IHwInterface iface = binder.queryLocalInterface("");
 		if ((iface != null) && (iface instanceof EventService))
 		{
 			return (EventService)iface;
 		}
 		EventService proxy = new EventServiceProxy(binder);
 		try {
 			for (String descriptor : (ArrayList<String>) proxy.interfaceChain())
 			{
 				if (descriptor.equals("")){
 					return proxy;
 				}
 			}
 		} catch (RemoteException e) {
 		}
 		return null;
 	}
 	
 	boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie);
 	
 	boolean unlinkToDeath(IHwBinder.DeathRecipient recipient)
 		throws RemoteException;
 	
 	SessionInfo openSession(String arg1,EventCallback arg2,TaskCallback session_info_callback)
 		throws RemoteException;
 	ArrayList interfaceChain()
 		throws RemoteException;
 }
