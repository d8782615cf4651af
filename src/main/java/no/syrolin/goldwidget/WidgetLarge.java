/*
 * Large widget: gives WidgetBase the widget_large layout for all drawing.
 */
package no.syrolin.goldwidget;

public class WidgetLarge extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_large;
    }

}
