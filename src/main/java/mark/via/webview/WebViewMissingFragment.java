/*
 * Screen offering a way out when the system web view is unusable. newArguments packs an int code
 * that onViewCreated reads: code 1 swaps in install text and opens the app market page for the web
 * view package, and any other code, including a missing argument, keeps the layout's text and
 * opens settings. The exit button ends the activity and then the process.
 */
package mark.via.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andriod.weici.senior.spad.R;

import androidx.fragment.app.Fragment;

import mark.via.common.util.KeyboardUtil;

public class WebViewMissingFragment extends Fragment {

    private TextView messageView;
    private TextView actionView;
    private TextView exitView;

    private void exitApp() {
        getActivity().finish();
        // Ends the whole process after finishing the activity, not just this screen.
        System.exit(0);
    }

    private void openWebViewStore(View v) {
        KeyboardUtil.openAppMarket(getActivity(), "com.google.android.webview");
    }

    private void openSettings(View v) {
        KeyboardUtil.openSettings(getContext());
    }

    private void onExitClicked(View v) {
        exitApp();
    }

    public static Bundle newArguments(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    private void setupButtons(int code) {
        if (code == 1) {
            messageView.setText(R.string.webview_install_message);
            actionView.setText(R.string.webview_install);
            actionView.setOnClickListener(this::openWebViewStore);
        } else {
            actionView.setOnClickListener(this::openSettings);
        }
        exitView.setOnClickListener(this::onExitClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.message);
        actionView = view.findViewById(R.id.action);
        exitView = view.findViewById(R.id.exit);
        // Absent arguments fall back to 0, which takes the settings branch.
        int code = getArguments() == null ? 0 : getArguments().getInt("code");
        setupButtons(code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview_missing, container, false);
    }
}
