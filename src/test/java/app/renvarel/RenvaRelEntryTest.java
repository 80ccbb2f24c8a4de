/*
 * Checks that RenvaRelEntry.fromModel, given a model holding one RenvaRel and a Bundle of options,
 * builds a keyword stage. That stage must keep the same RenvaRel object and carry the second-stage
 * threshold and both tolerances. Those values come back under the ModelConfigurationKey names, not
 * the input names.
 */
package app.renvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenvaRelEntryTest {

    @Test
    public void fromModelGivesTheKeywordStageTheSecondStageValues() {
        BigRenvaRel model = new BigRenvaRel();
        RenvaRel pdk = new RenvaRel();
        pdk.setAlgorithmType(2, 5, 2);
        model.addRenvaRel(pdk);
        Bundle bundle = new Bundle();
        bundle.putString("RenvaRel.fileName", "/models/hey_there_en-US.uim");
        bundle.putString("RenvaRel.locale", "en-US");
        // The three SecondStageKW values, 61, 120 and 240, are distinct so that a mix-up between
        // threshold and tolerances would fail the asserts.
        bundle.putInt("SecondStageKW.threshold", 61);
        bundle.putInt("SecondStageKW.preTolerance", 120);
        bundle.putInt("SecondStageKW.postTolerance", 240);

        KeywordStage stage = RenvaRelEntry.fromModel(model, bundle).getKeywordStage();

        // assertSame, not assertEquals: the stage must hold the very RenvaRel added to the model,
        // not an equal one.
        assertSame(pdk, stage.getRenvaRel());
        Bundle values = stage.getBundle();
        assertEquals(61, values.getInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.b()));
        assertEquals(120, values.getInt(ModelConfigurationKey.KW_PRE_TOLERANCE.b()));
        assertEquals(240, values.getInt(ModelConfigurationKey.KW_POST_TOLERANCE.b()));
    }
}
