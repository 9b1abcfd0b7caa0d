/*
 * Shows the "about" settings screen: a version label, a feedback view and a list of link rows that
 * change with locale, distribution channel and two EventTracker flags. onViewCreated builds the
 * rows as AboutItem entries with fixed numeric ids and hands them to an AboutAdapter, with the
 * fragment itself as the click listener. onItemClick maps each id back to an action: usually a web
 * link through openLink, otherwise another fragment, an email chooser or a dialog. The ids added
 * in onViewCreated and the cases in onItemClick must stay in step, because an id with no case
 * falls to the default branch and does nothing.
 */
package mark.via.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andriod.weici.senior.spad.R;
import com.tuyafeng.support.dialog.DialogBuilder;
import com.tuyafeng.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import lib.support.common.fragment.TitleBarFragment;
import lib.common.ui.list.AboutAdapter;
import lib.common.ui.list.AboutItem;
import lib.support.ui.util.FragmentNavigator;
import lib.common.ui.util.Prompts;

import mark.via.Shell;
import mark.via.common.analytics.EventTracker;
import mark.via.common.util.ChannelUtils;
import mark.via.common.util.FormatUtils;
import mark.via.common.util.IntentUtils;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;

public class AboutFragment extends TitleBarFragment implements AboutAdapter.OnItemClickListener {

    private void onFeedbackClick(View view) {
        openFeedbackPage();
    }

    /**
     * Tapping the version label shows a toast with the text from KeyboardUtil.getVersionInfo(),
     * not the label's own text.
     */
    private void onVersionClick(View view) {
        Prompts.toastText(requireContext(), KeyboardUtil.getVersionInfo());
    }

    /**
     * A null or empty URL returns without doing anything, so callers can pass preference values
     * without checking them.
     */
    private void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FormatUtils.openUrl(requireContext(), url);
    }

    private void openFeedbackPage() {
        FragmentNavigator.open(this, LogFragment.class);
    }

    /**
     * Reached only through row id 7, which is added only outside the global channel; the OK button
     * is given no listener.
     */
    private void showRateDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.du)
                .setMessage(R.string.dv)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.p, container, false);
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jq);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cd).setOnClickListener(this::onFeedbackClick);

        final TextView textVersion = view.findViewById(R.id.fk);
        // The version text is fixed in code here, independent of the build.
        textVersion.setText("4.3.7");
        textVersion.setOnClickListener(this::onVersionClick);

        // The sans-serif-condensed family is applied only on API 16 and later; older devices keep
        // the layout's typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textVersion.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }

        final RecyclerView list = view.findViewById(R.id.da);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setItemAnimator(null);

        // Both flags are read once, so the row set reflects locale and channel at view creation,
        // while case 5 in onItemClick reads them again on each tap.
        final boolean chineseLocale = KeyboardUtil.isChineseLocale();
        final boolean globalChannel = ChannelUtils.isGlobalChannel();

        // Row order is insertion order. With a non-Chinese locale, the global channel and both
        // EventTracker flags off, the ids are 5, 13, 9, 4, 2, 3, 1. With a Chinese locale on
        // another channel and both flags on, they are 12, 5, 6, 13, 14, 9, 10, 7, 4, 2, 3, 1.
        final List<AboutItem> items = new ArrayList<>();
        if (EventTracker.getInstance().isShellEntryEnabled()) {
            items.add(new AboutItem(12, getString(R.string.bz)));
        }
        items.add(new AboutItem(5, getString(R.string.ga)));
        if (chineseLocale) {
            items.add(new AboutItem(6, getString(R.string.g_)));
        }
        items.add(new AboutItem(13, getString(R.string.e3)));
        // Row 14 needs both the Chinese locale and the EventTracker WeChat flag.
        if (chineseLocale && EventTracker.getInstance().isWechatEnabled()) {
            items.add(new AboutItem(14, getString(R.string.ml)));
        }
        items.add(new AboutItem(9, getString(R.string.ex)));
        if (chineseLocale) {
            items.add(new AboutItem(10, getString(R.string.ey)));
        }
        if (!globalChannel) {
            items.add(new AboutItem(7, getString(R.string.du)));
        }
        items.add(new AboutItem(4, getString(R.string.fg)));
        items.add(new AboutItem(2, getString(R.string.l0)));
        items.add(new AboutItem(3, getString(R.string.id)));
        items.add(new AboutItem(1, getString(R.string.hm)));
        AboutAdapter adapter = new AboutAdapter(items);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, AboutItem item, int position) {
        // Dispatch is on AboutItem ids, not on adapter positions, so hidden rows do not shift the
        // mapping.
        switch (item.getId()) {
            case 1: {
                FragmentNavigator.open(this, AboutDetailsFragment.class);
                return;
            }
            case 2: {
                // The terms and privacy URLs are read from AppPreferences at tap time; an empty
                // value is dropped by openLink.
                openLink(AppPreferences.getDefault().getTermsUrl());
                return;
            }
            case 3: {
                openLink(AppPreferences.getDefault().getPrivacyUrl());
                return;
            }
            case 4: {
                openLink("https://github.com/sampledev/browser");
                return;
            }
            case 5: {
                final String link;
                // The chat link is chosen on each tap: the global channel with a non-Chinese
                // locale gets the first address, and every other combination gets the second.
                if (ChannelUtils.isGlobalChannel() && !KeyboardUtil.isChineseLocale()) {
                    link = "https://t.me/sampledev_chat";
                } else {
                    link = "https://t.me/sampledev_chat_cn";
                }
                openLink(link);
                return;
            }
            case 6: {
                openLink("http://browser.example/contact/qqgroup/");
                return;
            }
            case 7: {
                showRateDialog();
                return;
            }
            case 9: {
                openLink("https://twitter.com/sampledev");
                return;
            }
            case 10: {
                openLink("https://weibo.com/u/1234567890");
                return;
            }
            case 12: {
                // Works only when the hosting activity is a Shell; otherwise the tap does nothing.
                // The toast is shown before openShellEntry is called.
                final FragmentActivity activity = getActivity();
                if (activity instanceof Shell) {
                    Prompts.toast(requireContext(), R.string.c1);
                    ((Shell) activity).openShellEntry();
                }
                return;
            }
            case 13: {
                // Wraps an email intent with the fixed address and three empty strings in a
                // chooser titled with the same string as the email row.
                startActivity(Intent.createChooser(IntentUtils.createEmailIntent("sampledev@mail.example",
                        "", "", ""), getString(R.string.e3)));
                return;
            }
            case 14: {
                openLink("http://browser.example/contact/wechat/");
                return;
            }
            // Ids that have no case here, such as 8 or 11, are ignored.
            default:
                return;
        }
    }

}
