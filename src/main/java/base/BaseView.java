package base;

/**
 * Marker for the views of the file chooser module. Each screen's own view interface adds the calls
 * its presenter makes.
 */
public interface BaseView {
}
