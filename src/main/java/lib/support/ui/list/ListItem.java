/*
 * Holds one row's data for ListItemAdapter. The id and the checkable flag are fixed at
 * construction, while the title, summary, checked state and enabled flag can be changed later. The
 * public constructors choose checkable by their signature: those without a boolean make a plain
 * row, and those with one make a switch row whose initial state is that boolean.
 */
package lib.support.ui.list;

/**
 * A row of a settings list: a title, an optional summary and, for a switch row, its state.
 */
public class ListItem {

    /**
     * Fixed for the row's life and used by ListItemAdapter as the row id; when two rows share an
     * id, lookups by id find the first of them.
     */
    private final int id;

    private String title;

    private String summary;

    /**
     * Set only by the constructor that was called; needsNotice and the adapter's switch visibility
     * both read it.
     */
    private final boolean checkable;

    private boolean checked;

    /**
     * Rows start enabled; when this is false the adapter disables the row view, its title and its
     * switch.
     */
    private boolean enabled = true;

    public ListItem(int id, String title) {
        this(id, title, null, false, false);
    }

    public ListItem(int id, String title, String summary) {
        this(id, title, summary, false, false);
    }

    public ListItem(int id, String title, boolean checked) {
        this(id, title, null, true, checked);
    }

    public ListItem(int id, String title, String summary, boolean checked) {
        this(id, title, summary, true, checked);
    }

    /**
     * All constructors end here, and subclasses such as SettingItem call it to pass checkable
     * directly.
     */
    protected ListItem(int id, String title, String summary, boolean checkable, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.checkable = checkable;
        this.checked = checked;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSummary() { return summary; }

    public void setSummary(String summary) { this.summary = summary; }

    public boolean isCheckable() { return checkable; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * A switch row that was just turned on tells the user what that means.
     */
    public boolean needsNotice() { return checkable && checked; }

}
