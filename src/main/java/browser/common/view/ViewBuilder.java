/*
 * Chains settings onto one view. Size and margins go into a MarginLayoutParams held until build,
 * while id, padding and background are set on the view at once. build attaches the params and
 * returns the view, so it comes last and replaces any layout params the view had.
 */
package browser.common.view;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

/**
 * Sets up a view in a chain; its layout params are margin params that any parent converts.
 */
public class ViewBuilder<T extends View> {

    private final T view;

    /**
     * Starts at wrap-content both ways with zero margins.
     */
    private final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public ViewBuilder(T view) {
        this.view = view;
    }

    /**
     * Pixels, or a LayoutParams constant such as MATCH_PARENT.
     */
    public ViewBuilder<T> width(int width) {
        params.width = width;
        return this;
    }

    public ViewBuilder<T> height(int height) {
        params.height = height;
        return this;
    }

    /**
     * A height in the given TypedValue unit, such as 1 for dp.
     */
    public ViewBuilder<T> height(int height, int unit) {
        // 48 in unit 1 at density 2.5 gives 120 px.
        return height(toPixels(height, unit));
    }

    public ViewBuilder<T> size(int width, int height) {
        return width(width).height(height);
    }

    public ViewBuilder<T> margins(int left, int top, int right, int bottom) {
        params.setMargins(left, top, right, bottom);
        return this;
    }

    /**
     * Margins in the given TypedValue unit, such as 1 for dp.
     */
    public ViewBuilder<T> margins(int left, int top, int right, int bottom, int unit) {
        return margins(toPixels(left, unit), toPixels(top, unit), toPixels(right, unit), toPixels(bottom, unit));
    }

    public ViewBuilder<T> padding(int left, int top, int right, int bottom, int unit) {
        view.setPadding(toPixels(left, unit), toPixels(top, unit), toPixels(right, unit), toPixels(bottom, unit));
        return this;
    }

    private int toPixels(int value, int unit) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and becomes 5.
        return Math.round(TypedValue.applyDimension(unit, value, view.getResources().getDisplayMetrics()));
    }

    /**
     * Raw pixels on all four sides, unlike the overload that takes a unit.
     */
    public ViewBuilder<T> padding(int padding) {
        view.setPadding(padding, padding, padding, padding);
        return this;
    }

    public ViewBuilder<T> id(int id) {
        view.setId(id);
        return this;
    }

    public ViewBuilder<T> background(Drawable background) {
        view.setBackground(background);
        return this;
    }

    /**
     * For settings this class has no method for; runs on the view at once.
     */
    public ViewBuilder<T> apply(Consumer<T> action) {
        action.accept(view);
        return this;
    }

    public T build() {
        // Until here, width, height and margin calls have no effect on the view.
        view.setLayoutParams(params);
        return view;
    }

}
