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

import lib.common.ui.fragment.BaseTitleFragment;
import lib.common.ui.list.AboutAdapter;
import lib.common.ui.list.AboutItem;
import lib.common.ui.util.FragmentLauncher;
import lib.common.ui.util.Prompts;

import mark.via.Shell;
import mark.via.common.analytics.EventTracker;
import mark.via.common.util.ChannelUtils;
import mark.via.common.util.FormatUtils;
import mark.via.common.util.IntentUtils;
import mark.via.common.util.KeyboardUtil;
import mark.via.common.util.TitleBarUtils;
import mark.via.config.AppPreferences;

public class AboutFragment extends BaseTitleFragment implements AboutAdapter.OnItemClickListener {

    private void onFeedbackClick(View view) {
        openFeedbackPage();
    }

    private void onVersionClick(View view) {
        Prompts.toastText(a(), KeyboardUtil.getVersionInfo());
    }

    private void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FormatUtils.openUrl(a(), url);
    }

    private void openFeedbackPage() {
        FragmentLauncher.launch(this, LogFragment.class);
    }

    private void showRateDialog() {
        DialogBuilder.with(a())
                .setTitle(R.string.du)
                .setMessage(R.string.dv)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.p, container, false);
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, R.string.jq);
    }

    @Override
    public void J1(View view, Bundle savedInstanceState) {
        super.J1(view, savedInstanceState);

        view.findViewById(R.id.cd).setOnClickListener(this::onFeedbackClick);

        final TextView textVersion = view.findViewById(R.id.fk);
        textVersion.setText("4.3.7");
        textVersion.setOnClickListener(this::onVersionClick);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textVersion.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }

        final RecyclerView list = view.findViewById(R.id.da);
        list.setLayoutManager(new LinearLayoutManager(a()));
        list.setItemAnimator(null);

        final boolean v2 = KeyboardUtil.isChineseLocale();
        final boolean gp = ChannelUtils.isGlobalChannel();

        final List<AboutItem> items = new ArrayList<>();
        if (EventTracker.getInstance().isShellEntryEnabled()) {
            items.add(new AboutItem(12, M0(R.string.bz)));
        }
        items.add(new AboutItem(5, M0(R.string.ga)));
        if (v2) {
            items.add(new AboutItem(6, M0(R.string.g_)));
        }
        items.add(new AboutItem(13, M0(R.string.e3)));
        if (v2 && EventTracker.getInstance().isWechatEnabled()) {
            items.add(new AboutItem(14, M0(R.string.ml)));
        }
        items.add(new AboutItem(9, M0(R.string.ex)));
        if (v2) {
            items.add(new AboutItem(10, M0(R.string.ey)));
        }
        if (!gp) {
            items.add(new AboutItem(7, M0(R.string.du)));
        }
        items.add(new AboutItem(4, M0(R.string.fg)));
        items.add(new AboutItem(2, M0(R.string.l0)));
        items.add(new AboutItem(3, M0(R.string.id)));
        items.add(new AboutItem(1, M0(R.string.hm)));
        AboutAdapter adapter = new AboutAdapter(items);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, AboutItem item, int position) {
        switch (item.getId()) {
            case 1: {
                FragmentLauncher.launch(this, AboutDetailsFragment.class);
                return;
            }
            case 2: {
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
                final FragmentActivity activity = g0();
                if (activity instanceof Shell) {
                    Prompts.toast(a(), R.string.c1);
                    ((Shell) activity).openShellEntry();
                }
                return;
            }
            case 13: {
                B2(Intent.createChooser(IntentUtils.createEmailIntent("sampledev@mail.example",
                        "", "", ""), M0(R.string.e3)));
                return;
            }
            case 14: {
                openLink("http://browser.example/contact/wechat/");
                return;
            }
            default:
                return;
        }
    }

}
