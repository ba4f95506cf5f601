/*
 * Describes AAC audio for AudioFormatRegistry. Its provider reports the extensions aac and m4a,
 * which the registry collects when it is first loaded.
 */
package com.android.birthdayaudio.audiorelated;

public class AacFormat extends AudioFormatRegistry {

    // four-character MP4 box type codes
    public static final int primarySignatures[] = new int[]{
            1684631142, 1751411826, 1835296868, 1835297121, 1835626086, 1836019574, 1836476516,
            1936549988, 1937007212, 1937011556, 1937011578, 1937011827, 1953196132, 1953653099
    };

    /**
     * Seven of the fourteen primary codes, repeated here as a smaller set.
     */
    public static final int secondarySignatures[] = new int[]{
            1684631142, 1751411826, 1835296868, 1836476516, 1936549988, 1953196132, 1937011556
    };

    public static FormatProvider createProvider() {

        return new FormatProvider() {
            @Override
            public String[] getExtensions() {
                return new String[]{"aac", "m4a"};
            }
        };
    }

}
