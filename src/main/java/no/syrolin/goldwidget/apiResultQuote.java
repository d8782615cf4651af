/*
 * Parses the quotes response text into apiQuote objects taken from its "r" array, once, in the
 * constructor. Items that fail to read are skipped. An empty array, an error string or malformed
 * JSON marks the result invalid.
 */
package no.syrolin.goldwidget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class apiResultQuote {
    private Double rate;
    private String json;
    private String q;
    private boolean isValid;
    private ArrayList<apiQuote> quotes;
    /**
     * Only stored and returned here; it plays no part in parsing.
     */
    private boolean isCurrencySwitch = false;

    public apiResultQuote(String json, String q) {
        this.json = json;
        this.q = q;
        // Starting with an empty list means getQuotes returns an empty list, not null, after a
        // parse failure.
        this.quotes = new ArrayList<>();

        parseJson();
    }

    public boolean isCurrencySwitch() {
        return isCurrencySwitch;
    }

    public void setCurrencySwitch(boolean currencySwitch) {
        isCurrencySwitch = currencySwitch;
    }

    public String getQ() {
        return q;
    }

    private void parseJson() {
        try {
            if(json != null && !json.isEmpty() && !json.equals("Error: No Network")) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("r");
                if (jsonArray.length() > 0) {
                    ArrayList<apiQuote> items = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        apiQuote quote = new apiQuote(item);
                        if (quote.isValid()) {
                            items.add(quote);
                        }
                    }
                    quotes = items;
                    isValid = true;
                }
                else {
                    setParseError();
                }
            }
            else {
                setParseError();
            }
        } catch (Exception e) {
            setParseError();
            e.printStackTrace();
        }
    }
    public boolean isValid() {
        return isValid;
    }
    private void setParseError() {
        isValid = false;
    }

    public String getJson() {
        return json;
    }

    public ArrayList<apiQuote> getQuotes() {
        // A rate other than null or 1 is written into every quote on each call, so their price,
        // change and open come back scaled by it.
        if (rate != null && rate != 1) {
            for (apiQuote quote : quotes) {
                quote.setRate(rate);
            }
        }
        return quotes;
    }
}
