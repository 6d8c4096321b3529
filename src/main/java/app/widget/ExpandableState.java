/*
 * An empty subclass of BaseState that adds no fields or behaviour.
 */
package app.widget;

public final class ExpandableState extends BaseState {
}
