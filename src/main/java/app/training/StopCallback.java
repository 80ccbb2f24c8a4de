/*
 * Receives the success bundle, with its stop timestamp, when a requested stop ends an active
 * session.
 */
package app.training;

import android.os.Bundle;

public abstract interface StopCallback
{
  public abstract void onRecordingStopped(Bundle bundle);
}
