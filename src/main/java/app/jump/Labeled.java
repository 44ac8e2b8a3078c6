/*
 * Contract for objects that expose a text label through getLabel.
 */
package app.jump;

public interface Labeled {
    String getLabel();
}
