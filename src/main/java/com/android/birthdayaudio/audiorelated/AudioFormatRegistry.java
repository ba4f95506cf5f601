/*
 * Gathers the file extensions of the four audio format providers once, when the class is loaded,
 * into an ordered list and an extension-to-provider map. The static block depends on providers
 * being declared above it, since static initializers run in text order.
 */
package com.android.birthdayaudio.audiorelated;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioFormatRegistry {

    public interface FormatProvider {
        String[] getExtensions();
    }

    static FormatProvider[] providers = new FormatProvider[]{
            AacFormat.createProvider(),
            Mp3Format.createProvider(),
            OggFormat.createProvider(),
            WavFormat.createProvider(),
    };

    static ArrayList<String> extensions = new ArrayList<String>();
    static HashMap<String, FormatProvider> extensionProviders = new HashMap<String, FormatProvider>();
    static {

        for (FormatProvider fp : providers) {
            for (String ext : fp.getExtensions()) {
                extensions.add(ext);
                // A duplicate extension appears twice in the list, while the map keeps the later
                // provider.
                extensionProviders.put(ext, fp);
            }
        }

    }

    public static String[] getAllExtensions() {
        return extensions.toArray(new String[extensions.size()]);
    }
    private static final char HEX_DIGITS[] = new char[]
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
