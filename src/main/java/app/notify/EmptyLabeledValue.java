/*
 * A placeholder LabeledValue that has no label and a type of -1.
 */
package app.notify;

public class EmptyLabeledValue extends LabeledValue {


    public EmptyLabeledValue() {
        super(null, -1);
    }
}
