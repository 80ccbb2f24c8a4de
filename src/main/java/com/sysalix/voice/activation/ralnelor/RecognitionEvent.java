/*
 * Wraps a keyphrase detection event and flattens it into plain int and boolean fields. The
 * constructor keeps the raw event, decodes its opaque payload into keyword start and end indices
 * and per-keyword levels, then reads coarse and fine confidence from the event's first extra. Only
 * the capture session, indices, keyword size and detection info cross a Parcel. An instance read
 * back from a Parcel has no raw event, and its other fields stay at their defaults.
 */
package com.sysalix.voice.activation.ralnelor;

import app.opaque.OpaqueDataCodec;
import app.opaque.item.OpaqueData;
import app.ralnelor.wrapper.KeyphraseEvent;
import app.ralnelor.wrapper.KeyphraseExtra;
import app.voice.RecognitionEventCreator;
import confidence.ConfidenceLevel;
import confidence.ConfidenceLevelInfo;
import confidence.ConfidenceLevelItem;
import confidence.KeywordLevel;
import confidence.UserLevel;
import index.KeywordIndices;
import index.KeywordIndicesItem;
import log.QvaLog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Optional;

public final class RecognitionEvent implements Parcelable {
    /**
     * Creator that Android's Parcelable machinery uses to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator CREATOR = new RecognitionEventCreator();

    // Following fields parsed from RecognitionEvent
    // Capture handle for audio data on execution of successful recognition.
    public final int mCaptureSession;
    // Start index of the keyword.
    public int mBeginIndex;
    // End index of the keyword.
    public int mEndIndex;
    // True if multi-keyword push
    public boolean isMultiKW = false;
    // Keyword id of the multi-keyword that triggered
    public int mKeywordID;
    // Keyword confidence score
    public int mConfidence;
    // Coarse keyword confidence score
    public int mCoarseConfidence;

    /**
     * Raw event as delivered, used by toString and parseConfidences; null on instances built from
     * a Parcel.
     */
    public KeyphraseEvent mRecognitionData;

    public RecognitionEvent(KeyphraseEvent recognitionEvent) {
        mRecognitionData = recognitionEvent;
        mCaptureSession = mRecognitionData.getCaptureSession();
        OpaqueData opaqueData = OpaqueDataCodec.parseOpaqueData(recognitionEvent.getData());
        QvaLog.logTrace("opaqueData " + opaqueData.toString());
        // Each optional payload section is passed as null when absent; parseIndices then zeroes
        // both indices, while parseKeywordInfo leaves its fields untouched.
        parseIndices(opaqueData.getKeywordIndicesItem().orElse(null));
        parseKeywordInfo(opaqueData.getConfidenceLevelItem().orElse(null));
        // parseConfidences reads mRecognitionData, so it must run after that field is assigned
        // above.
        parseConfidences();
    }

    public int getCaptureSession() {
        return mCaptureSession;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public int getKeywordId() {
        return mKeywordID;
    }

    public int getStartIndex() {
        return mBeginIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Level of the triggering keyword: in multi-keyword events the first keyword with a positive
     * level, otherwise the single keyword's level.
     */
    public int mKeywordSize;
    /**
     * Level of the first user entry under the single keyword; stays 0 for multi-keyword events.
     */
    public int mDetectionInfo;

    public int getDetectionInfo() { return mDetectionInfo;}

    public final void parseKeywordInfo(ConfidenceLevelItem confidenceLevelItem) {
        if (confidenceLevelItem == null) return;
        ConfidenceLevelInfo confidenceLevelInfo = confidenceLevelItem.getConfidenceLevelInfo();
        if (confidenceLevelInfo == null) return;
        List<ConfidenceLevel> confidenceLevelList = confidenceLevelInfo.getConfidenceLevels();
        ConfidenceLevel confidenceLevel = confidenceLevelList.get(0);
        if(confidenceLevel == null) return;
        // Only the first confidence level set is examined, and more than one keyword in it selects
        // the multi-keyword branch.
        isMultiKW = confidenceLevel.getKeywordCount() > 1;
        if (isMultiKW) {
            List<KeywordLevel> keywordLevels = confidenceLevel.getKeywordLevels();
            int i = 0;
            // Scans in index order and stops at the first keyword whose level is above zero; for
            // example, levels 0, 0, 57 give mKeywordID 2 and mKeywordSize 57.
            for (; i < confidenceLevel.getKeywordCount(); i ++) {
                if (keywordLevels.get(i).getLevel() > 0) break;
            }
            // If no keyword scored above zero, the loop runs to the count and mKeywordID and
            // mKeywordSize keep their previous values.
            if (i < confidenceLevel.getKeywordCount()) {
                mKeywordID = i;
                mKeywordSize = keywordLevels.get(i).getLevel();
            }
        } else {
            KeywordLevel keywordLevel = confidenceLevel.getKeywordLevels().get(0);
            if(keywordLevel == null) return;
            mKeywordSize = keywordLevel.getLevel();
            List<UserLevel> userLevels = keywordLevel.getUserLevels();
            // An empty user list leaves mDetectionInfo unchanged, although mKeywordSize has
            // already been set.
            if (userLevels.isEmpty()) return;
            UserLevel userLevel = userLevels.get(0);
            if (userLevel == null) return;
            mDetectionInfo = userLevel.getLevel();
        }
    }

    public final void parseIndices(KeywordIndicesItem keywordIndicesItem) {
        Optional<KeywordIndices> keywordIndices = Optional.ofNullable(keywordIndicesItem)
                .map(KeywordIndicesItem::getKeywordIndices);
        // A missing item or a missing indices section makes both bounds 0 rather than keeping
        // earlier values.
        mBeginIndex = keywordIndices.map(KeywordIndices::getStartIndex).orElse(0);
        mEndIndex = keywordIndices.map(KeywordIndices::getEndIndex).orElse(0);
        QvaLog.logTrace("mStartIndex=" + mBeginIndex +
                ", mEndIndex=" + mEndIndex);
    }

    public boolean isMultiKeyword() {
        return isMultiKW;
    }

    public final void parseConfidences() {
        // Instances rebuilt from a Parcel have no raw event, so both confidences stay 0 for them.
        if (mRecognitionData != null) {
            KeyphraseExtra[] keyphraseExtras = mRecognitionData.getExtras();
            if (keyphraseExtras != null && keyphraseExtras.length > 0) {
                // Both scores come from the first extra only; the fine score comes from that
                // extra's first confidence level entry.
                mCoarseConfidence = keyphraseExtras[0].getCoarseConfidenceLevel();
                app.ralnelor.wrapper.ConfidenceLevel[] confidenceLevels = keyphraseExtras[0].getConfidenceLevels();
                if (confidenceLevels != null && confidenceLevels.length > 0) {
                    mConfidence = confidenceLevels[0].level.confidenceLevel;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "RecognitionEvent{" +
                "mStatus=" + mRecognitionData.getStatus() +
                ", mRenvaRelHandle=" + mRecognitionData.getRenvaRelHandle() +
                ", mCaptureAvailable=" + mRecognitionData.isCaptureAvailable() +
                ", mCaptureSession=" + mRecognitionData.getCaptureSession() +
                ", mBeginIndex=" + mBeginIndex +
                ", mEndIndex=" + mEndIndex +
                ", isMultiKW=" + isMultiKW +
                ", mKeywordID=" + mKeywordID +
                ", mConfidence=" + mConfidence +
                ", mCoarseConfidence=" + mCoarseConfidence +
                '}';
    }

    /**
     * Reads the five ints in exactly the order writeToParcel writes them; changing either side
     * alone shifts every later field.
     */
    public RecognitionEvent(Parcel in) {
        mCaptureSession = in.readInt();
        mBeginIndex = in.readInt();
        mEndIndex = in.readInt();
        mKeywordSize = in.readInt();
        mDetectionInfo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format that the Parcel constructor depends on.
        dest.writeInt(mCaptureSession);
        dest.writeInt(mBeginIndex);
        dest.writeInt(mEndIndex);
        dest.writeInt(mKeywordSize);
        dest.writeInt(mDetectionInfo);
    }


}
