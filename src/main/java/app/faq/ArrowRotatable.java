/*
 * Lets the adapter set the arrow of every question row it has created to one state at once.
 */
package app.faq;

public interface ArrowRotatable {
    void rotateArrow(boolean isExpanded);
}
