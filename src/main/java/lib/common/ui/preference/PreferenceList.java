/*
 * Gives a fixed container view whose setting rows setItems rebuilds in full. The Builder fixes the
 * item click listener, and every rebuilt list gets that same listener.
 */
package lib.common.ui.preference;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import lib.support.ui.setting.SettingItem;
import lib.support.ui.setting.SettingListBuilder;

/**
 * A list of setting rows that is filled again whenever its items change.
 */
public class PreferenceList {

    /**
     * The container stays the same, so callers can add getView once and still swap the rows inside
     * it.
     */
    private final FrameLayout view;

    private final SettingListBuilder.OnItemClickListener listener;

    private PreferenceList(Context context, SettingListBuilder.OnItemClickListener listener) {
        view = new FrameLayout(context);
        this.listener = listener;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public View getView() {
        return view;
    }

    /**
     * Each call discards the old list view and builds a new one from items.
     */
    public void setItems(List<SettingItem> items) {
        view.removeAllViews();
        view.addView(SettingListBuilder.with(view.getContext()).items(items).onItemClick(listener).build());
    }

    public static class Builder {

        private final Context context;

        private SettingListBuilder.OnItemClickListener listener;

        /**
         * Package-private; callers go through PreferenceList.builder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setOnItemClickListener(SettingListBuilder.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener is read when build runs; a later call on the Builder does not reach an
         * already built list.
         */
        public PreferenceList build() {
            return new PreferenceList(context, listener);
        }

    }

}
