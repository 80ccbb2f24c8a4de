/*
 * Single-method callback that receives the result bundle when recording stops.
 */
package app.training;

import android.os.Bundle;

public abstract interface StopCallback2
{
  public abstract void deliver(Bundle paramBundle);
}
