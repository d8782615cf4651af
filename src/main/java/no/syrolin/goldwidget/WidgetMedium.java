/*
 * Medium widget: gives WidgetBase the widget_medium layout for all drawing.
 */
package no.syrolin.goldwidget;

public class WidgetMedium extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_medium;
    }

}
