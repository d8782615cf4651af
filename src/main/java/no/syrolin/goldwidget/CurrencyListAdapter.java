/*
 * Backs a currency list. setData swaps in a new list of pairs after copying each shown pair's
 * price into the new pair of the same name as its old price. getView draws each pair through
 * QuotesAdapter.showChange, so both lists colour changes alike. The pair objects carry the change
 * state, which resetPriceChange flags before it redraws; before the first setData the list is
 * empty and hasData is false.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the pairs of an apiResultCurrencyPair. Each new pair is compared with the shown pair of
 * the same name, so a row lights green or red when its rate rose or fell since the last data.
 */
public class CurrencyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts empty, so the first setData finds no old pairs and sets no old price.
     */
    private ArrayList<apiCurrencyPair> pairs = new ArrayList<>();

    public CurrencyListAdapter(Activity act) {
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(apiResultCurrencyPair result) {
        ArrayList<apiCurrencyPair> newPairs = result.getPairs();
        // Every new pair is matched against every shown pair by name; if two shown pairs share a
        // name, the later one's price is the one kept.
        for (apiCurrencyPair pair : newPairs) {
            for (apiCurrencyPair old : pairs) {
                if (old.getName().equals(pair.getName())) {
                    pair.setOldPrice(old.getPrice());
                }
            }
        }
        // The old list is dropped only after its prices were copied; replacing it first would
        // leave nothing to compare with.
        pairs = newPairs;
        notifyDataSetChanged();
    }

    /**
     * True as soon as one pair reports a non-zero priceChange; false on an empty list.
     */
    public boolean WillPriceChange() {
        for (apiCurrencyPair pair : pairs) {
            if (pair.priceChange() != 0) return true;
        }
        return false;
    }

    public void resetPriceChange() {
        for (apiCurrencyPair pair : pairs) {
            pair.setDoResetChange(true);
        }
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return !pairs.isEmpty();
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public Object getItem(int i) {
        return pairs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View vi, ViewGroup parent) {
        // A recycled row is reused when given, so every field below is set on each call; otherwise
        // the row would keep the text of the pair it showed before.
        if (vi == null)
            vi = inflater.inflate(R.layout.row_currency_pair, parent, false);
        apiCurrencyPair pair = pairs.get(pos);

        ((TextView) vi.findViewById(R.id.txtRowName)).setText(pair.getName());
        ((TextView) vi.findViewById(R.id.txtRowPrice)).setText(pair.getPriceFormat());
        ((TextView) vi.findViewById(R.id.txtRowInvertPrice)).setText(pair.getInvertPriceFormat());
        QuotesAdapter.showChange(vi, pair.getChangeFormat(), pair.isPriceHigher(), pair.priceChange());
        return vi;
    }
}
