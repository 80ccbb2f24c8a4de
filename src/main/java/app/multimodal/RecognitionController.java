/*
 * Manages multimodal recognition models per client. Enabling parses a model from a file
 * descriptor, attaches a key and configuration, registers it with the client's group and turns it
 * on in the audio pipeline; disabling turns the keyed model off and then drops it from the model
 * store and the group. The key comes from buildRenvaRelConfig using the group name and the
 * RenvaRel.fileName parameter, so enable, status and disable calls must pass the same file name to
 * reach the same model, and the lift-and-talk model is copied from assets into the files directory
 * on first use.
 */
package app.multimodal;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;

import aidl.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.training.ClientInfoParser;
import app.training.ModelConfig;
import app.training.ReplyUtils;
import app.training.VoiceResult;

import app.renrilin.RenvaRelHelper;
import app.renrilin.RenvaRelKey;

import voice.client.ClientGroup;
import voice.client.ClientGroupRegistry;

import permission.PermissionHelper;

import log.QvaLog;

public class RecognitionController
{
  /**
   * Set once in the constructor to <filesDir>/multimodal_models.
   */
  public String modelDirectory;
  public AssetManager assets;
  public Context context;

  public RecognitionController( Context context )
  {
    this.context = context;
    // getModelDirectory reads the context field, so the context must be assigned before this call.
    modelDirectory = getModelDirectory();
    assets = this.context.getAssets();
  }

  public final String getModelDirectory()
  {
    return Paths.get( context.getFilesDir().getAbsolutePath(), "multimodal_models" ).toString();
  }

  /**
   * Only the file name comes from the parameters; the algorithm config "0" and locale "en-US" are
   * fixed. A null or empty RenvaRel.fileName falls back to the lift-and-talk model's file name, so
   * a request without a file name addresses that model.
   */
  public static RenvaRelKey buildRenvaRelConfig( String clientId, Bundle params )
  {
    String modelFileName = params.getString( "RenvaRel.fileName" );
    String algorithmConfig = "0";
    String localeName = "en-US";
    if( modelFileName == null || modelFileName.isEmpty() )
    {
      modelFileName = "nvd_1.1_adsp_enpu_off.eai";
    }
    return new RenvaRelKey( clientId, modelFileName, algorithmConfig, localeName );
  }

  /**
   * Returns <modelDirectory>/lift_and_talk/nvd_1.1_adsp_enpu_off.eai, copying it from assets when
   * absent; if the copy fails the returned file still does not exist, which openModelDescriptor
   * checks.
   */
  public final File getLiftAndTalkModelFile()
  {
    String dirPath = Paths.get( modelDirectory, "lift_and_talk" ).toString();
    File finalModel = Paths.get( dirPath, "nvd_1.1_adsp_enpu_off.eai" ).toFile();
    if( !finalModel.exists() )
    {
      copyAsset( dirPath, finalModel.getName() );
    }
    return finalModel;
  }

  public final ParcelFileDescriptor openModelDescriptor()
  {
    File modelFile = getLiftAndTalkModelFile();
    ParcelFileDescriptor descriptor = null;
    // A missing file or a directory at that path gives a null descriptor, and an open failure also
    // returns null after printing the stack trace.
    if( modelFile.exists() && modelFile.isFile() )
    {
      try
      {
        descriptor = ParcelFileDescriptor.open( modelFile, ParcelFileDescriptor.MODE_READ_ONLY );
      }
      catch( FileNotFoundException e )
      {
        e.printStackTrace();
      }
    }
    return descriptor;
  }

  /**
   * Creates the target directory when needed and copies assets/lift_and_talk/<filename> over any
   * existing file; copy errors are logged and not thrown.
   */
  public final void copyAsset( String targetDirectory, String filename )
  {
    File targetDirFile = new File( targetDirectory );
    if( !targetDirFile.isDirectory() )
    {
      targetDirFile.mkdirs();
    }
    String copiedDestination = targetDirectory + "/" + filename;
    String assetSource = "lift_and_talk/" + filename;
    QvaLog.logMarker( "Copying asset file " + filename + " to " + copiedDestination );
    try( InputStream in = assets.open( assetSource ) )
    {
      Files.copy( in, Paths.get( copiedDestination ), StandardCopyOption.REPLACE_EXISTING );
    }
    catch( IOException e )
    {
      QvaLog.logException( "copy asset file error", e );
    }
  }

  /**
   * Returns false with an error reply on any of three early failures (permissions, client info,
   * model parse) and true once loadModel has run, even if the pipeline rejects the model; every
   * path ends the trace begun here.
   */
  public boolean enableRecognition( String clientId, Bundle params, ParcelFileDescriptor descriptor,
      ResultCallback resultCallback )
  {
    QvaLog.beginTrace( "EnableRecognition" );

    QvaLog.logFatal( "enableRecognition QVA" );
    if( !PermissionHelper.hasPermissions( ActivationServices.getContext() ) )
    {
      ReplyUtils.sendError( resultCallback, "permissions no granted" );
      QvaLog.endTrace();
      return false;
    }

    ClientInfoParser clientInfo = new ClientInfoParser( params );
    if( !clientInfo.validate() )
    {
      ReplyUtils.sendBundle( resultCallback, clientInfo.getError() );
      QvaLog.endTrace();
      return false;
    }

    ClientGroupRegistry settings = ActivationServices.getSettings();
    // An unknown client id gets a new group that is registered before the model is parsed, so the
    // group stays registered even if a later step fails.
    ClientGroup groupExpected = settings.getGroup( clientId );
    if( groupExpected == null )
    {
      groupExpected = new ClientGroup( clientId );
      settings.addGroup( groupExpected );
    }

    boolean isLiftAndTalk = params.getBoolean( "RenvaRel.isLiftAndTalk" );
    // For lift-and-talk requests the caller's descriptor is replaced by one opened on the model
    // file from the app's files directory.
    if( isLiftAndTalk )
    {
      descriptor = openModelDescriptor();
    }

    // 根据ParcelFileDescriptor反序列化得到SoundModel2
    BigRenvaRel renriLin = RenvaRelHelper.wrapDescriptorAsModel( descriptor, isLiftAndTalk );
    if( renriLin == null )
    {
      QvaLog.logFatal( "enableRecognition Parse sound model error" );
      ReplyUtils.sendError( resultCallback, "Parse sound model error" );
      QvaLog.endTrace();
      return false;
    }

    // The key uses the group's name, the same way isRecognitionEnabled and disableRecognition
    // build theirs.
    RenvaRelKey renvaRelConfig = buildRenvaRelConfig( groupExpected.getGroupName(), params );

    renriLin.setRenvaRelKey( renvaRelConfig );

    // Configuration is derived from the model itself and stored back on it as a bundle before the
    // model is added to the group.
    ModelConfig modelConfig2 = new ModelConfig( renriLin );
    modelConfig2.loadFromModel();
    renriLin.setRenvaRelConfiguration( modelConfig2.toBundle() );

    groupExpected.addClient( clientInfo.getPackageName(), clientInfo.getClassName(), clientInfo.isForLlmClient() );
    // The requesting package is added as a client and then made the group's preferred client.
    groupExpected.selectPreferredClient( clientInfo.getPackageName() );

    groupExpected.addRenvaRel( renriLin );

    loadModel( renriLin, resultCallback );
    QvaLog.endTrace();
    return true;
  }

  public boolean isRecognitionEnabled( String clientId, Bundle params )
  {
    ClientGroupRegistry settings = ActivationServices.getSettings();
    ClientGroup groupExpected = settings.getGroup( clientId );
    // A client without a group reports false without asking the audio pipeline.
    if( groupExpected == null )
    {
      return false;
    }
    RenvaRelKey renvaRelConfig = buildRenvaRelConfig( groupExpected.getGroupName(), params );

    boolean isEnabled = ActivationServices.getAudioPipeline().isActive( renvaRelConfig );
    QvaLog.logFatal( "isRecognitionEnabled =" + isEnabled );
    return isEnabled;
  }

  public void disableRecognition( String clientId, Bundle params, ResultCallback resultCallback )
  {
    ClientGroupRegistry settings = ActivationServices.getSettings();
    ClientGroup groupExpected = settings.getGroup( clientId );
    if( groupExpected == null )
    {
      ReplyUtils.sendError( resultCallback, "Client [" + clientId + "] is not found" );
      return;
    }

    // The trace begun here is ended inside stopAlgorithm on both its success and failure paths;
    // the unknown-client return above happens before it begins.
    QvaLog.beginTrace( "DisableRecognition" );

    // Recording is stopped before the keyed model is turned off.
    ActivationServices.getSpeechController().stopRecordingOnException();

    RenvaRelKey key = buildRenvaRelConfig( groupExpected.getGroupName(), params );

    stopAlgorithm( key, resultCallback );
  }

  public final void stopAlgorithm( RenvaRelKey key, ResultCallback resultCallback )
  {
    // Only on success is the success reply sent and the model deleted from the store and from its
    // group; on failure the pipeline's code and message are returned and the model stays
    // registered.
    VoiceResult result = ActivationServices.getAudioPipeline().turnOff( key );
    if( result.isSuccess() )
    {
      ReplyUtils.sendResultBundle( resultCallback, ReplyUtils.createSuccessBundle() );
      ActivationServices.getModelStore().deleteModel( key );
      ClientGroup clientGroup = ActivationServices.getSettings().getGroup( key.getGroupName() );
      if( clientGroup != null )
      {
        clientGroup.removeRenvaRelByKey( key );
      }
    }
    else
    {
      ReplyUtils.sendBundle( resultCallback,
          ReplyUtils.createErrorBundle( result.getCode(), result.getMessage() ) );
    }

    QvaLog.endTrace();
  }

  public final void loadModel( BigRenvaRel renriLin, ResultCallback resultCallback )
  {
    // On success the reply is sent before the model is saved to the model store; on failure the
    // pipeline's code and message are sent, nothing is saved, and the model remains in the group
    // it was added to in enableRecognition.
    VoiceResult result = ActivationServices.getAudioPipeline().turnOn( renriLin,
        ActivationServices.getRecorder() );
    if( result.isSuccess() )
    {
      ReplyUtils.sendResultBundle( resultCallback, ReplyUtils.createSuccessBundle() );
      ActivationServices.getModelStore().saveModel( renriLin );
    }
    else
    {
      ReplyUtils.sendBundle( resultCallback,
          ReplyUtils.createErrorBundle( result.getCode(), result.getMessage() ) );
    }
  }
}
