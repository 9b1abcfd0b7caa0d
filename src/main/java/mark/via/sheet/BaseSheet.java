/*
 * Wraps a subclass's content view in a FrameLayout that fills the parent, placing the content by
 * gravity and sizing it by width and height. All three can be overridden by fragment arguments
 * read in onAttach, which runs before onCreateView and onCreateAnimation use them. The BOTTOM bits
 * of gravity choose both the enter/exit animation resources and the background built by
 * SheetBackgrounds. Subclasses supply only createContentView and may read gravity, rootLayout and
 * contentView.
 */
package mark.via.sheet;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import browser.common.util.SheetBackgrounds;

import com.andriod.weici.senior.spad.R;

public abstract class BaseSheet extends Fragment {

    protected int gravity = Gravity.BOTTOM | Gravity.END;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected ViewGroup rootLayout;

    protected View contentView;

    protected abstract View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only a non-empty bundle is read, and each missing key keeps its default; a bundle
        // holding only "gravity" leaves both sizes at WRAP_CONTENT.
        Bundle args = getArguments();
        if (args != null && !args.isEmpty())
        {
            gravity = args.getInt("gravity", gravity);
            width = args.getInt("width", width);
            height = args.getInt("height", height);
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // True only when every bit of BOTTOM is set, so BOTTOM|END and BOTTOM|START both use the
        // first resource of each pair, while TOP uses the second.
        boolean fromBottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        if (enter) {
            return AnimationUtils.loadAnimation(requireContext(), fromBottom ? R.anim.g : R.anim.e);
        } else {
            return AnimationUtils.loadAnimation(requireContext(), fromBottom ? R.anim.f : R.anim.h);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // No Animator is supplied, so transitions come from onCreateAnimation alone.
        return null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootLayout = new FrameLayout(requireContext());
        contentView = createContentView(inflater, container, savedInstanceState);

        FrameLayout.LayoutParams parentParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(parentParams);
        // Gravity goes into the child's params, so it places the content inside the full-size
        // wrapper; width and height size the content only.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height, gravity);
        rootLayout.addView(contentView, params);

        ViewCompat.setBackground(contentView,
                SheetBackgrounds.create(requireContext(), (gravity & Gravity.BOTTOM) == Gravity.BOTTOM));

        return rootLayout;
    }

}
