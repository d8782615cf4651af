/*
 * Small widget: gives WidgetBase the widget_small layout for all drawing.
 */
package no.syrolin.goldwidget;

public class WidgetSmall extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_small;
    }
}
