/*
 * Three parallel lookup tables indexed alike: the country code at position i goes with the time
 * zone and locale at the same i, so EU shares GB's London zone and en_GB.
 */
package com.prilevik;

public class Constants {

    public static final String[] COUNTRY_CODE_ARRAY = {
            "CN", "TW", "HK", "JP", "KR", "US", "GB", "EU", "DE", "FR", "ES", "IT"};

    public static final String[] TIME_ZONE_ARRAY = {
            "Asia/Shanghai", "Asia/Taipei", "Asia/Hong_Kong", "Asia/Tokyo", "Asia/Seoul", "America/Los_Angeles",
            "Europe/London", "Europe/London", "Europe/Berlin", "Europe/Paris", "Europe/Madrid", "Europe/Rome"};

    public static final String[] LOCALE_ARRAY = {
            "zh_CN", "zh_TW", "zh_HK", "ja_JP", "ko_KR", "en_US", "en_GB", "en_GB", "de_DE", "fr_FR", "es_ES", "it_IT"};
}
