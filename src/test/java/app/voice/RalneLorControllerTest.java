package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.soundtrigger.SoundTrigger;
import android.os.Looper;

import app.algorithm.OneVoiceSession;
import app.algorithm.OneVoiceSessionManager;
import app.algorithm.SessionCallback;
import app.opaque.OpaqueDataCodec;
import app.opaque.item.Header;
import app.opaque.item.OpaqueData;
import app.ralnelor.wrapper.ConfidenceLevel;
import app.ralnelor.wrapper.Keyphrase;
import app.ralnelor.wrapper.KeyphraseEvent;
import app.ralnelor.wrapper.KeyphraseExtra;
import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;
import app.renrilin.RenvaRelKey;

import com.sysalix.voice.activation.ralnelor.RecognitionEvent;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import confidence.ConfidenceLevelInfo;
import confidence.ConfidenceLevelItem;
import confidence.KeywordLevel;
import host.soundtrigger.SoundTriggerMiddlewareStandIn;
import index.KeywordIndices;
import index.KeywordIndicesItem;
import parcel.Parcel2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalneLorControllerTest {
    private static final RenvaRelKey KEY = new RenvaRelKey("group", "hello_en-US.udm", "", "en-US");
    private static final UUID VENDOR = UUID.fromString("00000000-0000-0000-0000-00000000abcd");

    /**
     * Keeps each recognition event with its key in arrival order; tests read it only after idling
     * the looper.
     */
    private final RecordingListener listener = new RecordingListener();
    private SoundTriggerMiddlewareStandIn hal;
    private RalneLorController controller;

    @Before
    public void setUp() {
        // The client and the sessions are process-wide; each test starts from a fresh attach.
        RalneLorClient.instance = null;
        RalneLorController.sessions.clear();
        OneVoiceSessionManager.sessions.clear();
        hal = SoundTriggerMiddlewareStandIn.get();
        controller = new RalneLorController(listener);
    }

    @Test
    public void loadStartStopUnloadOnTheModule() {
        assertTrue(controller.loadRenvaRel(KEY, model()).isOk());
        int handle = RalneLorController.sessions.get(KEY.getUuid()).getRenvaRelHandle();
        assertTrue(hal.isLoaded(handle));
        assertEquals(KEY.getUuid().toString(), hal.getModelUuid(handle));

        assertTrue(controller.startRecognition(KEY, config()).isOk());
        assertTrue(hal.isRecognizing(handle));

        assertTrue(controller.stopRecognition(KEY).isOk());
        assertFalse(hal.isRecognizing(handle));
        assertTrue(controller.unloadRenvaRel(KEY).isOk());
        assertFalse(hal.isLoaded(handle));
    }

    @Test
    public void recognitionEventReachesListenerWithIndicesAndConfidence() throws Exception {
        assertTrue(controller.turnOnDetection(KEY, model(), config()).isOk());
        int handle = hal.getRecognizingModel();

        // speak returns the capture session id the event must carry; 73 is the single keyword
        // level and 87 the coarse confidence, as the asserts below read them back.
        int session = hal.speak(handle, opaque(1600, 9600, 73), 87);
        // Delivery waits on the main looper; before this idle the listener list is still empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.events.size());
        assertEquals(KEY, listener.keys.get(0));
        // The listener gets a KeyphraseEvent; wrapping it in RecognitionEvent gives access to the
        // decoded indices, session and confidence.
        RecognitionEvent event = new RecognitionEvent(listener.events.get(0));
        assertEquals(session, event.getCaptureSession());
        assertEquals(1600, event.getStartIndex());
        assertEquals(9600, event.getEndIndex());
        assertEquals(73, event.mKeywordSize);
        assertEquals(87, event.mCoarseConfidence);
        // A triggered model pauses until it is turned on again.
        assertTrue(RalneLorController.sessions.get(KEY.getUuid()).isPaused());
    }

    @Test
    public void oneVoiceSessionEventReachesItsCallback() throws Exception {
        UUID uuid = UUID.randomUUID();
        List<UUID> heard = new ArrayList<>();
        SessionCallback callback = new SessionCallback() {
            @Override
            public void onRecognitionEvent(UUID id, KeyphraseEvent event) {
                heard.add(id);
            }
            @Override
            public void onError(UUID id, QResponseStatus status) {
            }
            @Override
            public void onAborted(UUID id) {
            }
            @Override
            public void onStopped(UUID id) {
            }
        };
        OneVoiceSessionManager manager = new OneVoiceSessionManager(callback);
        OneVoiceSession session = manager.createSession(uuid, callback);
        session.setRenvaRel(model());
        session.setRecognitionConfig(config());
        session.setRequested(true);
        // The session is put into the manager's process-wide map by hand before updateSession is
        // asked to act on it.
        OneVoiceSessionManager.sessions.put(uuid, session);
        // Once updateSession succeeds, the session holds a module handle that speak can target
        // below.
        assertTrue(manager.updateSession(session, true, false).isOk());

        hal.speak(session.getRenvaRelHandle(), opaque(0, 0, 50), 50);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(uuid), heard);
        // The controller's listener stays empty, so this event went only to the session's own
        // callback.
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void multiKeywordEventTakesFirstKeywordWithALevel() throws Exception {
        assertTrue(controller.turnOnDetection(KEY, model(), config()).isOk());
        // Levels 0, 0, 64: the first two keywords carry no level, so the event picks keyword index
        // 2 and its level 64.
        hal.speak(hal.getRecognizingModel(), opaque(0, 0, 0, 0, 64), 70);
        shadowOf(Looper.getMainLooper()).idle();

        RecognitionEvent event = new RecognitionEvent(listener.events.get(0));
        assertTrue(event.isMultiKeyword());
        assertEquals(2, event.getKeywordId());
        assertEquals(64, event.mKeywordSize);
    }

    @Test
    public void moduleDeathReattachesAndRestartsRunningSessions() throws Exception {
        assertTrue(controller.turnOnDetection(KEY, model(), config()).isOk());
        int before = hal.getRecognizingModel();
        int attaches = hal.getAttachCount();

        // Killing the module should make the client attach again and reload running sessions;
        // idling the looper lets that recovery run before the asserts.
        hal.killModule();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(attaches + 1, hal.getAttachCount());
        DetectionSession session = RalneLorController.sessions.get(KEY.getUuid());
        assertTrue(session.isRecognizing());
        // The reload yields a new handle, and that new handle, not the old one, is recognizing.
        assertNotEquals(before, session.getRenvaRelHandle());
        assertTrue(hal.isRecognizing(session.getRenvaRelHandle()));
    }

    @Test
    public void turnOffDetectionUnloadsAndForgetsTheSession() {
        assertTrue(controller.turnOnDetection(KEY, model(), config()).isOk());
        int handle = hal.getRecognizingModel();

        assertTrue(controller.turnOffDetection(KEY).isOk());
        assertFalse(hal.isLoaded(handle));
        assertEquals(0, RalneLorController.getSessionCount());
        // With the session forgotten, a start for the same key is refused with BAD_VALUE instead
        // of loading again.
        assertEquals(QResponseStatus.BAD_VALUE, controller.startRecognition(KEY, config()));
    }

    private static RenvaRelWrapper model() {
        // One voice-trigger keyphrase with id 0 and no users; config() adds one extra with the
        // same id 0 to match it.
        Keyphrase[] keyphrases = {new Keyphrase(0, SoundTrigger.RECOGNITION_MODE_VOICE_TRIGGER, "en-US", "hello", new int[0])};
        // The model's UUID is the key's, which is what hal.getModelUuid is compared with in the
        // first test.
        return new RenvaRelWrapper(KEY.getUuid(), VENDOR, new byte[] {1, 2, 3, 4}, keyphrases);
    }

    private static RecognitionConfigWrapper config() {
        KeyphraseExtra[] extras = {new KeyphraseExtra(0, SoundTrigger.RECOGNITION_MODE_VOICE_TRIGGER, 60, new ConfidenceLevel[0])};
        return new RecognitionConfigWrapper(false, false, extras, new byte[0]);
    }

    /** Event data in the code's opaque layout: keyword indices and one keyword level per keyword. */
    public static byte[] opaque(int start, int end, int... keywordLevels) {
        // The keyword-indices payload is three ints, a leading 0 then start and end, in a parcel
        // sized by KeywordIndices.getSize().
        Parcel2 raw = new Parcel2(KeywordIndices.getSize());
        raw.writeInt(0);
        raw.writeInt(start);
        raw.writeInt(end);
        // The header names the item kind and a size that must agree with the payload written
        // above.
        KeywordIndicesItem indices = new KeywordIndicesItem(new Header(Header.Key.KEYWORD_INDICES, KeywordIndices.getSize()));
        // Marshalling and parsing the raw parcel builds KeywordIndices from bytes rather than
        // fields, as a decoded event would.
        indices.mKeywordIndices = new KeywordIndices(new Parcel2(raw.marshall()));

        // One first-stage level sized for the keyword count, with one KeywordLevel per value in
        // order, so index i holds keyword i's level.
        confidence.ConfidenceLevel level = new confidence.ConfidenceLevel(confidence.ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE, keywordLevels.length);
        for (int value : keywordLevels) {
            level.addKeywordLevel(new KeywordLevel(value, 0));
        }
        ConfidenceLevelInfo info = new ConfidenceLevelInfo(1, 1);
        info.addConfidenceLevel(level);

        OpaqueData data = new OpaqueData();
        data.setKeywordIndicesItem(indices);
        data.setConfidenceLevelItem(new ConfidenceLevelItem(info));
        // The codec writes both items into one byte array, which hal.speak passes on as the
        // event's opaque data.
        return OpaqueDataCodec.serializeOpaqueData(data);
    }

    /**
     * Only recognition events are kept; aborted, failed and status callbacks are ignored, so tests
     * assert on keys and events alone.
     */
    private static final class RecordingListener implements RecognitionListener {
        final List<RenvaRelKey> keys = new ArrayList<>();
        final List<KeyphraseEvent> events = new ArrayList<>();

        @Override
        public void onRecognitionAborted(RenvaRelKey sessionHandle) {
        }

        @Override
        public void onRecognitionFailed(RenvaRelKey sessionHandle) {
        }

        @Override
        public void onRecognitionEvent(RenvaRelKey sessionHandle, KeyphraseEvent event) {
            keys.add(sessionHandle);
            events.add(event);
        }

        @Override
        public void onStatusChanged(RenvaRelKey sessionHandle, QResponseStatus state) {
        }
    }
}
