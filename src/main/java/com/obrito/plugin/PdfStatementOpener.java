/*
 * Saves downloaded statement bytes as a PDF in app-private storage and opens PDFs in an external
 * viewer. savePdfAndGetUri checks the bytes for a PDF header, writes them to one fixed file that
 * each save overwrites, and returns a FileProvider content Uri. openPdf launches a view intent on
 * such a Uri from the current activity. openPdfFromUrl probes a URL's content type on a background
 * thread, then returns to the UI thread to open it either as a PDF or through the general URL
 * opener. Failures are logged and become a null return or a localized error dialog instead of
 * propagating.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.obrito.plugin.utility.SypiLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PdfStatementOpener {

    public final PlugInManager host;

    public PdfStatementOpener(PlugInManager host) {
        this.host = host;
    }

    public Uri savePdfAndGetUri(byte[] data) {
        try {
            // A non-PDF payload is reported to listeners as a PDF_ERROR event instead of being
            // written, and the caller still receives null.
            if (!isPdf(data)) {
                host.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_ERROR);
                return null;
            }

            final Context context = host.getAppContext();
            // The fixed name keeps only the latest statement; the false append flag below
            // truncates any earlier content.
            final File statementFile = new File(context.getFilesDir(), "statement.pdf");
            statementFile.createNewFile();
            try (final FileOutputStream fos = new FileOutputStream(statementFile, false)) {
                fos.write(data);
                fos.flush();
            }
            return getFileUri(context, statementFile);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }
        return null;
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared for this app for the Uri to be built.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".syf.provider", file);
    }

    public void open(Uri uri) {
        openPdf(host, uri);
    }
    
    public static void openPdf(PlugInManager host, Uri pdfUri) {
        try {
            final Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            // The grant flags let the external viewer access the content Uri, and NO_HISTORY keeps
            // the viewer out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            PlugInManager.getCurrentActivity().startActivity(intent);
            host.getActiveView().hideLoading();
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
            // The dialog's body comes first and its title second, both read from profile text
            // refs.
            ErrorDialogs.showTitledDialog(host.getProfileFlow().getRef("activity", "pdfStatement", "pdfErrorBody").getValue(),
                    host.getProfileFlow().getRef("activity", "pdfStatement", "pdfErrorTitle").getValue());
        }
    }

    public static void openPdfFromUrl(PlugInManager host, String url) {
        host.getActiveView().showLoading();
        // Probing the content type does network I/O, so it runs off the UI thread; the result
        // comes back through postToUiThread before any view is touched or an activity is started.
        host.runInBackground(() -> {
            final boolean isPdf = isPdfUrl(url);
            host.postToUiThread(() -> {
                if (isPdf) {
                    openPdf(host, Uri.parse(url));
                } else {
                    AppUtils.openUrl(url);
                }
                // Loading is hidden on both branches; on success openPdf has already hidden it
                // once.
                host.getActiveView().hideLoading();
            });
        });
    }

    public static boolean isPdfUrl(String url) {
        try {
            // Only an exact "application/pdf" match counts. A null type, or one with parameters
            // such as a charset, falls through to AppUtils.openUrl.
            final URLConnection connection = URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
            try {
                return "application/pdf".equals(connection.getContentType());
            } finally {
                // Disconnecting in finally releases the connection whether or not reading the type
                // throws.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        } catch (IOException e) {
            // A malformed URL or a network error is logged and counts as not-PDF, so the URL goes
            // to AppUtils.openUrl.
            SypiLog.logStackTrace(e);
        }
        return false;
    }

    public boolean isPdf(final byte[] data) {

        try(final ByteArrayInputStream inputStream = new ByteArrayInputStream(data)) {
            int readLength = 5;
            inputStream.mark(readLength);
            byte[] buffer = new byte[readLength];
            int offset = 0, numRead = 0;
            // Reads up to five bytes and loops because read may return fewer than requested; -1
            // ends the loop early. For example, a 3-byte array gives offset 3, a 3-character
            // string, and false.
            while (offset < buffer.length && (numRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            inputStream.reset();
            // Only the bytes actually read become the string, so the result is true only when the
            // first five bytes are exactly the header.
            return new String(buffer, 0, offset).startsWith("%PDF-");
        } catch (IOException e) {
            return false;
        }
    }
}
