/*
 * An empty subclass of IntegerItem that adds no fields or behaviour.
 */
package app.widget;

public final class SavedStateHolder extends IntegerItem {
}
