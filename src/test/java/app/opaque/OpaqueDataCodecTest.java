/*
 * Round-trips recognition-event opaque data through OpaqueDataCodec. Items are built as the
 * providers build them and serialized, then HAL-style items are written after them by hand. The
 * joined bytes are parsed and checked field by field. The parsed result is then serialized and
 * parsed again, and must give the same values and the same toString.
 */
package app.opaque;

import static org.junit.Assert.assertEquals;

import app.opaque.item.Header;
import app.opaque.item.OpaqueData;

import confidence.ConfidenceLevel;
import confidence.ConfidenceLevelInfo;
import confidence.ConfidenceLevelItem;
import confidence.KeywordLevel;
import confidence.UserLevel;

import index.KeywordIndices;
import index.KeywordIndicesItem;

import java.util.Arrays;

import org.junit.Test;

import parcel.Parcel2;

import timestamp.TimestampInfo;
import timestamp.TimestampItem;

import voice.history.HistBufferInfo;
import voice.history.HistBufferItem;

public class OpaqueDataCodecTest {

    @Test
    public void recognitionEventItemsSurviveSerializeAndParse() {
        // Confidence levels and history buffer info as the opaque data providers build them.
        KeywordLevel keyword = new KeywordLevel(72, 1);
        // Level 55 is what getLevel returns after parsing.
        keyword.addUserLevel(new UserLevel(3, 55));
        ConfidenceLevel level = new ConfidenceLevel(ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE, 1);
        level.addKeywordLevel(keyword);
        ConfidenceLevelInfo info = new ConfidenceLevelInfo(1, 1);
        info.addConfidenceLevel(level);
        OpaqueData built = new OpaqueData();
        built.setConfidenceLevelItem(new ConfidenceLevelItem(info));
        // The second and third arguments come back as history duration 2000 and pre-roll 500.
        built.setHistBufferItem(new HistBufferItem(new HistBufferInfo(2, 2000, 500)));
        byte[] provider = OpaqueDataCodec.serializeOpaqueData(built);

        // Keyword indices and timestamps as the HAL lays them out, with an unsupported item between.
        Parcel2 hal = new Parcel2(3 * Header.getHeaderSize() + KeywordIndices.getSize() + 8
                + TimestampInfo.getSize());
        // Each item is a Header carrying its key and payload size, followed by the payload.
        new Header(Header.Key.KEYWORD_INDICES, KeywordIndices.getSize()).write(hal);
        // The KeywordIndices payload is three ints; the last two read back as start 1600 and end
        // 16000.
        hal.writeInt(1);
        hal.writeInt(1600);
        hal.writeInt(16000);
        // An 8-byte item of a kind the codec does not support; parsing must step over it by its
        // header size to reach the timestamp.
        new Header(Header.Key.CONTEXT_EVENT_INFO, 8).write(hal);
        hal.writeLong(-1L);
        new Header(Header.Key.TIMESTAMP, TimestampInfo.getSize()).write(hal);
        // The timestamp payload is an int, then the first-stage event time 111 and the
        // second-stage event time 222.
        hal.writeInt(1);
        hal.writeLong(111L);
        hal.writeLong(222L);
        // Provider bytes come first, then HAL bytes, parsed as one buffer.
        byte[] event = concat(provider, hal.marshall());

        OpaqueData parsed = OpaqueDataCodec.parseOpaqueData(event);

        KeywordIndices indices = parsed.getKeywordIndicesItem().get().getKeywordIndices();
        assertEquals(1600, indices.getStartIndex());
        assertEquals(16000, indices.getEndIndex());
        ConfidenceLevel parsedLevel = parsed.getConfidenceLevelItem().get()
                .getConfidenceLevelInfo().getConfidenceLevels().get(0);
        assertEquals(ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE, parsedLevel.mModelId);
        KeywordLevel parsedKeyword = parsedLevel.getKeywordLevels().get(0);
        assertEquals(72, parsedKeyword.getLevel());
        assertEquals(55, parsedKeyword.getUserLevels().get(0).getLevel());
        assertEquals(2000, parsed.mHistBufferItem.mHistBufferInfo.mHistBufferDuration);
        assertEquals(500, parsed.mHistBufferItem.mHistBufferInfo.mPreRollDuration);
        assertEquals(222L, parsed.mTimestampItem.mTimestampInfo.mSecondStageDetEventTime);

        // Written back in the codec's fixed order, the parsed items parse to the same values.
        OpaqueData again = OpaqueDataCodec.parseOpaqueData(OpaqueDataCodec.serializeOpaqueData(parsed));
        assertEquals(16000, again.getKeywordIndicesItem().get().getKeywordIndices().getEndIndex());
        assertEquals(111L, again.mTimestampItem.mTimestampInfo.mFirstStageDetEventTime);
        // Both passes must give the same toString.
        assertEquals(parsed.toString(), again.toString());
    }

    /**
     * Returns a new array of a followed by b, leaving both inputs unchanged.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
