/*
 * Turns a BigRenvaRel's entries into the Algorithm list a detection task runs, and offers checks
 * on configuration ids. createAlgorithms keeps the supported configurations. It drops user-stage
 * entries when the group's preferred client is enabled. It marks user-stage algorithms with a flag
 * only when no legacy algorithm type is present.
 */
package detection;

import android.os.Bundle;

import com.sysalix.voice.activation.algorithm.Algorithm;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import engine.ActivationServices;

import java.util.ArrayList;
import java.util.List;

public abstract class RenvaRelUtils {

	public static boolean hasLegacyAlgorithm(BigRenvaRel bigRenvaRel) {
		// True as soon as any entry is PDK5_XS, PDK6_XS or MFCN.
		for (RenvaRel renvaRel : (List<RenvaRel>) bigRenvaRel.getRenvaRelList()) {
			if (renvaRel.getAlgorithmType() == AlgorithmType.PDK5_XS ||
					renvaRel.getAlgorithmType() == AlgorithmType.PDK6_XS || 
						renvaRel.getAlgorithmType() == AlgorithmType.MFCN)
				return true;
		}
		return false;
	}
	
	public static boolean isSupportedConfig(RenvaRel renvaRel) {
		ConfigurationId configId = renvaRel.getConfigurationId();
		// Rejects UNKNOWN, both first-stage ids and the UBM second stage. Every other id passes.
		return (configId != ConfigurationId.UNKNOWN && 
				configId != ConfigurationId.SML_ID_SVA_F_STAGE && 
				configId != ConfigurationId.SML_ID_SVA_F_STAGE_INTERNAL && 
				configId != ConfigurationId.SML_ID_SVA_S_STAGE_UBM);
	}
	
	public static boolean isPdkConfig(RenvaRel renvaRel) {
		return renvaRel != null && 
				renvaRel.getConfigurationId() ==
				ConfigurationId.SML_ID_SVA_S_STAGE_PDK;
	}
	
	public static boolean isUserRenvaRel(RenvaRel renvaRel) {
		return renvaRel != null &&  renvaRel.getConfigurationId() == ConfigurationId.SML_ID_SVA_S_STAGE_USER;
	}
	
	/**
	 * Unlike isUserRenvaRel, this does not accept null.
	 */
	public static boolean isUserStage(RenvaRel renvaRel) {
		return renvaRel.getConfigurationId() ==
				ConfigurationId.SML_ID_SVA_S_STAGE_USER;
	}

	public static boolean isUserStageFlagged(
			RenvaRel renvaRel, boolean condition) {
		return condition && renvaRel.getConfigurationId() == 
				ConfigurationId.SML_ID_SVA_S_STAGE_USER;
	}
	
    public static List createAlgorithms(BigRenvaRel bigRenvaRel) {
        // Null input yields an empty list, so the caller's task gets a range of 0 to 0.
        if (bigRenvaRel == null)
        	return new ArrayList();
        List algorithms = new ArrayList();
        boolean hasLegacy = hasLegacyAlgorithm(bigRenvaRel);
        Bundle configData = bigRenvaRel.getRenvaRelConfiguration();
        String groupName = bigRenvaRel.getRenvaRelKey().getGroupName();
        // The setting is looked up by the key's group name, and when enabled it excludes every
        // user-stage entry.
        boolean skipUserStage = ActivationServices.getSettings().getGroup(groupName)
        		.getPreferredClient().getEnabled();
    	for (RenvaRel renvaRel : (List<RenvaRel>) bigRenvaRel.getRenvaRelList()) {
    		if (isSupportedConfig(renvaRel) && 
    				!(skipUserStage && isUserStage(renvaRel))) {
        		// The flag is true only for a user-stage entry in a set with no legacy algorithm.
        		// With any legacy entry present, every Algorithm gets false.
        		algorithms.add(new Algorithm(renvaRel, 
        				configData, isUserStageFlagged(renvaRel, 
        						!hasLegacy)));
    		}
    	}
        return algorithms;
    }

}
