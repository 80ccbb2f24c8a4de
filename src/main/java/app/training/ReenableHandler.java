/*
 * Waits on a looper for two completion messages: 10001 when non-OneVoice models are re-enabled and
 * 10003 when OneVoice models are. Each message sets its flag and calls stopIfIdle. Once both flags
 * are set, every group is scanned for an active sound model or active group recognition. If none
 * is found, the re-enable service is stopped and this process kills itself. The flags are never
 * reset, so any later message repeats the scan.
 */
package app.training;

import log.QvaLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysalix.voice.activation.engineservice.ReenableWakewordService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;
import voice.client.ClientGroup;

import java.util.Collection;

public class ReenableHandler extends Handler
{
  public boolean oneVoiceReenabled = false;
  public boolean nonOneVoiceReenabled = false;

  public ReenableHandler(Looper looper)
  {
    super(looper);
  }

  // Once both kinds of models are re-enabled, the process exits if nothing is active.
  public final void stopIfIdle()
  {
    if ((this.oneVoiceReenabled) && (this.nonOneVoiceReenabled))
    {
      boolean hasActiveModel = false;
      for (ClientGroup clientGroup : (Collection<ClientGroup>) ActivationServices.getSettings().getGroups().values())
      {
        // For each group, its sound models are checked before group-level recognition, and the
        // first active one found ends both loops.
        for (BigRenvaRel model : (Collection<BigRenvaRel>) ActivationServices.getSettings().getSoundModels(clientGroup.getGroupName()).values())
        {
          if (ActivationServices.getAudioPipeline().isActive(model.getRenvaRelKey()))
          {
            QvaLog.logSevere("has active sound model: " + model);
            hasActiveModel = true;
            break;
          }
        }
        if (hasActiveModel)
          break;
        if (ActivationServices.getRecognitionHost().isRecognitionActive(clientGroup))
        {
          QvaLog.logSevere("has active OneVoice model for  " + clientGroup.getGroupName());
          hasActiveModel = true;
          break;
        }
      }
      if (!hasActiveModel)
      {
        QvaLog.logSevere("stop self since no active model");
        ActivationServices.getContext().stopService(ReenableWakewordService.createStartIntent());
        // The process is killed right after stopService is requested, without waiting for the
        // service to stop.
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 10001:
      QvaLog.logSevere("non OneVoice model reenable completed");
      this.nonOneVoiceReenabled = true;
      stopIfIdle();
      break;
    case 10003:
      QvaLog.logSevere("OneVoice model reenable completed");
      this.oneVoiceReenabled = true;
      stopIfIdle();
      break;
    default:
      break;
    }
  }
}
