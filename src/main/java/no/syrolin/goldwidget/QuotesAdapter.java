/*
 * Backs a list of quotes whose prices depend on a shared conversion rate. setRate only stores the
 * rate; setData stamps it on each incoming quote and updateCurrentData re-stamps the shown ones,
 * so a new rate shows only after one of those two runs. Each row is drawn by getView and coloured
 * by the static showChange, which CurrencyListAdapter also calls. Whether a row lights comes from
 * each quote's priceChange, fed by its old price and by the reset flag that setData,
 * updateCurrentData and resetPriceChange set.
 */
package no.syrolin.goldwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the quotes of an apiResultQuote. Each new quote is compared with the shown quote of the
 * same code, so a row lights green or red when its price rose or fell since the last data.
 */
public class QuotesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<apiQuote> quotes = new ArrayList<>();
    /**
     * Starts at 1.0, so quotes keep their own prices until setRate is called.
     */
    private Double rate = 1.0;

    public QuotesAdapter(Activity act) {
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(apiResultQuote result) {
        ArrayList<apiQuote> newQuotes = result.getQuotes();
        // A quote with no shown quote of the same code gets no old price, so on the first call
        // nothing is compared.
        for (apiQuote quote : newQuotes) {
            // Stamped before the comparison below, so the new price and the old one are read at
            // the same rate.
            quote.setRate(rate);
            for (apiQuote old : quotes) {
                // If several shown quotes share a code, each is rescaled and the last one's price
                // is kept as the old price.
                if (old.getName().equals(quote.getName())) {
                    // Compared at the same rate: a new rate is not a change of price.
                    old.setRate(rate);
                    quote.setOldPrice(old.getPrice());
                }
            }
            // A currency switch changes every price; that is not shown as a change.
            quote.setDoResetChange(result.isCurrencySwitch());
        }
        // The old list is replaced only after the loop, which reads old prices from it.
        quotes = newQuotes;
        notifyDataSetChanged();
    }

    /**
     * Any non-zero priceChange among the shown quotes makes this true; an empty list gives false.
     */
    public boolean WillPriceChange() {
        for (apiQuote quote : quotes) {
            if (quote.priceChange() != 0) return true;
        }
        return false;
    }

    /**
     * Takes effect on the next setData or updateCurrentData; nothing is redrawn here.
     */
    public void setRate(Double rate) {
        this.rate = rate;
    }

    /**
     * Applies the rate to the shown quotes; the rescaled prices are not shown as changes.
     */
    public void updateCurrentData() {
        for (apiQuote quote : quotes) {
            quote.setRate(rate);
            quote.setDoResetChange(true);
        }
        notifyDataSetChanged();
    }

    public void resetPriceChange() {
        for (apiQuote quote : quotes) {
            quote.setDoResetChange(true);
        }
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return !quotes.isEmpty();
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int i) {
        return quotes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View vi, ViewGroup parent) {
        if (vi == null)
            vi = inflater.inflate(R.layout.row_quote, parent, false);
        apiQuote quote = quotes.get(pos);

        ((ImageView) vi.findViewById(R.id.ivRowImage)).setImageResource(api.getQuoteImage(quote.getName()));
        TextView txtName = (TextView) vi.findViewById(R.id.txtRowName);
        txtName.setText(api.getQuoteName(quote.getName()));
        // QuotesFragment opens the chart of the code kept in this tag.
        txtName.setTag(quote.getName());
        ((TextView) vi.findViewById(R.id.txtRowRangeHeader)).setText(quote.getStock() + " " + quote.getChainFormat());
        ((TextView) vi.findViewById(R.id.txtRowPrice)).setText(quote.getPriceFormat());
        showChange(vi, quote.getChangeFormat(), quote.isPriceHigher(), quote.priceChange());
        return vi;
    }

    /**
     * Writes the change in green or red after its direction, and lights the row green or red
     * while its price rose or fell since the last data.
     */
    static void showChange(View row, String change, boolean isHigher, int priceChange) {
        TextView txtChange = (TextView) row.findViewById(R.id.txtRowChange);
        txtChange.setText(change);
        // The text colour follows isHigher alone, so a quote whose isHigher is false shows red
        // even when its price did not move since the last data.
        txtChange.setTextColor(isHigher ? Color.parseColor("#2E7D32") : Color.parseColor("#C62828"));
        // Only exactly 1 and -1 colour the row; any other value, 0 included, clears it, which also
        // wipes a colour a recycled row brought from another quote.
        if (priceChange == 1) {
            row.setBackgroundColor(Color.parseColor("#b7edb8"));
        } else if (priceChange == -1) {
            row.setBackgroundColor(Color.parseColor("#ffb0b0"));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
