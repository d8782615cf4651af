/*
 * Empty type among the api result classes, with no members.
 */
package no.syrolin.goldwidget;

public class apiResultCurrencyPrevClose {
}
