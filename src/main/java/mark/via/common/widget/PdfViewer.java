/*
 * Displays a PDF as a vertical column of bitmaps inside a scroll view. loadFile renders every page
 * at screen width on the calling thread, which must be the main thread because it adds views.
 * loadUrl downloads to one cache file on the background pool, then calls loadFile through
 * View.post. getPageCount counts the image views, so it is 0 until a load succeeds.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import mark.via.common.util.ThreadUtils;
import timber.log.Timber;

/**
 * Shows the pages of a PDF one under another, drawn by Android's PdfRenderer; a network file is
 * fetched to the cache first.
 */
public class PdfViewer extends ScrollView {

    /**
     * Holds one ImageView per rendered page.
     */
    private final LinearLayout pages;

    public PdfViewer(Context context) {
        super(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public void loadFile(String path) {
        // Clears the previous document first; a failure part-way leaves the pages rendered so far.
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor file = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(file)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one page open at a time, so each page is closed before
                // the next one opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio at full screen width: a 612 × 792
                    // page on a 1080-pixel screen gives a 1080 × 1397 bitmap. max(1, …) guards
                    // against a zero width.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / Math.max(1, page.getWidth()),
                            Bitmap.Config.ARGB_8888);
                    // The renderer draws over the bitmap as it is, so without the white fill a
                    // transparent page would show through.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // A file that is no PDF, or a system without the renderer, leaves the page empty.
            Timber.e(e);
        }
    }

    public void loadUrl(String url) {
        // Every call writes the same cache file, so a second download overwrites the first.
        File cache = new File(getContext().getCacheDir(), "viewer.pdf");
        ThreadUtils.runInBackground(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(cache)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Rendering is handed back to the main thread through the view's queue; a failed
                // download logs the error and renders nothing.
                post(() -> loadFile(cache.getPath()));
            } catch (IOException e) {
                Timber.e(e);
            }
        });
    }

}
