/*
 * Holds one menu entry for MenuAdapter: a fixed id that MenuDialog reports back on click, plus an
 * icon, a title, and enabled and highlight flags. All values are set once in the constructor and
 * only read afterwards.
 */
package mark.via.ui.menu;

import android.graphics.drawable.Drawable;

public class MenuItem {
    private final int id;
    private Drawable icon;
    private String title;
    private boolean enabled;
    private boolean highlighted;

    public MenuItem(int id, Drawable icon, String title, boolean enabled, boolean highlighted) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.enabled = enabled;
        this.highlighted = highlighted;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
