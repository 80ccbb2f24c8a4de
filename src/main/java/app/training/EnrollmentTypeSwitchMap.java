package app.training;

import com.sysalix.voice.activation.engineservice.AbstractEnrollmentSession$EnrollmentType;

public abstract class EnrollmentTypeSwitchMap {
    // Maps the enrollment type ordinals to switch case numbers
    public static final int[] ENROLLMENT_TYPE_SWITCH_MAP = new int[AbstractEnrollmentSession$EnrollmentType.values().length];

    static {
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[AbstractEnrollmentSession$EnrollmentType.PDK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[AbstractEnrollmentSession$EnrollmentType.TI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[AbstractEnrollmentSession$EnrollmentType.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
