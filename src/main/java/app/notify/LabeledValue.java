/*
 * An unchanging pair of a display label and an integer. The integer is read through getType, and
 * toString returns the bare label, which may be null.
 */
package app.notify;

public class LabeledValue {

    private String label;
    private int value;

    public LabeledValue(  String label, int value ) {
        this.label = label;
        this.value = value;
    }

    public int getType() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

}
