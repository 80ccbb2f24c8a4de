/*
 * Builds Algorithm objects from sound-model stages, one object per stage. createAlgorithms takes
 * an entry's keyword stage first and its UV stage second. Before wrapping each stage it calls
 * fillModelData, which reads model bytes from a file under the app's files directory, but only
 * when the model has no data yet. That file path comes from the model group found through
 * ActivationServices' event router, the client group name, the user id and the algorithm type
 * description, while createAlgorithm and createSingleAlgorithm wrap a stage as it is, without
 * filling data.
 */
package app.algorithm;

import log.QvaLog;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysalix.voice.activation.algorithm.Algorithm;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.modelgroup.ModelGroup;

import app.renvarel.MspdkRenvaRel;
import app.renvarel.RenvaRelEntry;
import app.renvarel.RenvaRelHolder;
import app.renvarel.UvStage;

import voice.client.ClientGroup;

import engine.ActivationServices;

public abstract class AlgorithmCreator
{
  /**
   * Returns null for a null stage; otherwise it passes the stage's own UV-enabled flag as a fourth
   * constructor argument, unlike the three-argument constructor used by the other builders here.
   */
  public static Algorithm createAlgorithm( UvStage uvStage )
  {
    if( uvStage == null )
    {
      return null;
    }

    RenvaRel renvaRel = uvStage.getRenvaRel();
    Bundle bundle = uvStage.getBundle();
    Algorithm algorithm = new Algorithm( renvaRel, bundle, false, uvStage.isUvEnabled() );
    return algorithm;
  }

  /**
   * The result holds zero, one or two algorithms, keyword stage first; a null entry gives an empty
   * list, and disableUv drops the UV stage even when one is present.
   */
  public static List createAlgorithms( ClientGroup clientGroup, RenvaRelEntry entry,
      boolean disableUv )
  {
    List list = new ArrayList();
    if( entry == null )
    {
      return list;
    }

    RenvaRelHolder keywordStage = entry.getKeywordStage();
    if( keywordStage != null )
    {
      RenvaRel keywordRenvaRel = keywordStage.getRenvaRel();
      fillModelData( keywordRenvaRel, clientGroup, entry.getUserId() );
      Bundle keywordBundle = keywordStage.getBundle();
      Algorithm keywordAlgorithm = new Algorithm( keywordRenvaRel, keywordBundle, false );
      list.add( keywordAlgorithm );
    }

    UvStage uvStage = entry.getUvStage();
    if( uvStage != null && !disableUv )
    {
      RenvaRel uvRenvaRel = uvStage.getRenvaRel();
      // The UV stage is filled using its own user id, which can differ from the entry's user id
      // used for the keyword stage.
      fillModelData( uvRenvaRel, clientGroup, uvStage.getUserId() );
      Bundle uvBundle = uvStage.getBundle();
      Algorithm uvAlgorithm = new Algorithm( uvRenvaRel, uvBundle, false );
      list.add( uvAlgorithm );
    }
    return list;
  }

  public static List createSingleAlgorithm( MspdkRenvaRel mspdkRenvaRel )
  {
    List list = new ArrayList();
    // A null argument yields null rather than the empty list just built, so callers of this method
    // must check for null.
    if( mspdkRenvaRel == null )
    {
      return null;
    }

    RenvaRel keywordRenvaRel = mspdkRenvaRel.getRenvaRel();
    Bundle keywordBundle = mspdkRenvaRel.getBundle();
    Algorithm keywordAlgorithm = new Algorithm( keywordRenvaRel, keywordBundle, false );
    list.add( keywordAlgorithm );

    return list;
  }

  // Loads the stored binary into an empty sound model.
  public static void fillModelData( RenvaRel renvaRel, ClientGroup clientGroup,
      String userId )
  {
    // A model that already carries data is left as it is, so any non-zero size skips the file read
    // entirely.
    if( renvaRel.getSize() != 0 )
    {
      return;
    }

    String filesDirPath = ActivationServices.getContext().getFilesDir().getAbsolutePath();
    ModelGroup modelGroup = ActivationServices.getEventRouter().findGroupContaining( clientGroup );
    // Without a containing model group no path can be built, and the model keeps its empty data.
    if( modelGroup == null )
    {
      return;
    }
    String modelGroupName = modelGroup.getName();

    // A null or empty user id is replaced by the literal folder name "null" in the path.
    String uid = TextUtils.isEmpty( userId ) ? "null" : userId;

    // For example, model group "g", client group "c", user "u" and type description "d" give
    // <filesDir>/g/c/u/d.binary.
    String fileUri = filesDirPath + "/" + modelGroupName + "/" + clientGroup.getGroupName() + "/"
        + uid + "/" + renvaRel.getAlgorithmType().getDescription() + ".binary";
    renvaRel.setData( readFileBytes( fileUri ) );
  }

  public static byte[] readFileBytes( String fileName )
  {
    // Starts as an empty array, so when the file cannot be opened the caller gets zero bytes
    // instead of null; the exception is only logged.
    byte[] bytes = new byte[0];
    try( FileInputStream inputStream = new FileInputStream( fileName ) )
    {
      // The buffer is sized from available() and filled by a single read call.
      int count = inputStream.available();
      bytes = new byte[count];
      inputStream.read( bytes );
    }
    catch( IOException e )
    {
      QvaLog.logError( "OneVoiceAlgorithmCreator:" + e.getMessage() );
    }
    return bytes;
  }
}
