/*
 * Host view that receives the list of cover strings to show.
 */
package app.cover;

import java.util.List;

import app.mvp.Host;

public interface CoverListView extends Host {
    void showCovers(List<String> covers);
}
