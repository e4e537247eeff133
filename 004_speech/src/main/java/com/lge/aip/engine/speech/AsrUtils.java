package com.lge.aip.engine.speech;

import java.util.Locale;

final class AsrUtils {
    private AsrUtils() {
    }

    /**
     * Returns the {@link Locale#toLanguageTag()} value as per Recognizer Engine language code.
     *
     * @param originalCode language code
     * @return {@link Locale#toLanguageTag()}
     */
    static String getLanguageCode(String originalCode) {

        String returnLanguageCode = null;
        // Matching is exact and case-sensitive, so any other code, e.g. "kor", yields null. A null
        // originalCode throws NullPointerException.
        if (originalCode.equals("KOR")) {
            // For example, "KOR" gives "ko-KR" and "ENG" gives "en-US".
            returnLanguageCode = Locale.KOREA.toLanguageTag();
        } else if (originalCode.equals("ENG")) {
            returnLanguageCode = Locale.US.toLanguageTag();
        } else if (originalCode.equals("CHN")) {
            returnLanguageCode = Locale.CHINA.toLanguageTag();
        } else if (originalCode.equals("JPN")) {
            returnLanguageCode = Locale.JAPAN.toLanguageTag();
        }

        return returnLanguageCode;
    }
}
