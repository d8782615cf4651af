/*
 * Turns the rates text and previous-close text from api.getCurrencyPair into a list of
 * apiCurrencyPair objects. The previous closes are parsed first into a map from name to close. The
 * rates are then read from query.results.rate, and each pair's close is looked up by its
 * slash-free name, falling back to its own price so that its change is 0. Parsing runs once, in
 * the constructor, and isValid and getPairs report the outcome.
 */
package no.syrolin.goldwidget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class apiResultCurrencyPair {
    private String json;
    private String jsonHistory;
    private String q;
    private ArrayList<apiCurrencyPair> pairs;
    private boolean isValid;

    public apiResultCurrencyPair(String json, String jsonHistory, String q) {
        this.json = json;
        this.jsonHistory = jsonHistory;
        this.q = q;
        parseJson();
    }

    public boolean isValid() {
        return isValid;
    }

    private void parseJson() {
        HashMap<String, Double> pHistory = new HashMap<>();
        try {
            // A missing or unreadable history only leaves the map empty; rate parsing still goes
            // ahead in the next block.
            if (jsonHistory != null) {
                JSONArray historyJArray = new JSONArray(jsonHistory);
                for(int i = 0; i < historyJArray.length(); i++){
                    JSONObject jsonHistoryObject = historyJArray.getJSONObject(i);
                    pHistory.put(jsonHistoryObject.getString("Name"), jsonHistoryObject.getDouble("Close"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // "Error: No Network" and the "Error:" fallback from api both end as invalid, the
            // second through the JSON exception caught below.
            if(json != null && !json.isEmpty() && !json.equals("Error: No Network")) {
                JSONObject jsonObject = new JSONObject(json).getJSONObject("query").getJSONObject("results");

                // "rate" is either an array of pairs or a single pair object
                Object rateObj = jsonObject.get("rate");
                ArrayList<apiCurrencyPair> items;
                // The rates may arrive as an array or as a single object, so both shapes are
                // handled. The array branch drops invalid items and still counts as valid even if
                // none remain, while an empty array counts as invalid.
                if (rateObj instanceof JSONArray) {
                    JSONArray jsonArray = jsonObject.getJSONArray("rate");
                    if (jsonArray.length() > 0) {
                        items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            apiCurrencyPair quote = new apiCurrencyPair(item);
                            if (quote.isValid()) {
                                Double oldPrice = pHistory.get(quote.getPairName());
                                if (oldPrice != null) {
                                    quote.setClose(oldPrice);
                                } else quote.setClose(quote.getPrice());
                                items.add(quote);
                            }
                        }


                        // pairs is assigned only on success, so it stays null whenever isValid is
                        // false.
                        pairs = items;
                        isValid = true;
                    }
                    else {
                        setParseError();
                    }
                }
                else {
                    JSONObject item = jsonObject.getJSONObject("rate");
                    apiCurrencyPair quote = new apiCurrencyPair(item);
                    if (quote.isValid()) {
                        items = new ArrayList<>();
                        Double oldPrice = pHistory.get(quote.getPairName());
                        if (oldPrice != null) {
                            quote.setClose(oldPrice);
                        } else quote.setClose(quote.getPrice());
                        items.add(quote);
                        pairs = items;
                        isValid = true;
                    }
                    else {
                        setParseError();
                    }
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
    private void setParseError() {
        isValid = false;
    }

    public ArrayList<apiCurrencyPair> getPairs() {
        return pairs;
    }
}
