/*
 * Fetches chart rows for a selected period on a background task, parses them into an ordered
 * label-to-value map, turns that into MPAndroidChart LineData with period-specific x labels, and
 * draws it. mParam3 holds the current period: the range buttons change it, restart the fetch and
 * move the highlight, and each task drops its result if the period changed while it ran. The
 * labels list built with the data is also handed to the marker popup, so both index the same
 * entries. The style button toggles fill on the data on screen, and the refresh button and error
 * text appear whenever parsing fails.
 */
package no.syrolin.goldwidget;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartFragment extends Fragment {

    /**
     * Read by buildDataSet for each new data set and flipped by the style button, so a toggle also
     * carries over to later fetches.
     */
    private boolean filled = true;
    /**
     * Read by buildChart for the left axis grid; setViews turns it off when mParam4 is true.
     */
    private boolean guideLines = true;
    private boolean isTouching = false;
    /**
     * Backgrounds the range buttons had after inflation, kept so resetSelected can undo the active
     * highlight.
     */
    private Drawable defDraw1;
    private Drawable defDraw2;
    private Drawable defDraw3;
    private Drawable defDraw4;
    private Drawable defDraw5;
    private ImageButton btnChartStyle;
    private ImageButton btnChartRefresh;
    private Button btnRng1;
    private Button btnRng2;
    private Button btnRng3;
    private Button btnRng4;
    private Button btnRng5;
    /**
     * Last LineData put on the chart; stays null until the first successful parse, which the style
     * toggle checks for.
     */
    private LineData currentDataSet;
    private LineChart mChart;
    private TextView txtChartDownloadError;
    private ProgressBar spChartLoading;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    // TODO: Rename and change types of parameters
    private String mParam1;
    /**
     * Passed as the first argument to api.GetBackgroundChartData.
     */
    private String mParam2;
    /**
     * Current period key such as "day" or "5year"; each task copies it at construction and
     * compares it again when done.
     */
    private String mParam3;
    /**
     * When true, setViews hides guide lines and shows the extra chart panel.
     */
    private Boolean mParam4;
    /**
     * Set as the chart description text.
     */
    private String mParam5;
    /**
     * X labels for the data on screen, index-aligned with the entries; each buildDataSet makes a
     * new list that the new marker also reads.
     */
    ArrayList<String> labels;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChartFragment.
     */
    public static ChartFragment newInstance(String param1, String param2, String param3, Boolean param4, String param5) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        // putBoolean takes a primitive, so a null param4 throws here when unboxed.
        args.putBoolean(ARG_PARAM4, param4);
        args.putString(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }

    public ChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every mParam stays null, and setViews unboxes mParam4 while
        // setInitialRngBtn switches on mParam3, so instances need to come from newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
            // getBoolean gives false when the key is absent.
            mParam4 = getArguments().getBoolean(ARG_PARAM4);
            mParam5 = getArguments().getString(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        // Views must be bound first, because setInitialRngBtn and the task's onPreExecute touch
        // the buttons and the spinner.
        setViews(view);
        setInitialRngBtn();
        // First fetch, for the period given in the arguments.
        new getAsyncData().execute();
        return view;
    }

    private void setViews(View view) {
        btnRng1 = (Button) view.findViewById(R.id.btnRng1);
        btnRng2 = (Button) view.findViewById(R.id.btnRng2);
        btnRng3 = (Button) view.findViewById(R.id.btnRng3);
        btnRng4 = (Button) view.findViewById(R.id.btnRng4);
        btnRng5 = (Button) view.findViewById(R.id.btnRng5);

        // Captured before any highlight is applied, so these are the plain backgrounds.
        defDraw1 = btnRng1.getBackground();
        defDraw2 = btnRng2.getBackground();
        defDraw3 = btnRng3.getBackground();
        defDraw4 = btnRng4.getBackground();
        defDraw5 = btnRng5.getBackground();

        // All range buttons share btnRng_Click, which tells them apart by view id.
        btnRng1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });
        btnRng2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });
        btnRng3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });
        btnRng4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });
        btnRng5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });

        btnRng1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRng_Click(view);
            }
        });

        mChart = (LineChart) view.findViewById(R.id.barChart1);

        btnChartStyle = (ImageButton) view.findViewById(R.id.btnChartStyle);

        btnChartStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChartStyle_Click();
            }
        });

        spChartLoading = (ProgressBar) view.findViewById(R.id.spChartLoading);
        txtChartDownloadError = (TextView) view.findViewById(R.id.txtChartDownloadError);

        btnChartRefresh = (ImageButton) view.findViewById(R.id.btnChartRefresh);
        btnChartRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChartRefresh_Click();
            }
        });

        TextView extraHeader = ((TextView) view.findViewById(R.id.txtChartExtraHeader));
        TextView extraRange = ((TextView) view.findViewById(R.id.txtExtraRange));
        RelativeLayout chartExtra = ((RelativeLayout) view.findViewById(R.id.chartExtra));

        // Hides the extra panel's header and range text but keeps the panel itself visible.
        if(mParam4){
            guideLines = false;
            chartExtra.setVisibility(View.VISIBLE);
            extraRange.setVisibility(View.INVISIBLE);
            extraHeader.setVisibility(View.INVISIBLE);
        }
        mChart = (LineChart) view.findViewById(R.id.barChart1);
        btnChartStyle = (ImageButton) view.findViewById(R.id.btnChartStyle);




    }

    private void btnChartRefresh_Click() {
        // Refetches the current period; this button only becomes visible after a failed parse.
        new getAsyncData().execute();
    }

    /**
     * Runs the download off the main thread and hands the raw response string to parseJson on the
     * main thread, unless another period was picked meanwhile.
     */
    public class getAsyncData extends AsyncTask<String, Void, String> {
        /**
         * Copied when the task is constructed, so the period in effect at the click is the one
         * fetched, even if mParam3 changes later.
         */
        private final String period = mParam3;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // parseJson hides the spinner again on both success and failure.
            spChartLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The returned marker string is not JSON, so parseJson fails on it and shows the
            // refresh button and error text.
            if (!util.isNetworkAvailable(getActivity())) {
                return "Error: No Network";
            }
            return api.GetBackgroundChartData(mParam2, period);
        }

        @Override
        protected void onPostExecute(String result) {
            // Drops stale results. If day is tapped and then week, the day task ends with period
            // "day" while mParam3 is "week", so it is skipped and the spinner is left for the week
            // task to hide.
            if (period.equals(mParam3))
                parseJson(result);
        }
    }

    private void parseJson(String json) {
        try {
            // Expects an object whose "rows" array holds objects with string fields "l" (label)
            // and "v" (value).
            JSONArray rows = new JSONObject(json).getJSONArray("rows");
            // A LinkedHashMap keeps row order. A repeated label keeps its first position but takes
            // the later value.
            LinkedHashMap<String,Float> arrEntries = new LinkedHashMap<>();
            for (int index = 0; index < rows.length(); index++) {
                String l = (rows.getJSONObject(index).getString("l"));
                Float v = util.tryParseFloat(rows.getJSONObject(index).getString("v"));
                    // Rows whose value util.tryParseFloat returns as null are left out, so labels
                    // and entries stay aligned.
                    if (v != null)
                        arrEntries.put(l, v);
            }
            // mParam3 equals this task's period here, because onPostExecute checked it before
            // calling.
            LineData data = buildDataSet(arrEntries, mParam3);
            buildChart(data);
            btnChartRefresh.setVisibility(View.GONE);
            txtChartDownloadError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            btnChartRefresh.setVisibility(View.VISIBLE);
            txtChartDownloadError.setVisibility(View.VISIBLE);
        }
        spChartLoading.setVisibility(View.INVISIBLE);
    }

    private LineData buildDataSet(LinkedHashMap<String,Float> arrEntries, String timePeriod) {

        ArrayList<Entry> vEntry = new ArrayList<>();
        labels = new ArrayList<String>();
        // Index of the last entry. With 3 rows it is 2, so index 0 gets the first-label treatment
        // and index 2 the last. An empty map gives -1 and the loop never runs.
        int itemCount = arrEntries.size() -1;
        int index = 0;
        for(Map.Entry <String,Float> entry : arrEntries.entrySet()) {
            String key = entry.getKey();
            Float value = entry.getValue();
            // Uses the constructor that takes a value and an x index; the same index picks this
            // entry's label from labels.
            vEntry.add(new Entry(value, index));

            String currentString = "n/a";
            // Short periods show weekday and time. The last label gets trailing spaces, which
            // shift its text away from the right edge.
            if (timePeriod.equals("day") || timePeriod.equals("week")) {
                if (index == 0){
                    currentString = util.formatUTCDateStrToHourStr(getActivity(), key, "dd.MM.yyyy HH:mm:ss", "EEE HH:mm", "EEE h:mm aa");
                } else if(index == itemCount) {
                    currentString = util.formatUTCDateStrToHourStr(getActivity(), key, "dd.MM.yyyy HH:mm:ss", "EEE HH:mm", "EEE h:mm aa") + "                 ";
                } else {
                    currentString = util.formatUTCDateStrToHourStr(getActivity(), key, "dd.MM.yyyy HH:mm:ss", "EEE HH:mm", "EEE h:mm aa");
                }
            } else if (timePeriod.equals("6month") || timePeriod.equals("year") || timePeriod.equals("5year") || timePeriod.equals("10year")) {
                SimpleDateFormat dt = null;
                Date date = null;
                    dt = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    date = dt.parse(key);
                } catch (ParseException ignored) {
                }
                DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());

                if (index == 0){
                    currentString = "      " + df.format(date);
                }else if(index == itemCount) {
                    currentString = df.format(date) + "                   ";

                } else {
                    currentString = df.format(date);
                }
            } else if(timePeriod.equals("all")){
                currentString = key;
            }
            // A null from the formatter becomes "n/a", so every entry still gets a label.
            if(currentString != null){
                labels.add(currentString);
            } else {
                labels.add("n/a");
            }
            index++;
        }

        // No label is given because the legend is disabled in buildChart.
        LineDataSet vDataSet = new LineDataSet(vEntry, null);

        vDataSet.setDrawCubic(true);
        vDataSet.setDrawFilled(filled);
        vDataSet.setValueTextColor(ContextCompat.getColor(getActivity(),R.color.chartValueTextColorDark));
        vDataSet.setFillColor(ContextCompat.getColor(getActivity(),R.color.chartFillDark));
        vDataSet.setColor(ContextCompat.getColor(getActivity(),R.color.chartColorDark)); //line color
        vDataSet.setCircleColor(ContextCompat.getColor(getActivity(),R.color.chartCircleColorDark)); // dot
        // An opaque fill, and a circle size of 0 so no dots are drawn at data points.
        vDataSet.setFillAlpha(255);
        vDataSet.setCircleSize(0);
        vDataSet.setValueTextSize(13);
        vDataSet.setDrawHorizontalHighlightIndicator(false);
        vDataSet.setDrawVerticalHighlightIndicator(false);

        // Shows point values with Float.toString, so 1234.5 is drawn as "1234.5".
        vDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return Float.toString(value);
            }
        });
        LineData ld = new LineData(labels, vDataSet);

        return ld;
    }

    private void buildChart(LineData ld) {
        // Stored so the style button can change fill without a refetch.
        currentDataSet = ld;
        XAxis xAxis = mChart.getXAxis();
        YAxis leftAxis = mChart.getAxisLeft();
        YAxis rightAxis = mChart.getAxisRight();
        xAxis.setTextColor(ContextCompat.getColor(getActivity(),R.color.chartXTextColor));
        leftAxis.setTextColor(ContextCompat.getColor(getActivity(),R.color.chartLeftTextColor));
        mChart.setBorderColor(ContextCompat.getColor(getActivity(),R.color.chartBorderColor));
        mChart.setDrawGridBackground(false);
        mChart.setDescriptionColor(ContextCompat.getColor(getActivity(),R.color.chartBorderColor));

        leftAxis.setTextSize(13);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12);
        xAxis.setDrawGridLines(false);
        // Lets the left axis fit the data range instead of always starting at 0.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(guideLines);
        rightAxis.setEnabled(false);

        mChart.setData(currentDataSet);
        mChart.getLegend().setEnabled(false);

        mChart.setDescription(mParam5);
        // Called after setData and the description, so the chart recalculates with the new data
        // before it is shown.
        mChart.notifyDataSetChanged();
        mChart.setVisibility(View.VISIBLE);

        // Runs after the chart is visible, so it can read the chart's current height.
        setValueVis();

        // Gets the same labels list that was just built, so marker lookups by x index match the
        // plotted entries.
        ChartMarkerView mv = new ChartMarkerView(getActivity(), this.labels);
        mChart.setMarkerView(mv);

        mChart.animateX(400);
    }

    private void setValueVis() {
        try {
            // Screen width and chart height in dp. The chart height can still be 0 before layout,
            // which makes the first branch fail.
            float width =  util.convertPixelsToDp(getActivity().getResources().getDisplayMetrics().widthPixels,getActivity());
            float height =  util.convertPixelsToDp(mChart.getHeight(),getActivity());

            // Caps how many visible entries still get value text. For example, width 800 dp with
            // height 250 dp gives 22, and width 400 dp gives 10.
            if(width > 700 && height > 300){
                mChart.setMaxVisibleValueCount(50);
            } else if(width > 700){
                mChart.setMaxVisibleValueCount(22);
            }
            else if(width > 500){
                mChart.setMaxVisibleValueCount(20);
            }  else if(width > 300){
                mChart.setMaxVisibleValueCount(10);
            } else {
                mChart.setMaxVisibleValueCount(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void btnChartStyle_Click() {
        // Switches between a filled chart and a plain line.
        filled = !filled;
        // With no data yet only the flag changes, and the next buildDataSet applies it.
        if (currentDataSet != null) {
            currentDataSet.getDataSetByIndex(0).setDrawFilled(filled);
            mChart.invalidate();
        }
    }

    private void btnRng_Click(View view) {
        // Clears every highlight first, so only the button for the new period ends up active.
        resetSelected();
        switch (view.getId()) {

            case R.id.btnRng1:
                // mParam3 must be set before the task is created, because the task copies the
                // period when it is constructed.
                mParam3 = "day";
                new getAsyncData().execute();
                break;
            case R.id.btnRng2:
                mParam3 = "week";
                new getAsyncData().execute();
                break;
            case R.id.btnRng3:
                mParam3 = "6month";
                new getAsyncData().execute();
                break;
            case R.id.btnRng4:
                mParam3 = "5year";
                new getAsyncData().execute();
                break;
            case R.id.btnRng5:
                mParam3 = "10year";
                new getAsyncData().execute();
                break;
        }
        // Highlights the button that matches the new mParam3.
        setInitialRngBtn();
    }

    private void resetSelected() {

        btnRng1.setBackground(defDraw1);
        btnRng2.setBackground(defDraw2);
        btnRng3.setBackground(defDraw3);
        btnRng4.setBackground(defDraw4);
        btnRng5.setBackground(defDraw5);

    }

    private void setInitialRngBtn() {
        // Switching on a null String throws NullPointerException, so mParam3 must be set. Periods
        // with no button, such as "all", leave every button plain.
        switch (mParam3) {
            case "day":
                btnRng1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_rng_active));
                break;
            case "week":
                btnRng2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_rng_active));
                break;
            case "6month":
                btnRng3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_rng_active));
                break;
            case "5year":
                btnRng4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_rng_active));
                break;
            case "10year":
                btnRng5.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_rng_active));
                break;
            default:
                break;
        }
    }


}
