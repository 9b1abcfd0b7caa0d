/*
 * One about-page row: an int id kept apart from the text shown.
 */
package lib.common.ui.list;

/**
 * A row of the about page.
 */
public class AboutItem {

    private final int id;

    private final String title;

    public AboutItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
