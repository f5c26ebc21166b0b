// Stands in for the slider indicator's animation value marker (IndicatorView's animation.data.Value): the type of
// every animation value holder; it has no members.
package values;

public interface ValueSource {
}
