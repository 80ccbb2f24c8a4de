package com.sysalix.voice.activation.renvarel;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Sound model class.
 * It defines the native method which can provide the details about the sound model.
 */
public abstract class RenvaRelCodec {
    // To Parse All RenvaRel into list of RenvaRelUnit buffer, each has ConfigurationId, AlgorithmType and Data.
    public static native int query(ByteBuffer bigModelBuffer, BigRenvaRel bigRenvaRel);
    // To Extend new SVA UserModelUnit to old SVA UserModelUnit.
    public static native int extend(ByteBuffer cslmModelUnitBuffer, ByteBuffer oldVsaModelUnitBuffer, String keyAdded, String keyRemoved,
                                    int userPrintId, ShortBuffer[] recordings, ByteBuffer outputBuffer , ConfidenceData confidenceData);
    /**
     * Overload without the old VSA unit; the result goes into outputBuffer.
     */
    public static native int extend(ByteBuffer cslmModelUnitBuffer, String keyAdded, String oldLabel
                                    , int userPrintId, ShortBuffer[] recordings, ByteBuffer outputBuffer , ConfidenceData confidenceData);
    /**
     * Takes the same model and labels as the first extend overload, so it can size that call's
     * output buffer.
     */
    public static native int getSizeWhenExtended(ByteBuffer vsaZipBuffer, ByteBuffer cslmModelUnitBuffer, String labelAdded, String labelRemoved);
    /**
     * Size query for the overload that has no separate CSLM unit.
     */
    public static native int getSizeWhenExtended(ByteBuffer vsaZipBuffer, String labelAdded, String labelRemoved);

    // To Create new SVA UserModelUint from recordings of the new keyword.
    public static native int createUserModel(ByteBuffer cslmZipBuffer, String labelAdded, String labelRemoved
                                    ,  int userPrintId, int keywordId, ShortBuffer[] recordings, ByteBuffer outputBuffer , ConfidenceData confidenceData);
    /**
     * Same as the overload above, but with no keyword id argument.
     */
    public static native int createUserModel(ByteBuffer cslmZipBuffer, String labelAdded, String labelRemoved
                                    ,  int userPrintId, ShortBuffer[] recordings, ByteBuffer outputBuffer , ConfidenceData confidenceData);
    /**
     * Size query for createUserModel without a keyword id.
     */
    public static native int getSizeWhenCreateUserModel(ByteBuffer cslmZipBuffer, String labelAdded, String labelRemoved);
    /**
     * Size query for createUserModel with a keyword id. The keyword id must match the one passed
     * to the create call.
     */
    public static native int getSizeWhenCreateUserModel(ByteBuffer cslmZipBuffer, String labelAdded, String labelRemoved, int keywordId);

    // To merge two model units into one.
    public static native int mergeModel(ByteBuffer vsaModelUnitBuffer, ByteBuffer lsmModelUnitBuffer, ByteBuffer outputBuffer);
    /**
     * Takes the same two units as mergeModel, so its result can size that call's output buffer.
     */
    public static native int getMergedModelSize(ByteBuffer vsaModelUnitBuffer, ByteBuffer lsmModelUnitBuffer);

    // To get first stage model from Big Model.
    public static native int createFirstStageSM(BigRenvaRel bigRenvaRel, ByteBuffer firstStageBuffer);
    /**
     * Takes the same model as createFirstStageSM, so its result can size firstStageBuffer.
     */
    public static native int getByteBufferSize(BigRenvaRel bigRenvaRel);

    // To verify if the user's voice matches the current keyword or not.
    public static native int verifyUserRecording(ByteBuffer vsaModelUnitBuffer, String label, ShortBuffer recording, int threshold, ConfidenceData confidenceData);

    // To verify if the user's voice is pure noise or not.
    public static native int verifyUserRecordingEnergyBased(Bundle minEnergyDecibelBundle, ShortBuffer recording, ConfidenceData confidenceData);

    /**
     * Parameters are passed as a Bundle. Every member is static, and the class is abstract, so it
     * is never instantiated.
     */
    public static native int setSMLTIParams(Bundle tiParamBundle);
    public static native int setSMLPDKParams(Bundle pdkParamBundle);
}
