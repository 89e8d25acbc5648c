/*
 * Tests BrowserView through BrowserHostActivity and the Robolectric shadow of its WebView: loading
 * and going back, SSL errors, downloads, the page's IPC channel, new windows, reloading after
 * reconnecting, full-screen video, activity results and the host's lifecycle. Each test first
 * calls open for a fresh host. It then calls the WebView's clients directly, as the engine would.
 * It checks the effects through the last evaluated JavaScript, visibility, started intents, toasts
 * and the host's recorded fields.
 */
package cz.dorvezo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.AppTest;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.network.Network;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class BrowserTest extends AppTest {
    private ActivityController<BrowserHostActivity> mController;
    private BrowserHostActivity mHost;
    private ShadowWebView mWeb;

    /**
     * Runs the host through create, start and resume, so the BrowserView already exists and
     * follows the host's lifecycle; every test calls this before using mHost or mWeb.
     */
    private void open() {
        mController = Robolectric.buildActivity(BrowserHostActivity.class).setup();
        mHost = mController.get();
        mWeb = shadowOf(mHost.mBrowserView.mWebView);
    }

    @Test
    public void loadsAPageAndGoesBack() {
        open();
        WebViewClient client = mWeb.getWebViewClient();
        // The WebView stays hidden while a page loads and is shown once it finishes, after script
        // mentioning scanQrCode has been injected.
        client.onPageStarted(mHost.mBrowserView.mWebView, "http://localhost/", null);
        assertEquals(View.GONE, mHost.mBrowserView.mWebView.getVisibility());
        client.onPageFinished(mHost.mBrowserView.mWebView, "http://localhost/");
        assertEquals(View.VISIBLE, mHost.mBrowserView.mWebView.getVisibility());
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("scanQrCode"));
        // Back steps through the page history while the WebView can go back; once it cannot,
        // handleBackPressed returns false so the host would close.
        mWeb.setCanGoBack(true);
        assertTrue(mHost.mBrowserView.handleBackPressed());
        assertEquals(1, mWeb.getGoBackInvocations());
        mWeb.setCanGoBack(false);
        assertFalse(mHost.mBrowserView.handleBackPressed());
    }

    @Test
    public void asksWhatToDoOnAnSslError() throws InterruptedException {
        open();
        // Index 0 records proceed and index 1 cancel, so each dialog button is checked on its own.
        boolean[] proceeded = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                proceeded[1] = true;
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://bad.test/");
        mWeb.getWebViewClient().onReceivedSslError(null, handler, error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor idles the main looper until the flag is set, so the check holds whether the
        // handler is called at once or from posted work.
        waitFor(() -> proceeded[0]);
        mWeb.getWebViewClient().onReceivedSslError(null, handler, error);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> proceeded[1]);

        // The reset clears earlier dialogs so the null check only sees new ones; with the
        // container available the same error raises no dialog.
        ShadowDialog.reset();
        mHost.mContainerAvailable = true;
        mWeb.getWebViewClient().onReceivedSslError(null, handler, error);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadsIntoDownloads() throws Exception {
        // The server serves files from the temporary folder root, so this is what file.bin
        // resolves to.
        Files.write(new File(folder.getRoot(), "file.bin").toPath(), new byte[]{1, 2, 3});
        open();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A Content-Disposition filename wins over the URL's last segment: the bytes of file.bin
        // are saved as report.pdf.
        mWeb.getDownloadListener().onDownloadStart(server.url() + "file.bin", "", "attachment; filename=\"report.pdf\"", "application/pdf", 3);
        assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());
        waitFor(() -> new File(downloads, "report.pdf").length() == 3);
        // With no disposition the saved file keeps the name from the URL.
        mWeb.getDownloadListener().onDownloadStart(server.url() + "file.bin", "", "", "application/octet-stream", 3);
        waitFor(() -> new File(downloads, "file.bin").length() == 3);
        // A file the server doesn't have ends in an error toast rather than a file.
        mWeb.getDownloadListener().onDownloadStart(server.url() + "missing.bin", "", "", "application/octet-stream", 3);
        waitFor(() -> "The file could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answersThePageOnItsIpcChannel() throws Exception {
        // Provisions with allowIPCInCustomTab set to 1 and one quick-dial record; waiting for the
        // flag makes sure it is set before the view is opened.
        serve("ipc", "", "<allowIPCInCustomTab>1</allowIPCInCustomTab><quickDial><record number=\"+111\" name=\"Alice\"/></quickDial>", false);
        cz.dorvezo.cloudsoftphone.content.CloudphoneContext.instance().processUrl(server.url() + "ipc.xml", false);
        waitFor(() -> GuiContext.instance().allowIPCInCustomTab.get());
        open();
        mHost.mBrowserView.loadUrl("http://localhost/");
        // Starting the page injects the window.IPC bridge script.
        mWeb.getWebViewClient().onPageStarted(mHost.mBrowserView.mWebView, "http://localhost/", null);
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("window.IPC = window.IPC ||"));
        // A HELLO message is answered through evaluated script with status ready.
        mHost.mBrowserView.onMessage("{\"type\": \"HELLO\", \"id\": 1}");
        waitFor(() -> mWeb.getLastEvaluatedJavascript().contains("\"status\":\"ready\""));
        mHost.mBrowserView.onMessage("{\"type\": \"REQUEST CONTACT\", \"id\": 2, \"numbers\": [\"+111\", \"+222\"]}");
        waitFor(() -> mWeb.getLastEvaluatedJavascript().contains("contacts"));
        // A number found in quick dial is answered with the record's name; an unknown number gets
        // Unknown as its name.
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("[{\"name\":\"Alice\",\"number\":\"+111\"},{\"name\":\"Unknown\",\"number\":\"+222\"}]"));
        // After the WebView loads another host, a further request gets no reply; idling the looper
        // first flushes any reply that was posted.
        mHost.mBrowserView.mWebView.loadUrl("https://other.test/");
        mHost.mBrowserView.onMessage("{\"type\": \"REQUEST CONTACT\", \"id\": 3, \"numbers\": [\"+111\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mWeb.getLastEvaluatedJavascript().contains("\"id\":3"));
    }

    @Test
    public void opensNewWindowsInTheExternalBrowser() {
        open();
        mWeb.setHitTestResult(ShadowWebView.createHitTestResult(0, "https://example.org/touched"));
        android.webkit.WebView.WebViewTransport transport = mHost.mBrowserView.mWebView.new WebViewTransport();
        // The transport message gets a new WebView from the view; that WebView's client sends the
        // first URL it is asked to load to an external ACTION_VIEW intent instead of loading it.
        mWeb.getWebChromeClient().onCreateWindow(mHost.mBrowserView.mWebView, false, false, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), "https://example.org/new");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/new", intent.getDataString());
    }

    @Test
    public void reloadsWhenBackOnline() throws InterruptedException {
        open();
        mHost.mBrowserView.loadUrl("data:text/html;charset=utf-8,offline");
        // Losing and regaining the network makes the view ask the listener to load the base URL
        // once.
        Application.listeners.onNetworkChange(Network.None);
        Application.listeners.onNetworkChange(Network.Connected);
        assertEquals(1, mHost.mBaseUrlLoads);
        Application.listeners.onNetworkChange(Network.None);
        // While offline, a tap (down, a wait of the tap timeout, then up) on the WebView also asks
        // for the base URL, so the count reaches 2.
        mHost.mBrowserView.mWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(ViewConfiguration.getTapTimeout());
        mHost.mBrowserView.mWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(2, mHost.mBaseUrlLoads);
    }

    @Test
    public void showsVideoFullScreen() {
        open();
        View video = new View(mHost);
        // Showing a custom view attaches it to the view hierarchy and runs script calling play();
        // hiding it detaches it again.
        mWeb.getWebChromeClient().onShowCustomView(video, null);
        assertNotNull(video.getParent());
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("play()"));
        mWeb.getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
    }

    @Test
    public void passesResultsToThePage() {
        open();
        // A result carrying a qrcode string list makes the view load the first entry.
        Intent scanned = new Intent().putStringArrayListExtra("qrcode", new ArrayList<>(Arrays.asList("https://example.org/qr")));
        mHost.mBrowserView.onActivityResult(1, Activity.RESULT_OK, scanned);
        assertEquals("https://example.org/qr", mWeb.getLastLoadedUrl());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The chooser's intent goes out through the listener's onStartActivity, where the host
        // keeps it in mStarted; the result fed back for it reaches the page's callback as the
        // chosen URI.
        mWeb.getWebChromeClient().onShowFileChooser(null, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        assertEquals(Intent.ACTION_GET_CONTENT, mHost.mStarted.getAction());
        shadowOf(mHost).receiveResult(mHost.mStarted, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://file/1")));
        assertEquals(Uri.parse("content://file/1"), chosen[0][0]);
    }

    @Test
    public void followsTheHostsLifecycle() {
        open();
        // Pausing the host runs script calling pause() in the page.
        mController.pause();
        assertTrue(mWeb.getLastEvaluatedJavascript().contains("pause()"));
        mController.stop().destroy();
        assertEquals(Lifecycle.State.DESTROYED, mHost.getLifecycle().getCurrentState());
        // Once the host is destroyed, network changes no longer reach the listener, so the count
        // stays 0.
        mHost.mBrowserView.loadUrl("data:text/html;charset=utf-8,offline");
        Application.listeners.onNetworkChange(Network.None);
        Application.listeners.onNetworkChange(Network.Connected);
        assertEquals(0, mHost.mBaseUrlLoads);
    }
}
