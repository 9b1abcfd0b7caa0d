/*
 * An ActivityResultContract for the system's create-document picker. The input is the suggested
 * file name, the MIME type is fixed per instance, and the output is the Uri the picker returns.
 */
package app.support.core.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Asks the user where to create a file of one type, suggesting a name; the result is its Uri, or
 * null when none was chosen.
 */
public class CreateFileContract extends ActivityResultContract<String, Uri> {

    private final String mimeType;

    public CreateFileContract(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Intent createIntent(Context context, String name) {
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_TITLE, name);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // A cancel comes back as a result other than RESULT_OK or as no intent; both give null.
        return intent == null || resultCode != android.app.Activity.RESULT_OK ? null : intent.getData();
    }

}
