/*
 * Maps a sound-layer status and an algorithm outcome to one of four shared constants, each holding
 * an integer code and a message such as "FAILURE(-1)". fromResponses checks the sound status
 * first, so a failing sound status wins even when the algorithm accepted. fromAlgorithm applies
 * only the second check. A null argument is skipped, and when nothing fails the result is SUCCESS.
 */
package app.training;

import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

import detection.AlgorithmOutcome;

public final class VoiceResult
{
    public final int code;

    public final String message;

    public VoiceResult(final int code, final String tag)
    {
        this.code = code;
        // For example, code -13 with tag "PERMISSION_DENIED" gives the message
        // "PERMISSION_DENIED(-13)".
        this.message = tag + "(" + code + ")";
    }

    public static final VoiceResult SUCCESS = new VoiceResult(0, "SUCCESS");

    public static final VoiceResult FAILURE = new VoiceResult(-1, "FAILURE");

    public static final VoiceResult PERMISSION_DENIED = new VoiceResult(-13, "PERMISSION_DENIED");

    public static final VoiceResult INVALID_OPERATION = new VoiceResult(-22, "INVALID_OPERATION");

    public static VoiceResult fromResponses(final QResponseStatus sound, final AlgorithmOutcome algo)
    {
        if (null != sound)
        {
            if (!sound.isOk())
            {
                // Only PERMISSION_DENIED and INVALID_OPERATION get their own result; every other
                // non-ok status becomes FAILURE.
                switch (sound)
                {
                    case PERMISSION_DENIED:
                        return VoiceResult.PERMISSION_DENIED;
                    case INVALID_OPERATION:
                        return VoiceResult.INVALID_OPERATION;
                    default:
                        return VoiceResult.FAILURE;
                }
            }
        }

        if (null != algo)
        {
            if (!algo.isAccepted())
            {
                // A rejected outcome with status ALGORITHM_BAD_PARAM maps to INVALID_OPERATION,
                // and any other rejection maps to FAILURE.
                if (AlgorithmResponseStatus.ALGORITHM_BAD_PARAM.equals(algo.getStatus()))
                {
                    return VoiceResult.INVALID_OPERATION;
                }

                return VoiceResult.FAILURE;
            }
        }

        return VoiceResult.SUCCESS;
    }

    public static VoiceResult fromAlgorithm(final AlgorithmOutcome response)
    {
        if (null != response)
        {
            if (!response.isAccepted())
            {
                if (AlgorithmResponseStatus.ALGORITHM_BAD_PARAM.equals(response.getStatus()))
                {
                    return VoiceResult.INVALID_OPERATION;
                }

                return VoiceResult.FAILURE;
            }
        }

        return VoiceResult.SUCCESS;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * True only for code 0, which among the constants is SUCCESS alone.
     */
    public boolean isSuccess()
    {
        return 0 == code;
    }

    public String getMessage()
    {
        return message;
    }
}
