/*
 * Builds an intent that offers an email to address through a mail app, with subject, body and an
 * optional copy address.
 */
package mark.via.common.util;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static Intent createEmailIntent(String address, String subject, String text, String cc) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // cc must not be null; an empty one adds no copy, and EXTRA_CC takes an array even for one
        // address.
        if (!cc.isEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        return intent;
    }

}
