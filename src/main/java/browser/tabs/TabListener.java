/*
 * Callbacks for tab removal, moves, activation and changes in tab count.
 */
package browser.tabs;

public interface TabListener {

    void onTabRemoved(Tab tab, int position);

    void onTabCountChanged(int count);

    void onTabMoved(int fromPosition, int toPosition);

    void onTabActivated(Tab tab, int position);

}
