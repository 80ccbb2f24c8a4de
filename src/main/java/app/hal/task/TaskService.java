/*
 * Task operations shared by services: an int query and a subscribe call carrying a TaskCallback.
 */
package app.hal.task;

import android.os.IHwInterface;
import android.os.RemoteException;

 public interface TaskService extends IHwInterface
{
 	void subscribe(int arg1,String arg2,TaskCallback arg3)
 		throws RemoteException;
 	int query(int arg1)
 		throws RemoteException;
}
