/*
 * Binder-backed listener that receives task notifications as an int plus a string.
 */
package app.hal.task;

import android.os.IHwBinder;
import android.os.IHwInterface;

 public interface TaskCallback extends IHwInterface
{
 	void onTask(int arg1,String arg2);
 	public IHwBinder asBinder();
}
