/*
 * Fetches gold, silver, pl and pa quotes and draws the gold and silver figures, an update time and
 * a tinted background into home-screen widgets. Subclasses pick a layout through GetViewID, and
 * that id selects every layout-specific branch. _onUpdate starts one getDataAsync per widget id;
 * its onPostExecute calls setWidgetData, which sets LastUpdate and the click action before
 * SetWidgetData draws, then pushes the views. UpdateWidgetFromCache follows the same path from
 * cached JSON. onEnabled starts a WidgetAlarm that onDisabled stops once no widget of the four
 * subclasses remains.
 */
package no.syrolin.goldwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetBase extends AppWidgetProvider {

    public final static String ACTION_SYNC = "SYNC";
    /**
     * Same string as the platform's widget update action. super.onReceive also hands such
     * broadcasts that carry widget ids to onUpdate, so one broadcast can start fetches from both
     * paths.
     */
    public final static String ACTION_AUTO_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public final static String ACTION_GET_FINANCE_DATA = "GET_FINANCE_DATA";
    /**
     * In milliseconds: 30 * 60 * 1000 = 1 800 000. onEnabled uses it when no "Interval" setting is
     * stored.
     */
    public static int DefaultInterval = 30 * 60 * 1000; //30 minutter
    /**
     * Filled lazily by GetSettings; read it through that method, not directly.
     */
    SharedPreferences _settings;
    wget wget;
    /**
     * Written by setWidgetData just before it calls SetWidgetData, which formats it for the
     * medium, fancy and large layouts.
     */
    public Date LastUpdate;

    /**
     * Each subclass overrides this with its layout resource; the value builds the RemoteViews and
     * picks every layout branch below.
     */
    public int GetViewID() {
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the standard provider callbacks still fire; the checks below then add
        // handling for the three custom actions.
        super.onReceive(context, intent);

        if (ACTION_AUTO_UPDATE.equals(intent.getAction())) {
            _onUpdate(context, true);
        }

        // Sent by the widget click when the "WidgetClick" setting is 1, see SetWidgetOnClick; it
        // records a usage and refetches every widget of this class.
        if (ACTION_SYNC.equals(intent.getAction())) {
            AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
            if (this.GetViewID() == R.layout.widget_small) {
            } else if (this.GetViewID() == R.layout.widget_medium) {
            } else if (this.GetViewID() == R.layout.widget_medium_fancy) {
            } else if (this.GetViewID() == R.layout.widget_large) {
            }
            usage.addUsage(context, "USAGE_ActivityMain");
            _onUpdate(context, false);
        }

        if (ACTION_GET_FINANCE_DATA.equals(intent.getAction())) {
            // Redraws from the cached JSON only, with no network request.
            UpdateWidgetFromCache(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager aWM, int[] appWidgetIds) {
        _onUpdate(context, false);
    }

    /**
     * Looks up ids for getClass(), so each subclass refreshes only its own instances. forceUpdate
     * only decides usage recording: three widgets with forceUpdate true give three fetches and
     * three addUsage calls; with no widgets nothing happens.
     */
    private void _onUpdate(Context context, boolean forceUpdate) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {
            // This query must match the one in UpdateWidgetFromCache, since the same string is
            // passed when saving and reading the cache.
            new getDataAsync(context, appWidgetManager, appWidgetId, "gold,silver,pl,pa").execute();
            if (forceUpdate) {
                usage.addUsage(context, "USAGE_ActivityMain");
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Draws cached data first so a new widget shows figures before the network fetch below
        // finishes.
        UpdateWidgetFromCache(context);
        int interval = sharedPref.getInt("Interval", DefaultInterval);
        // An interval of 0 or less leaves the periodic alarm off.
        if (interval > 0) {
            WidgetAlarm WA = new WidgetAlarm(context.getApplicationContext());
            WA.startAlarm(interval);
        }

        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        if (this.GetViewID() == R.layout.widget_small) {
        } else if (this.GetViewID() == R.layout.widget_medium) {
        } else if (this.GetViewID() == R.layout.widget_medium_fancy) {
        } else if (this.GetViewID() == R.layout.widget_large) {
        }
        _onUpdate(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        // The platform calls this when the last widget of this subclass goes, but the alarm serves
        // all four classes, so it is stopped only when every class has zero ids.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] WidgetSmall = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        int[] WidgetMedium = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMedium.class));
        int[] WidgetMediumFancy = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMediumFancy.class));
        int[] WidgetLarge = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetLarge.class));
        if (WidgetSmall.length == 0 && WidgetMedium.length == 0 && WidgetMediumFancy.length == 0 && WidgetLarge.length == 0) {
            WidgetAlarm WA = new WidgetAlarm(context.getApplicationContext());
            WA.stopAlarm();
        }

        if (this.GetViewID() == R.layout.widget_small) {
        } else if (this.GetViewID() == R.layout.widget_medium) {
        } else if (this.GetViewID() == R.layout.widget_medium_fancy) {
        } else if (this.GetViewID() == R.layout.widget_large) {
        }
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
    }

    /**
     * Request code 0 means every call for the same class and action yields the same
     * PendingIntent, immutable from API 23.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        // Targets getClass(), so the broadcast returns to the same subclass and its layout.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, util.immutable(0));
    }

    /**
     * Non-static so onPostExecute can call the outer setWidgetData; it keeps the context until the
     * task ends.
     */
    public class getDataAsync extends AsyncTask<String, Void, apiResultQuote> {

        private String query;
        private Context context;
        private int appWidgetID;
        private AppWidgetManager widgetManager;
        private boolean showLoading;

        /**
         * The query is fixed here; execute() is called without arguments, so doInBackground
         * ignores its varargs.
         */
        public getDataAsync(Context context, AppWidgetManager widgetManager, int appWidgetID, String query) {
            this.query = query;
            this.context = context;
            this.appWidgetID = appWidgetID;
            this.widgetManager = widgetManager;
            this.showLoading = showLoading;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        ;

        @Override
        protected apiResultQuote doInBackground(String... voids) {
            String json = api.getQuoteJson(query);
            apiResultQuote result = api.getQuotes(json, query);

            if (result.isValid()) {
                //Cache data for use in widgets
                api.saveJsonCache(context, query, json);
            }

            return result;
        }

        ;

        @Override
        protected void onPostExecute(apiResultQuote result) {
            setWidgetData(context, widgetManager, appWidgetID, result);
        }


        ;
    }

    /**
     * Synchronous and network-free; if the cached JSON does not parse as valid, no widget is
     * redrawn.
     */
    public void UpdateWidgetFromCache(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        String query = "gold,silver,pl,pa";
        String json = api.getJsonCache(context, query);
        apiResultQuote result = api.getQuotes(json, query);
        if (result.isValid()) {
            for (int appWidgetId : appWidgetIds) {
                setWidgetData(context, appWidgetManager, appWidgetId, result);
            }
        }
    }

    /**
     * wtiPrice and wtiChange carry the gold figures and brentPrice and brentChange the silver
     * ones, as setWidgetData passes them.
     */
    public void SetWidgetData(Context context, RemoteViews views, String wtiPrice, String brentPrice, String wtiChange, String brentChange) {
        if (GetViewID() == R.layout.widget_small) {
        } else if (GetViewID() == R.layout.widget_medium) {
        } else if (GetViewID() == R.layout.widget_medium_fancy) {
        } else if (GetViewID() == R.layout.widget_large) {
        }

        // Wrapped on its own so a failure here still lets the rest of the drawing run.
        try{views.setViewVisibility(R.id.progressBar, View.INVISIBLE); } catch (Exception ex){ex.printStackTrace();}

        try {


            // Offset added to each base size in the fit methods, so text keeps the same measured
            // height across devices.
            Float TextSize = fitLayout(context);

            // Defaults give "#68000000": the color mask yields "000000" and 104 is hex "68". Only
            // the RGB part of "DefaultColor" is kept; alpha always comes from "DefaultOpacity".
            int iColor = 0x68000000;
            int iOpacity = 104;

            iColor = GetSettings(context).getInt("DefaultColor", iColor);
            iOpacity = GetSettings(context).getInt("DefaultOpacity", iOpacity);
            String sColor = String.format("%06X", (0xFFFFFF & iColor));
            String sOpacityHex = Integer.toHexString(iOpacity);
            // Pads one-digit values, so opacity 5 becomes "05" and the string keeps eight hex
            // digits. Values above 255 give three digits, parseColor throws and the catch below
            // skips the rest.
            if (sOpacityHex.length() == 1) {
                sOpacityHex = "0" + sOpacityHex;
            }

            int backgroundColor = Color.parseColor("#" + sOpacityHex + sColor);

            // Set the text
            views.setTextViewText(R.id.txtBrentValue, brentPrice);
            // Both values are set for every layout before the layout branches.
            views.setTextViewText(R.id.txtWtiValue, wtiPrice);

            // The small layout has no time label, so only these three set it.
            if (GetViewID() == R.layout.widget_medium ||
                    GetViewID() == R.layout.widget_medium_fancy ||
                    GetViewID() == R.layout.widget_large) {

                int TimeFormat = GetSettings(context).getInt("hourFormat", 0);

                String LastUpdateText = "";
                // 0 means 24-hour time; any other value means 12-hour time with a marker.
                if (TimeFormat == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    LastUpdateText = sdf.format(LastUpdate);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss aa");
                    LastUpdateText = sdf.format(LastUpdate);
                    // Some locales write the marker as "a.m."/"p.m."; these lines turn them into
                    // "AM"/"PM", so 14:05:09 shows as "2:05:09 PM".
                    LastUpdateText = LastUpdateText.replace("a.m.", "AM");
                    LastUpdateText = LastUpdateText.replace("p.m.", "PM");
                }

                views.setTextViewText(R.id.txtMediumLastUpdate, LastUpdateText);
            }

            // Each layout branch sets text sizes, then paints the layout's drawable into a bitmap
            // of fixed dp size and shows it as the background.
            if (GetViewID() == R.layout.widget_medium) {
                fitMedium(views, TextSize);

                //Generate bitmap used as background
                Float WgWd = 115f;
                Float WgHg = 70f;

                Float InchSize = util.convertDpToPixel(context, WgWd);
                Float InchHeight = util.convertDpToPixel(context, WgHg);

                // Truncates to whole pixels, so 172.5 becomes 172.
                int MediumWidgetWidth = (int) InchSize.intValue();
                int MediumWidgetHeight = (int) InchHeight.intValue();

                Bitmap bitmap = Bitmap.createBitmap(MediumWidgetWidth, MediumWidgetHeight, Bitmap.Config.ARGB_8888);

                // The drawable must be a LayerDrawable with a GradientDrawable layer id
                // layFancyBackground, or the casts throw and the catch ends the drawing.
                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layout_bg);

                // At opacity zero a CLEAR filter makes the drawable paint nothing, leaving a fully
                // transparent bitmap.
                if (sOpacityHex.equals("00"))
                    background.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);

                GradientDrawable laygr = (GradientDrawable) background.findDrawableByLayerId(R.id.layFancyBackground);
                // Only this layer gets the user color; other layers keep their resource colors.
                laygr.setColor(backgroundColor);
                background.setBounds(0, 0, MediumWidgetWidth, MediumWidgetHeight);
                Canvas c = new Canvas(bitmap);
                background.draw(c);

                views.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            if (GetViewID() == R.layout.widget_medium_fancy) {
                fitFancy(views, TextSize);
                views.setTextViewText(R.id.txtWidgChangeWTI, wtiChange);
                views.setTextViewText(R.id.txtWidgChangeBrent, brentChange);

                // Any hyphen or U+2212 minus anywhere counts as a fall; everything else, "0"
                // included, is shown green.
                if (wtiChange.contains("-") || wtiChange.contains("\u2212")) {
                    views.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#ffb0b0"));
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#b7edb8"));
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);
                }

                if (brentChange.contains("-") || brentChange.contains("\u2212")) {
                    views.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#ffb0b0"));
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#b7edb8"));
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);
                }

                //Generate bitmap used as background
                Float WgWd = 148f;
                Float WgHg = 85f;

                Float InchSize = util.convertDpToPixel(context, WgWd);
                Float InchHeight = util.convertDpToPixel(context, WgHg);

                int FancyWidgetWidth = (int) InchSize.intValue();
                int FancyWidgetHeight = (int) InchHeight.intValue();

                Bitmap bitmap = Bitmap.createBitmap(FancyWidgetWidth, FancyWidgetHeight, Bitmap.Config.ARGB_8888);

                // Same drawable as the large layout, drawn at 148 x 85 dp.
                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layout_fancy);

                if (sOpacityHex.equals("00"))
                    background.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);

                GradientDrawable laygr = (GradientDrawable) background.findDrawableByLayerId(R.id.layFancyBackground);
                laygr.setColor(backgroundColor);
                background.setBounds(0, 0, FancyWidgetWidth, FancyWidgetHeight);
                Canvas c = new Canvas(bitmap);
                background.draw(c);

                views.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            // The small layout shows only arrow images, with no change text.
            if (GetViewID() == R.layout.widget_small) {
                fitSmall(views, TextSize);

                if (wtiChange.contains("-") || wtiChange.contains("\u2212")) {
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);
                }

                if (brentChange.contains("-") || brentChange.contains("\u2212")) {
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);
                }

                //Generate bitmap used as background
                Float WgWd = 65f;
                Float WgHg = 85f;

                Float InchSize = util.convertDpToPixel(context, WgWd);
                Float InchHeight = util.convertDpToPixel(context, WgHg);

                int SmallWidgetWidth = (int) InchSize.intValue();
                int SmallWidgetHeight = (int) InchHeight.intValue();

                Bitmap bitmap = Bitmap.createBitmap(SmallWidgetWidth, SmallWidgetHeight, Bitmap.Config.ARGB_8888);

                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layout_small);

                if (sOpacityHex.equals("00"))
                    background.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);

                GradientDrawable laygr = (GradientDrawable) background.findDrawableByLayerId(R.id.layFancyBackground);
                laygr.setColor(backgroundColor);
                background.setBounds(0, 0, SmallWidgetWidth, SmallWidgetHeight);
                Canvas c = new Canvas(bitmap);
                background.draw(c);

                views.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

            if (GetViewID() == R.layout.widget_large) {
                fitLarge(views, TextSize);
                views.setTextViewText(R.id.txtWidgChangeWTI, wtiChange);
                views.setTextViewText(R.id.txtWidgChangeBrent, brentChange);

                if (wtiChange.contains("-") || wtiChange.contains("\u2212")) {
                    views.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#ffb0b0"));
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setTextColor(R.id.txtWidgChangeWTI, Color.parseColor("#b7edb8"));
                    views.setImageViewResource(R.id.imgWidgWti, R.drawable.arrow_down_green_24dp);
                }

                if (brentChange.contains("-") || brentChange.contains("\u2212")) {
                    views.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#ffb0b0"));
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_red_24dp);
                } else {
                    views.setTextColor(R.id.txtWidgChangeBrent, Color.parseColor("#b7edb8"));
                    views.setImageViewResource(R.id.imgWidgBrent, R.drawable.arrow_down_green_24dp);
                }

                //Generate bitmap used as background
                Float WgWd = 230f;
                Float WgHg = 148f;

                Float InchSize = util.convertDpToPixel(context, WgWd);
                Float InchHeight = util.convertDpToPixel(context, WgHg);

                int FancyWidgetWidth = (int) InchSize.intValue();
                int FancyWidgetHeight = (int) InchHeight.intValue();

                Bitmap bitmap = Bitmap.createBitmap(FancyWidgetWidth, FancyWidgetHeight, Bitmap.Config.ARGB_8888);

                // Reuses the fancy drawable at 230 x 148 dp.
                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.layout_fancy);

                if (sOpacityHex.equals("00"))
                    background.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);

                GradientDrawable laygr = (GradientDrawable) background.findDrawableByLayerId(R.id.layFancyBackground);
                laygr.setColor(backgroundColor);
                background.setBounds(0, 0, FancyWidgetWidth, FancyWidgetHeight);
                Canvas c = new Canvas(bitmap);
                background.draw(c);

                views.setImageViewBitmap(R.id.widgetBackground, bitmap);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void SetWidgetOnClick(Context context, RemoteViews views) {
        try {
            // Any value but 1, including the default 0, opens MainActivity with "goOverview"; 1
            // makes a click send ACTION_SYNC to this class.
            if (GetSettings(context).getInt("WidgetClick", 0) != 1) {
                Intent appIntent = new Intent(context, MainActivity.class);
                appIntent.putExtra("goOverview", true);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                // Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one
                // PendingIntent whose extras are replaced on each call.
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, flag);

                views.setOnClickPendingIntent(R.id.oilWidget, appPendingIntent);
            } else {
                views.setOnClickPendingIntent(R.id.oilWidget, getPendingSelfIntent(context, WidgetBase.ACTION_SYNC));
            }
        } catch (Exception ex) {
            try {
                // Fallback: if reading the setting or building the intent failed, the click is
                // still wired to open the app.
                Intent appIntent = new Intent(context, MainActivity.class);
                appIntent.putExtra("goOverview", true);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, flag);
                views.setOnClickPendingIntent(R.id.oilWidget, appPendingIntent);
            } catch (Exception iex) {
                iex.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Caches the "data" preferences on this provider instance; onEnabled reads the same file
     * directly.
     */
    public SharedPreferences GetSettings(Context context) {
        if (_settings == null)
            _settings = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        return _settings;
    }

    // Finds the text size offset that makes the height of "test" match the expected height
    public Float fitLayout(Context context) {
        Float output = 0f;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        Float expectedSize = 12f;
        Float expectedHeight = 8.666667f;

        Float finalSize = 999f;
        Float finalScale = 12f;

        TextView tracker = new TextView(context);
        tracker.setText("test");
        tracker.setTextSize(expectedSize);
        String text = tracker.getText().toString();

        Rect bounds = new Rect();
        Paint textPaint = tracker.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Text bounds are in pixels; dividing by scaledDensity compares heights in sp instead.
        Float height = bounds.height() / metrics.scaledDensity;

        if (height < expectedHeight) {
            // The first pass measures 12 sp again, since the offset is still 0.
            while (height < expectedHeight) {
                finalScale = expectedSize + output;
                tracker.setTextSize(finalScale);
                tracker.measure(0, 0);
                bounds = new Rect();
                textPaint = tracker.getPaint();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                height = bounds.height() / metrics.scaledDensity;
                output += 0.1f;
            }
        } else {
            while (height > expectedHeight) {
                finalScale = expectedSize + output;
                tracker.setTextSize(finalScale);
                tracker.measure(0, 0);
                bounds = new Rect();
                textPaint = tracker.getPaint();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                height = bounds.height() / metrics.scaledDensity;
                output -= 0.1f;
            }
        }

        return output;
    }

    /**
     * RemoteViews calls TextView.setTextSize with sp values; with an offset of 0.2 every label
     * here becomes 13.2 sp.
     */
    public void fitSmall(RemoteViews views, Float TextSize){
        views.setFloat(R.id.txtWtiTitle, "setTextSize", 13f + TextSize);
        views.setFloat(R.id.txtBrentTitle, "setTextSize", 13f + TextSize);
        views.setFloat(R.id.txtWtiValue, "setTextSize", 13f + TextSize);
        views.setFloat(R.id.txtBrentValue, "setTextSize", 13f + TextSize);
    }

    /**
     * Time label stays 4 sp below the 14 sp prices and titles.
     */
    public void fitMedium(RemoteViews views, Float TextSize){
        views.setFloat(R.id.txtWtiTitle, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtBrentTitle, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtWtiValue, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtBrentValue, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 10f + TextSize);
    }

    /**
     * Titles 13, values 14, changes 11 and time 10 sp before the offset.
     */
    public void fitFancy(RemoteViews views, Float TextSize){
        views.setFloat(R.id.txtWtiTitle, "setTextSize", 13f + TextSize);
        views.setFloat(R.id.txtBrentTitle, "setTextSize", 13f + TextSize);
        views.setFloat(R.id.txtWtiValue, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtBrentValue, "setTextSize", 14f + TextSize);
        views.setFloat(R.id.txtWidgChangeWTI, "setTextSize", 11f + TextSize);
        views.setFloat(R.id.txtWidgChangeBrent, "setTextSize", 11f + TextSize);
        views.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 10f + TextSize);
    }

    /**
     * Largest sizes: values 25, titles 20, changes 16.5 and time 15 sp before the offset.
     */
    public void fitLarge(RemoteViews views, Float TextSize){
        views.setFloat(R.id.txtWtiTitle, "setTextSize", 20f + TextSize);
        views.setFloat(R.id.txtBrentTitle, "setTextSize", 20f + TextSize);
        views.setFloat(R.id.txtWtiValue, "setTextSize", 25f + TextSize);
        views.setFloat(R.id.txtBrentValue, "setTextSize", 25f + TextSize);
        views.setFloat(R.id.txtWidgChangeWTI, "setTextSize", 16.5f + TextSize);
        views.setFloat(R.id.txtWidgChangeBrent, "setTextSize", 16.5f + TextSize);
        views.setFloat(R.id.txtMediumLastUpdate, "setTextSize", 15f + TextSize);
    }

    /**
     * Builds fresh views for the subclass layout each time, so nothing from an earlier update
     * carries over.
     */
    private void setWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, apiResultQuote result) {

        RemoteViews views = new RemoteViews(context.getPackageName(), this.GetViewID());
        views.setViewVisibility(R.id.progressBar, View.INVISIBLE);

        String wtiPrice = "0.00";
        String brentPrice = "0.00";
        String wtiChange = "0";
        String brentChange = "0";

        try {
            apiQuote gold = null;
            apiQuote silver = null;

            // Picks quotes by exact name; with duplicates the last wins, and pl and pa are not
            // shown. A missing gold or silver quote throws below, so updateAppWidget is skipped.
            for (apiQuote item : result.getQuotes()) {
                if (item.getName().equals("gold"))
                    gold = item;
                if (item.getName().equals("silver"))
                    silver = item;
            }

            // A "$" goes before the formatted price, for example "$" + "1,950.20".
            wtiPrice = "$" + gold.getPriceFormat();
            brentPrice = "$" + silver.getPriceFormat();

            // When the shown quotes were fetched, as api.saveJsonCache stored it with their cache
            // (a cache from before that has the last update's time), stored so other code can read
            // it from the shared settings.
            LastUpdate = new Date(GetSettings(context).getLong(result.getQ() + ".time", GetSettings(context).getLong("LastUpdate", 0)));

            SharedPreferences.Editor editor = GetSettings(context).edit();
            editor.putLong("LastUpdate", LastUpdate.getTime());
            editor.apply();

            wtiChange = gold.getChangeFormat();
            brentChange = silver.getChangeFormat();

            // The click must be wired here because the views are new and would otherwise have no
            // click action.
            SetWidgetOnClick(context, views);

            // Needs LastUpdate set above, since SetWidgetData formats it.
            SetWidgetData(context, views, wtiPrice, brentPrice, wtiChange, brentChange);

            Log.d("", result.getQ());
            // Replaces the whole widget's views for this id with the ones built here.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
