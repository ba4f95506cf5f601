/*
 * Supplies a FormatProvider whose single extension is ogg, written without a dot because
 * DeviceMusicFragment adds "%." to each extension.
 */
package com.android.birthdayaudio.audiorelated;

public class OggFormat extends AudioFormatRegistry {

    public static AudioFormatRegistry.FormatProvider createProvider() {

        return new AudioFormatRegistry.FormatProvider() {
            @Override
            public String[] getExtensions() {
                return new String[]{"ogg"};
            }
        };
    }

}
