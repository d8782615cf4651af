/*
 * Fancy medium widget: gives WidgetBase the widget_medium_fancy layout throughout.
 */
package no.syrolin.goldwidget;

public class WidgetMediumFancy extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_medium_fancy;
    }

}
