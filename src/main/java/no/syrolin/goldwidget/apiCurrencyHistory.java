/*
 * Result type for currency chart and previous-close responses; it keeps no data.
 */
package no.syrolin.goldwidget;

public class apiCurrencyHistory {
    public apiCurrencyHistory(String json) {
    }
}
