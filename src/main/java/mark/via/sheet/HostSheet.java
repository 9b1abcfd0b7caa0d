/*
 * Shows a download list in a sheet: the content is a full-size FrameLayout with a fixed id, and
 * once the view exists a child fragment transaction places a DownloadListFragment into it.
 */
package mark.via.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import browser.common.view.ViewBuilder;

import mark.via.download.DownloadListFragment;

public class HostSheet extends BaseSheet {

    /**
     * Static, so every instance and every recreated view gets the same id, which the child
     * fragment manager uses to find the container for its fragment.
     */
    private static final int containerId = ViewCompat.generateViewId();

    private FrameLayout container;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new ViewBuilder<>(new FrameLayout(requireContext()))
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .id(containerId)
                .build();
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clickable, so taps on empty space inside the sheet are consumed by the container.
        container.setClickable(true);
        container.setFocusable(false);

        getChildFragmentManager().beginTransaction().replace(
                containerId,
                DownloadListFragment.class,
                DownloadListFragment.newArgs(false),
                null).commit();
    }

}
