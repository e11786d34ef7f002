/*
 * Lock kinds, PATTERN and PIN, each built with a display label.
 */
package app.lock2;

// Enum xác thực
public enum LockType {
    PATTERN("Pattern"),
    PIN("Pin");

    private String label;

    LockType(String label){
        this.label= label;

    }
}
