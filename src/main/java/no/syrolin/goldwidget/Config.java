/*
 * Holds the fixed currency table in two static maps, both keyed by the same three-letter code and
 * filled once by the static block. add is the only writer, so every code in CURRENCY_COUNTRY also
 * has a name in CURRENCY_TEXT, and a repeated code would overwrite both entries.
 */
package no.syrolin.goldwidget;

import java.util.HashMap;

/**
 * The currencies the app offers. CURRENCY_COUNTRY maps a currency code to its country code, whose
 * lower case names the flag drawable (NOK to NO, drawable f_no); CURRENCY_TEXT gives its name.
 */
public class Config {
    public static final HashMap<String, String> CURRENCY_COUNTRY = new HashMap<>();
    public static final HashMap<String, String> CURRENCY_TEXT = new HashMap<>();

    static {
        // HashMap keeps no insertion order, so anything that walks these maps sees the currencies
        // in the map's own order, not the order of these lines.
        add("USD", "US", "US Dollar");
        add("EUR", "EU", "Euro");
        add("GBP", "GB", "British Pound");
        add("NOK", "NO", "Norwegian Krone");
        add("SEK", "SE", "Swedish Krona");
        add("DKK", "DK", "Danish Krone");
        add("CHF", "CH", "Swiss Franc");
        add("JPY", "JP", "Japanese Yen");
        add("CNY", "CN", "Chinese Yuan");
        add("AUD", "AU", "Australian Dollar");
        add("CAD", "CA", "Canadian Dollar");
        add("NZD", "NZ", "New Zealand Dollar");
        add("INR", "IN", "Indian Rupee");
        add("ZAR", "ZA", "South African Rand");
        add("BRL", "BR", "Brazilian Real");
        add("HKD", "HK", "Hong Kong Dollar");
    }

    /**
     * Writes both maps in one step so their key sets never drift apart.
     */
    private static void add(String currency, String country, String text) {
        CURRENCY_COUNTRY.put(currency, country);
        CURRENCY_TEXT.put(currency, text);
    }
}
