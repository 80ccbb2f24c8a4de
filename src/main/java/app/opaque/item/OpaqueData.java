/*
 * Holds at most one item of each of seven kinds, each in its own nullable field. addItem routes an
 * item to its field by runtime type, so a later item of the same kind replaces an earlier one.
 * getSize and write walk the same fields in the same order, and the codec relies on getSize to
 * size the output parcel before write fills it.
 */
package app.opaque.item;

import confidence.ConfidenceLevelItem;

import index.KeywordIndicesItem;

import multimodal.MultiModalDetectionItem;
import multimodal.MultiModalThresholdItem;

import parcel.Parcel2;
import parcel.Parcelable2;

import performance.PerformanceModeItem;
import timestamp.TimestampItem;
import voice.history.HistBufferItem;

import java.util.Optional;

public final class OpaqueData {
    /**
     * A null field means the item is absent; it is then neither counted by getSize nor written.
     */
    public ConfidenceLevelItem mConfidenceLevelItem;
    public KeywordIndicesItem mKeywordIndicesItem;
    public HistBufferItem mHistBufferItem;
    public TimestampItem mTimestampItem;
    public PerformanceModeItem mPerformanceModeItem;
    public MultiModalThresholdItem mMultiModalThresholdItem;
    public MultiModalDetectionItem mMultiModalDectionItem;


    /**
     * Wraps the nullable field so callers test presence instead of checking for null.
     */
    public Optional<ConfidenceLevelItem> getConfidenceLevelItem() {
        return Optional.ofNullable(mConfidenceLevelItem);
    }

    public Optional<KeywordIndicesItem> getKeywordIndicesItem() {return Optional.ofNullable(mKeywordIndicesItem);}

    public void setConfidenceLevelItem(ConfidenceLevelItem confidenceLevelItem) {
        this.mConfidenceLevelItem = confidenceLevelItem;
    }

    public void setHistBufferItem(HistBufferItem histBufferItem) {
        this.mHistBufferItem = histBufferItem;
    }

    /**
     * The checks are separate ifs, not else-if; an object that matches none of the seven types is
     * ignored without error, and a repeated kind overwrites the earlier item.
     */
    public void addItem(Parcelable2 item) {
        if (item instanceof ConfidenceLevelItem)
            setConfidenceLevelItem((ConfidenceLevelItem) item);
        if (item instanceof KeywordIndicesItem)
            setKeywordIndicesItem((KeywordIndicesItem) item);
        if (item instanceof HistBufferItem)
            setHistBufferItem((HistBufferItem) item);
        if (item instanceof TimestampItem)
            setTimestampItem((TimestampItem) item);
        if (item instanceof PerformanceModeItem)
            setPerformanceModeItem((PerformanceModeItem) item);
        if (item instanceof MultiModalThresholdItem)
            setMultiModalThresholdItem((MultiModalThresholdItem) item);
        if (item instanceof MultiModalDetectionItem)
            setMultiModalDetectionItem((MultiModalDetectionItem) item);
    }

    public void setKeywordIndicesItem(
            KeywordIndicesItem mKeywordIndicesItem) {
        this.mKeywordIndicesItem = mKeywordIndicesItem;
    }

    public void setMultiModalDetectionItem(
            MultiModalDetectionItem multiModalDetectionItem) {
        this.mMultiModalDectionItem = multiModalDetectionItem;
    }

    public void setMultiModalThresholdItem(
            MultiModalThresholdItem multiModalThresholdItem) {
        this.mMultiModalThresholdItem = multiModalThresholdItem;
    }

    public void setPerformanceModeItem(
            PerformanceModeItem performanceModeItem) {
        this.mPerformanceModeItem = performanceModeItem;
    }

    public void setTimestampItem(
            TimestampItem mTimestampItem) {
        this.mTimestampItem = mTimestampItem;
    }

    /**
     * Sums the byte sizes of the present items. For example, with only the confidence and
     * timestamp items set, the total is ConfidenceLevelItem.getSize() plus
     * TimestampItem.getSize(). Most kinds use a size taken from their class, while the threshold
     * item's size is read through the field.
     */
    public int getSize() {
        int total = 0;
        if (mConfidenceLevelItem != null)
            total += ConfidenceLevelItem.getSize();
        if (mKeywordIndicesItem != null)
            total += KeywordIndicesItem.getSize();
        if (mHistBufferItem != null)
            total += HistBufferItem.getByteSize();
        if (mTimestampItem != null)
            total += TimestampItem.getSize();
        if (mPerformanceModeItem != null)
            total += PerformanceModeItem.getSize();
        if (mMultiModalThresholdItem != null)
            total += mMultiModalThresholdItem.getSize();
        if (mMultiModalDectionItem != null)
            total += MultiModalDetectionItem.getSize();
        return total;
    }

    /**
     * Writes in a fixed order (confidence, keyword indices, history buffer, timestamp, performance
     * mode, threshold, detection), no matter the order in which items were added. Parsing does not
     * depend on this order, because it dispatches on each header's key.
     */
    public void write(Parcel2 parcel2) {
        //Write to parcel if data is valid
        if (mConfidenceLevelItem != null)
            mConfidenceLevelItem.write(parcel2);
        if (mKeywordIndicesItem != null)
            mKeywordIndicesItem.write(parcel2);
        if (mHistBufferItem != null)
            mHistBufferItem.write(parcel2);
        if (mTimestampItem != null)
            mTimestampItem.write(parcel2);
        if (mPerformanceModeItem != null)
            mPerformanceModeItem.write(parcel2);
        if (mMultiModalThresholdItem != null)
            mMultiModalThresholdItem.write(parcel2);
        if (mMultiModalDectionItem != null)
            mMultiModalDectionItem.write(parcel2);
    }

    @Override
    public String toString() {
        return "OpaqueData{" +
                "mConfidenceLevelItem=" + mConfidenceLevelItem +
                ", mKeywordIndicesItem=" + mKeywordIndicesItem +
                ", mHistBufferItem=" + mHistBufferItem +
                ", mTimestampItem=" + mTimestampItem +
                ", mPerformanceModeItem=" + mPerformanceModeItem +
                ", mMultiModalThresholdItem=" + mMultiModalThresholdItem +
                ", mMultiModalDectionItem=" + mMultiModalDectionItem +
                '}';
    }
}
