/*
 * Checks apiQuote and apiResultQuote on their own, using JSON built from GAS, a complete quote, by
 * removing or replacing single keys. The same quote is read under different codes to show that the
 * code alone picks the number of decimals. api.getQuotes, getQuoteName and getQuoteImage are
 * checked against empty and unknown input.
 */
package no.syrolin.goldwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the quote lists rest on: parsing a quote and a result, and the names and images of codes.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteParsingTest {
    private static final String GAS = "{\"n\":\"gas\",\"ch\":\"NG.NYM\",\"u\":\"USD\",\"e\":\"NYMEX\",\"rt\":\"t\",\"c\":\"-0.061\",\"dr\":\"3.190 - 3.281\",\"o\":\"3.262\",\"p\":\"3.214\"}";

    @Test
    public void aQuoteMissingAKeyIsDroppedAndALeadingMinusLeavesTheDayRangeEmpty() throws Exception {
        // The day range "3.190 - 3.281" is split at the dash into the low and high values.
        apiQuote gas = new apiQuote(new JSONObject(GAS));
        assertTrue(gas.isValid());
        assertEquals(3.19, gas.getDayLow(), 0);
        assertEquals(3.281, gas.getDayHigh(), 0);

        JSONObject noOpen = new JSONObject(GAS);
        noOpen.remove("o");
        assertFalse(new apiQuote(noOpen).isValid());
        // The result skips the quote without "o" and keeps the complete one, so it stays valid
        // with a single quote.
        apiResultQuote result = new apiResultQuote("{\"r\":[" + noOpen + "," + GAS + "]}", "gas");
        assertTrue(result.isValid());
        assertEquals(1, result.getQuotes().size());

        // A range that starts with a minus leaves low and high null without making the quote
        // invalid.
        apiQuote minus = new apiQuote(new JSONObject(GAS).put("dr", "-1.5 - 2.0"));
        assertTrue(minus.isValid());
        assertNull(minus.getDayLow());
        assertNull(minus.getDayHigh());
    }

    @Test
    public void threeDecimalsForSilverCopperGasHeatingOilAndGasoline() throws Exception {
        for (String code : new String[]{"silver", "hg", "gas", "oil", "rbob"}) {
            assertEquals("3.214", new apiQuote(new JSONObject(GAS).put("n", code)).getPriceFormat());
        }
        apiQuote gold = new apiQuote(new JSONObject(GAS).put("n", "gold"));
        assertEquals("3.21", gold.getPriceFormat());
        // The change -0.061 is measured against the previous close 3.214 + 0.061 = 3.275, and
        // 0.061 / 3.275 shows as 1.86%. Gold shows the amount to two places and gas to three.
        assertEquals("-0.06 (1.86%)", gold.getChangeFormat());
        assertEquals("-0.061 (1.86%)", new apiQuote(new JSONObject(GAS)).getChangeFormat());
    }

    @Test
    public void aRateScalesTheCloseOnce() throws Exception {
        apiQuote gold = new apiQuote(new JSONObject(GAS).put("n", "gold"));
        // setRate scales the close taken from the quote, so the result is a single multiplication
        // by 10.
        gold.setRate(10.0);
        // (3.214 + 0.061) * 10
        assertEquals("32.75", gold.getCloseFormat());
    }

    @Test
    public void noDataAnErrorOrAnEmptyListGiveAnInvalidResultWithNoQuotes() {
        // Unlike the currency result, an invalid quote result still returns an empty list, never
        // null.
        for (String json : new String[]{null, "", "Error:", "{\"r\":[]}"}) {
            apiResultQuote result = api.getQuotes(json, api.Metals);
            assertFalse(json, result.isValid());
            assertTrue(json, result.getQuotes().isEmpty());
        }
    }

    @Test
    public void anUnknownCodeIsNamedByItselfAndHasNoImage() {
        // An unknown code is named by itself and has image 0, while PL maps to its name and
        // drawable.
        assertEquals("xyz", api.getQuoteName("xyz"));
        assertEquals(0, api.getQuoteImage("xyz"));
        assertEquals("Platinum", api.getQuoteName("PL"));
        assertEquals(R.drawable.q_pl, api.getQuoteImage("PL"));
    }
}
