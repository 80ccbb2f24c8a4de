/*
 * Replies to parse requests with a summary of a model read from a client-supplied file descriptor.
 * parseRenvaRel checks the descriptor and parses it through RenvaRelHelper. On success it sends
 * the bundle built by buildRenvaRelInfo; a null descriptor or a failed parse gets an error reply
 * instead. The summary puts version, keyword, user id and per-stage algorithm names under
 * "RenvaRelInfo." keys and logs the same values. The service holds no state between calls.
 */
package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import aidl.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.training.ReplyUtils;
import app.training.RenvaRelParserBinder;

import app.renrilin.RenvaRelHelper;

public final class RenvaRelParserService extends Service {

  public final RenvaRelParserBinder binder = new RenvaRelParserBinder();

  // Entry point used by the binder.
  public static void handleParseRenvaRel(Bundle params, ParcelFileDescriptor fileDescriptor,
      ResultCallback resultCallback) {
    parseRenvaRel(params, fileDescriptor, resultCallback);
  }

  public static void parseRenvaRel(Bundle params, ParcelFileDescriptor fileDescriptor, ResultCallback resultCallback) {
    QvaLog.logMarker("parse");
    if (fileDescriptor == null) {
      ReplyUtils.sendError(resultCallback, "renvaRelFileDescription is null");
      QvaLog.logError("renvaRelFileDescription is null");
      return;
    }

    BigRenvaRel bigRenvaRel = RenvaRelHelper.parseModelFromDescriptor(fileDescriptor);
    if (bigRenvaRel == null) {
      ReplyUtils.sendError(resultCallback, "parse sound model error");
      QvaLog.logError("parse sound model error");
      return;
    }

    Bundle response = buildRenvaRelInfo(bigRenvaRel);
    ReplyUtils.sendResultBundle(resultCallback, response);
  }

  public static Bundle buildRenvaRelInfo(BigRenvaRel model) {
    Bundle bundle = ReplyUtils.createSuccessBundle();
    String version = model.getVersion().getDescription();
    bundle.putString("RenvaRelInfo.version", version);

    String keyword = model.getKeyword();
    bundle.putString("RenvaRelInfo.keyword", keyword);

    String userId = model.getUserId();
    bundle.putString("RenvaRelInfo.userId", userId);

    ArrayList<String> fistStageAlgorithms = new ArrayList<>();
    ArrayList<String> secondStageAlgorithms = new ArrayList<>();

    // The raw getRenvaRelList result is cast to List<RenvaRel>, so every element must be a
    // RenvaRel.
    for (RenvaRel renvaRel : (List<RenvaRel>) model.getRenvaRelList()) {
      ConfigurationId configurationId = renvaRel.getConfigurationId();
      // The two listed ids go into neither list, SML_ID_SVA_F_STAGE goes to the first stage and
      // every other id to the second; for entries with ids F_STAGE, S_STAGE_UBM and any other,
      // each list gets one name and the UBM entry is dropped.
      if (configurationId == ConfigurationId.SML_ID_SVA_S_STAGE_UBM
          || configurationId == ConfigurationId.SML_ID_SVA_F_STAGE_INTERNAL) {
        // skip
      } else if (configurationId == ConfigurationId.SML_ID_SVA_F_STAGE) {
        String algorithm = renvaRel.getAlgorithmType().getDescription();
        fistStageAlgorithms.add(algorithm);
      } else {
        String algorithm = renvaRel.getAlgorithmType().getDescription();
        secondStageAlgorithms.add(algorithm);
      }
    }

    // Both lists are stored even when empty, so the reply always carries both keys.
    bundle.putStringArrayList("RenvaRelInfo.fistStageAlgorithm", fistStageAlgorithms);
    bundle.putStringArrayList("RenvaRelInfo.secondStageAlgorithm", secondStageAlgorithms);
    String msg =
        "generateResponse[version=" + version + ", keyword=" + keyword + ", user=" + userId
            + ", firstStage=(" + joinAlgorithms(fistStageAlgorithms) + "), secondStage=("
            + joinAlgorithms(secondStageAlgorithms) + ")]";
    QvaLog.logMarker(msg);
    return bundle;
  }

  public static String joinAlgorithms(ArrayList<String> algorithms) {
    // Reduces pairwise through joinWithComma: ["a", "b", "c"] becomes "a, b" and then "a, b, c", a
    // single name stays as it is, and an empty list gives "" through orElse.
    return algorithms.stream().reduce((t1, t2) -> joinWithComma(t1, t2)).orElse("");
  }

  public static String joinWithComma(String str1, String str2) {
    return str1 + ", " + str2;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
