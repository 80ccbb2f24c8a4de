package app.renrilin;

import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;

/**
 * Pairs the keyphrase sound model with the recognition config built from the same BigRenvaRel.
 */
public class RecognitionModels {

  public final RenvaRelWrapper keyphraseModel;
  public final RecognitionConfigWrapper recognitionConfig;

  public RecognitionModels(RenvaRelWrapper model, RecognitionConfigWrapper config) {
    this.keyphraseModel = model;
    this.recognitionConfig = config;
  }

  public RenvaRelWrapper getKeyphraseModel() {
    return keyphraseModel;
  }

  public RecognitionConfigWrapper getRecognitionConfig() {
    return recognitionConfig;
  }
}
