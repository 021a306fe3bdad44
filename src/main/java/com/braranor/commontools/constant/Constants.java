package com.braranor.commontools.constant;

/**
 * Constant values shared across the app, held as static fields with no instance needed.
 */
public class Constants {

    /**
     * ISO 3166 codes of the EU member states (as of GDPR taking effect), upper case like
     * PhoneInfo.getCountry.
     */
    public static final String[] EUCountry = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "GB"};
}
