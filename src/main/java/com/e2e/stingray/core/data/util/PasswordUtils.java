package com.e2e.stingray.core.data.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PasswordUtils {
    private PasswordUtils() {
    }

    /**
     * Decodes a password that the settings hold in Base64 (marked there with a leading '#').
     */
    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
