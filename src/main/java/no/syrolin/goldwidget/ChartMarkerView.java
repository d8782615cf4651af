/*
 * Chart popup for a touched point that shows the point's x label and its value to two decimals
 * with a "$" prefix; for example, label "Mon 10:00" with value 1234.5 shows "Mon 10:00\n$1234.50".
 * The labels list must have one entry per x index of the chart data. The offsets center the popup
 * horizontally above the point.
 */
package no.syrolin.goldwidget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends MarkerView {

    private TextView tvValue;
    private DecimalFormat df;
    private ArrayList<String> labels;

    public ChartMarkerView(Context context, ArrayList<String> labels) {

        super(context, R.layout.chart_marker_view);
        this.df = new DecimalFormat("0.00");
        this.labels = labels;

        tvValue = (TextView) findViewById(R.id.tvValue);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Looks up the label by the entry's x index, so labels must be at least as long as the
        // data.
        tvValue.setText(this.labels.get(e.getXIndex()) + "\n$" + df.format(e.getVal()) );
        String hig = highlight.toString();
    }

    @Override
    public int getXOffset() {
        // Shifting left by half the width centers the popup on the point.
        return -(getWidth() / 2);

    }

    @Override
    public int getYOffset() {
        // Shifting up by the full height puts the popup's bottom edge at the point.
        return -getHeight();
    }
}
