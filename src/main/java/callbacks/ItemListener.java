/*
 * Callback contract for reacting when pattern grid cells are added, removed or cleared, or when a
 * run starts.
 */
package callbacks;

import java.util.List;

import patternview.PatternGrid;

public interface ItemListener {

    void onAdded(List<PatternGrid.Cell> patterns);

    void onRemoved(List<PatternGrid.Cell> patterns);

    void onCleared();

    void onStarted();
}
