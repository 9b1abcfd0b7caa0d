/*
 * Builds the bar in code as a horizontal row: a square navigation icon, a title that takes the
 * spare width, a hidden custom container sharing that width, and a row of action views. Each
 * action view carries its Action as its tag. findAction, setActionVisible and setGroupVisible find
 * actions by scanning those tags. setCustomView hides the title for good.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andriod.weici.senior.spad.R;

/**
 * A screen's bar: navigation button, title (or a custom view in its place) and actions. Actions
 * have an id and a group, by which they are shown and hidden; one without an icon shows its title.
 */
public class TitleBar extends LinearLayout {

    private final ImageView navigation;

    private final TextView title;

    private final FrameLayout custom;

    private final LinearLayout actions;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.bar));
        // One size serves as the bar's minimum height, the navigation square, the height of the
        // custom and action areas, and each action's minimum width.
        int size = context.getResources().getDimensionPixelSize(R.dimen.a);
        navigation = new ImageView(context);
        navigation.setScaleType(ImageView.ScaleType.CENTER);
        addView(navigation, new LayoutParams(size, size));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        // Width 0 with weight 1 lets the title fill whatever width the navigation icon and the
        // actions leave.
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        custom = new FrameLayout(context);
        custom.setVisibility(GONE);
        // Same weight as the title; setCustomView shows this and hides the title, so whichever is
        // visible takes the middle width.
        addView(custom, new LayoutParams(0, size, 1));
        actions = new LinearLayout(context);
        addView(actions, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        setMinimumHeight(size);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setNavigationIcon(int icon, int description) {
        navigation.setImageResource(icon);
        // description is a string resource id, resolved here into the content description.
        navigation.setContentDescription(getContext().getString(description));
    }

    public void setNavigation(int icon, int description, View.OnClickListener listener) {
        setNavigationIcon(icon, description);
        navigation.setOnClickListener(listener);
    }

    public void setCustomView(View view) {
        // Nothing shows the title again; a second call only swaps the custom view.
        title.setVisibility(GONE);
        custom.removeAllViews();
        custom.addView(view);
        custom.setVisibility(VISIBLE);
    }

    public void addAction(Action action, View.OnClickListener listener) {
        View view;
        // An icon takes precedence over the title, which then serves only as the content
        // description.
        if (action.icon != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(action.icon);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setContentDescription(action.title);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.title);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.a);
        view.setMinimumWidth(size);
        // For example, a size of 48 px gives a minimum width of 48 px and 12 px of padding on each
        // side.
        view.setPadding(size / 4, 0, size / 4, 0);
        // findAction and setGroupVisible cast every child's tag to Action, so every view in
        // actions must carry one, as views added here do.
        view.setTag(action);
        // Only the starting visibility comes from action.visible; setActionVisible later changes
        // the view, not this field.
        view.setVisibility(action.visible ? VISIBLE : GONE);
        view.setOnClickListener(listener);
        actions.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The view of the action with this id, or null.
     */
    public View findAction(int id) {
        for (int i = 0; i < actions.getChildCount(); i++) {
            // The first match wins when two actions share an id.
            if (((Action) actions.getChildAt(i).getTag()).id == id) {
                return actions.getChildAt(i);
            }
        }
        return null;
    }

    public void setActionVisible(int id, boolean visible) {
        View view = findAction(id);
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setGroupVisible(int group, boolean visible) {
        for (int i = 0; i < actions.getChildCount(); i++) {
            // Every action in the group changes; for example, all actions made by Action.create
            // share group 0.
            if (((Action) actions.getChildAt(i).getTag()).group == group) {
                actions.getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    public static class Action {

        final int id;

        final int group;

        final Drawable icon;

        final String title;

        /**
         * Read only when the action is added to a bar.
         */
        boolean visible = true;

        public Action(int id, int group, Drawable icon, String title) {
            this.id = id;
            this.group = group;
            this.icon = icon;
            this.title = title;
        }

        /**
         * An action that starts hidden unless visible.
         */
        public Action(int id, int group, Drawable icon, String title, boolean visible) {
            this(id, group, icon, title);
            this.visible = visible;
        }

        public static Action create(Context context, int icon, int title) {
            // Gets a freshly generated view id and group 0; icon and title are resource ids
            // resolved here.
            return new Action(View.generateViewId(), 0, ContextCompat.getDrawable(context, icon), context.getString(title));
        }

    }

}
