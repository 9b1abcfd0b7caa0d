/*
 * Collects a username and password in a dialog, requires the terms-and-privacy checkbox, and
 * passes the raw values to a LoginListener. onViewCreated pre-fills the username from stored
 * preferences and builds the agreement sentence with two clickable spans, each opening its
 * document in a WebDialog. onSubmitClick validates in a fixed order and calls the listener only
 * once everything passes, then dismisses. The host must supply the listener through
 * setLoginListener; without one, a valid submit just closes the dialog.
 */
package mark.via.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andriod.weici.senior.spad.R;

import lib.common.ui.util.ViewUtils;

import mark.via.common.BaseDialog;
import mark.via.config.AppPreferences;
import mark.via.app.AppComponents;

public class LoginDialog extends BaseDialog {

    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox agreeCheck;
    private TextView agreementText;
    private LoginListener loginListener;

    /**
     * With LinkMovementMethod, touching a link selects that link's range, so start and end differ
     * and the tap is left to the span. A tap on plain text leaves them equal and toggles the
     * checkbox, so the whole sentence acts as the box's label.
     */
    private void onAgreementClick(View view) {
        final int start = agreementText.getSelectionStart();
        if (start == agreementText.getSelectionEnd()) {
            agreeCheck.setChecked(!agreeCheck.isChecked());
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Checks run in order: agreement first, then username, then password. Only the first failing
     * part is highlighted and nothing is sent. Values are passed as typed, without trimming, so a
     * username made of spaces passes.
     */
    private void onSubmitClick(View view) {
        if (!agreeCheck.isChecked()) {
            ViewUtils.highlight(agreeCheck);
            ViewUtils.highlight(agreementText);
            return;
        }
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (username.isEmpty()) {
            ViewUtils.highlight(usernameInput);
            return;
        }
        if (password.isEmpty()) {
            ViewUtils.highlight(passwordInput);
            return;
        }
        // Without a listener the credentials are dropped, but the dialog still closes.
        if (loginListener != null) {
            loginListener.onLogin(username, password);
        }
        dismiss();
    }

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o, container, false);
    }

    private void showWebDialog(String url, String title) {
        WebDialog.newInstance(url, title).show(getChildFragmentManager(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usernameInput = view.findViewById(R.id.b8);
        passwordInput = view.findViewById(R.id.b3);
        agreeCheck = view.findViewById(R.id.aq);
        agreementText = view.findViewById(R.id.eg);
        // Pre-fills the last stored username; the password field starts empty.
        usernameInput.setText(AppComponents.getPreferences().getUsername());

        final String termsText = getString(R.string.l0);
        final String privacyText = getString(R.string.id);
        // The formatted sentence must contain both link texts, because indexOf locates each span
        // at its first occurrence. For example, a 5-character terms text found at index 20 gets
        // spans from 20 to 25.
        final String agreement = getString(R.string.ij, termsText, privacyText);
        final SpannableString spannableString = new SpannableString(agreement);
        final int termsStart = agreement.indexOf(termsText);
        final int termsEnd = termsStart + termsText.length();
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The URL is read when the span is tapped, not when it is built.
                showWebDialog(AppPreferences.getDefault().getTermsUrl(), getString(R.string.l0));
            }

        }, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int termsColor = ContextCompat.getColor(requireContext(), R.color.v);
        // Both links share this colour and an underline, applied over exactly the clickable range.
        spannableString.setSpan(new ForegroundColorSpan(termsColor), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int privacyStart = agreement.indexOf(privacyText);
        final int privacyEnd = privacyStart + privacyText.length();
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                showWebDialog(AppPreferences.getDefault().getPrivacyUrl(), getString(R.string.id));
            }

        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(termsColor), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.agreementText.setText(spannableString);
        // This movement method is what lets the ClickableSpans receive taps.
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementText.setOnClickListener(this::onAgreementClick);

        view.findViewById(R.id.ek).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.ep).setOnClickListener(this::onSubmitClick);
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface LoginListener {

        void onLogin(String username, String password);

    }

}
