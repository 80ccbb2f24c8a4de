/*
 * Binder-backed listener that receives unexpected events as an int plus a string.
 */
package app.hal.event;

import android.os.IHwBinder;
import android.os.IHwInterface;

 public interface EventCallback extends IHwInterface
{
 	void onUnExpectedEvents(int arg1,String arg2);
 	public IHwBinder asBinder();
}
