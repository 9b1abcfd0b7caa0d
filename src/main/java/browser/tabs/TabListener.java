package browser.tabs;

/**
 * Receives tab removal, activation, move and count-change events.
 */
public interface TabListener {

    void onTabRemoved(Tab item, int shift);

    void onTabCountChanged(int count);

    void onTabMoved(int moved, int start);

    void onTabActivated(Tab item, int shift);

}
