/*
 * Mutable holder for an int userMatch and a float snr, both public.
 */
package com.sysalix.voice.activation.renvarel;

public class ConfidenceData {
  public int userMatch;
  public float snr;

  public ConfidenceData() {}
}
