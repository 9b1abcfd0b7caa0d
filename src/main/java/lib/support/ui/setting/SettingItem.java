/*
 * Makes ListItem rows from a string resource. The resource id serves as the row id, and
 * context.getString turns it into the title text. The factories make either a switch row with an
 * initial state or a plain action row, with or without a summary.
 */
package lib.support.ui.setting;

import android.content.Context;

import lib.support.ui.list.ListItem;

/**
 * A settings row known by its title resource: a switch, or an action that opens something.
 */
public class SettingItem extends ListItem {

    /**
     * Kept so callers can pick out rows by their resource; it always equals getId().
     */
    private final int titleRes;

    private SettingItem(Context context, int titleRes, String summary, boolean checkable, boolean checked) {
        super(titleRes, context.getString(titleRes), summary, checkable, checked);
        this.titleRes = titleRes;
    }

    public static SettingItem switchItem(Context context, int titleRes, boolean checked) {
        return new SettingItem(context, titleRes, null, true, checked);
    }

    public static SettingItem actionItem(Context context, int titleRes) {
        return new SettingItem(context, titleRes, null, false, false);
    }

    /**
     * An action row with a line under its title.
     */
    public static SettingItem actionItem(Context context, int titleRes, String summary) {
        return new SettingItem(context, titleRes, summary, false, false);
    }

    public int getTitleRes() {
        return titleRes;
    }

}
