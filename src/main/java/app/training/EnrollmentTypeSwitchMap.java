/*
 * Table from EnrollmentType ordinal to switch case number: PDK is 1, TI is 2 and UNKNOWN is 3,
 * while unset slots stay 0. Each entry has its own NoSuchFieldError guard, so one missing constant
 * does not stop the others from being filled.
 */
package app.training;

public abstract class EnrollmentTypeSwitchMap {
    // Maps the enrollment type ordinals to switch case numbers
    public static final int[] ENROLLMENT_TYPE_SWITCH_MAP = new int[BaseTrainingSession.EnrollmentType.values().length];

    static {
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[BaseTrainingSession.EnrollmentType.PDK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[BaseTrainingSession.EnrollmentType.TI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ENROLLMENT_TYPE_SWITCH_MAP[BaseTrainingSession.EnrollmentType.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
