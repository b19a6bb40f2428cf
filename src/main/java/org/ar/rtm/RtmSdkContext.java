package org.ar.rtm;

/**
 * Helpers shared by the SDK's wrappers.
 */
public class RtmSdkContext {
    /**
     * The constant of a SWIG enum for a native code, or null for a code the enum does not know.
     */
    public static <T extends Enum<T>> T swigValueToEnumSafe(int value, Class<T> enumClass) {
        try {
            // Any reflection failure becomes null, such as an enum without swigToEnum. An unknown
            // code also gives null.
            return enumClass.cast(enumClass.getMethod("swigToEnum", int.class).invoke(null, value));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
