/*
 * Hosts a web page inside a layout with a progress view that replaces the page from page start
 * until page finish. The constructor configures the web view, its clients, touch and download
 * handling, and, when the IPC setting is on, a JavaScript bridge whose messages are answered only
 * while the current page shares the origin last passed to loadUrl. Network-change callbacks and a
 * long touch while offline ask the listener to reload the base URL. Popup windows either open
 * externally or in a child dialog, and the back key closes that dialog before stepping back in
 * history. setLifecycleOwner must be called for full-screen video, the QR script interface and
 * unregistering on destroy.
 */
package cz.dorvezo.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;
import cz.dorvezo.broswer.IPCMessageCommunicator;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.qrcode.QRCodeUtils;
import cz.dorvezo.qrcode.QrScannerInterface;
import cz.dorvezo.util.ChromeClientHandler;
import cz.dorvezo.util.Conversions;
import cz.dorvezo.util.DOMPlayer;
import cz.dorvezo.util.FullScreenFragment;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;
import cz.dorvezo.util.WebFileDownloader;
import cz.dorvezo.widget.WebView;

import java.io.IOException;
import java.util.List;

/**
 * Registers itself with Application.listeners for network changes and acts as the SSL and
 * page-change handler of its own BrowserClient.
 */
public class BrowserView extends LinearLayout implements Listeners.OnNetworkChangeDetected, BrowserClient.SSLErrorHandler, BrowserClient.OnPageChangeListener, LifecycleEventObserver {
    private static final Log LOG = new Log(BrowserView.class);


    protected WebView mWebView;
    /**
     * Set by onNetworkChangeDetected; while true, a long touch on the page asks the listener to
     * reload the base URL.
     */
    boolean mNoInternetConnection = false;
    private View mProgressView;
    private AlertDialog mDialog;
    private BrowserClient mBrowserClient;
    private Dialog mChildView;
    /**
     * True while a popup window is open in the child dialog; handleBackPressed checks it first.
     */
    private boolean mIsChildShown;
    private WebView mNewWebView;
    private Listener mListener;
    private ChromeClientHandler mChromeClientHandler;
    /**
     * The previous network, read before it is replaced, so a change from no network back to a
     * connection can be detected; it is null until the first callback.
     */
    private Network mLastNetwork;
    /**
     * Time of the last ACTION_DOWN on the web view, used to measure how long the touch was held.
     */
    private long mTimeTouched;
    private LifecycleOwner mLifecycleOwner;
    private FullScreenFragment.FullScreenInterface mFullScreenInterface;
    private IPCMessageCommunicator mIpcMessageCommunicator;
    private DOMPlayer mWebPlayer;
    /**
     * Origin of the url last passed to loadUrl; onMessage ignores messages from pages of any other
     * origin.
     */
    private String mTrustedOrigin;

    public BrowserView(Context context) {
        this(context, null);
    }


    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.browser_view, this);
        Application.listeners.register(this);

        mWebView = findViewById(R.id.webView);

        mProgressView = findViewById(R.id.progress_view);

        mBrowserClient = new BrowserClient(context);
        mBrowserClient.setSslErrorHandler(this);
        mBrowserClient.setOnPageChangeListener(this);

        mWebView.setWebViewClient(mBrowserClient);
        // The user agent is overridden only when preferences exist and the stored value is
        // non-empty; otherwise the web view keeps its default.
        if (Instance.preferences != null) {
            String userAgent = GuiContext.instance().webUserAgent.get();
            if (!TextUtils.isEmpty(userAgent)) {
                mWebView.getSettings().setUserAgentString(userAgent);
            }
        }
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The callback is created with true, so popup windows requested by the page go to an
        // external browser rather than the child dialog.
        mChromeClientHandler = new ChromeClientHandler(new ClientHandlerCallback(true));
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setWebChromeClient(mChromeClientHandler.getWebChromeClient());

        mWebPlayer = new DOMPlayer(mWebView);

        // A touch held at least the tap timeout while offline triggers a reload of the base URL.
        // The listener returns false so the web view still handles every touch normally.
        mWebView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mTimeTouched = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - mTimeTouched >= ViewConfiguration.getTapTimeout()) {
                    if (mNoInternetConnection && mListener != null) {
                        mListener.onLoadBaseURL();
                    }
                }
            }

            return false;
        });

        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Below Android Q the write-storage permission is requested first and the download
            // starts only when it is granted; a denial drops the download without a message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Permission.fromStrings(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((perm, result) -> {
                    if (result.isGranted()) {
                        downloadWebFile(url, contentDisposition, mimetype);
                    }
                });
            } else {
                downloadWebFile(url, contentDisposition, mimetype);
            }
        });

        // The bridge object is this view itself, so onMessage is reachable from page JavaScript
        // only when the IPC setting is on at construction time.
        if (GuiContext.instance().allowIPCInCustomTab.get()) {
            mIpcMessageCommunicator = new IPCMessageCommunicator(mWebView, "IPC");
            mWebView.addJavascriptInterface(this, "AndroidInterface");
        }
    }

    @JavascriptInterface
    public void onMessage(String message) {
        // The work is posted to AndroidUtil.handler rather than run on the calling JavaScript
        // bridge thread. The setting and the page origin are checked again there, so a page that
        // navigated to another origin gets no answer.
        AndroidUtil.handler.post(() -> {
            if (!GuiContext.instance().allowIPCInCustomTab.get() || !origin(mWebView.getUrl()).equals(mTrustedOrigin)) {
                return;
            }

            Json.Dict value = Json.parse(message).asDict();
            String type = value.get("type").asString();
            // Message types are compared case-insensitively; types other than these two are
            // ignored.
            if ("HELLO".equalsIgnoreCase(type)) {
                mIpcMessageCommunicator.sendHelloResponse(value);
            } else if ("REQUEST CONTACT".equalsIgnoreCase(type)) {
                Json.Array numbers = value.get("numbers").asArray();
                Json.Array out = new Json.Array();
                for (Json object : numbers) {
                    // Each number is matched against contacts; the reply uses the party's display
                    // name only when a contact or quick-dial record was found, and otherwise
                    // "Unknown".
                    StreamParty party = new StreamParty(object.asString());
                    party.match(null);
                    Json.Dict contact = new Json.Dict();
                    contact.put("name", (party.contactId != null || party.quickDialRecordId != null) ? party.displayName : "Unknown");
                    contact.put("number", object.asString());
                    out.add(contact);
                }
                // The reply carries the original message along with the "contacts" array, which
                // holds one entry per requested number in the same order.
                mIpcMessageCommunicator.sendMessage(value, "contacts", out);
            }
        });
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        // Observing the lifecycle lets ON_PAUSE pause playback and ON_DESTROY unregister the
        // network listener; without this call neither happens.
        mLifecycleOwner.getLifecycle().addObserver(this);

        mWebView.addJavascriptInterface((QrScannerInterface) () -> lifecycleOwner, "softphoneJsInterface");
    }

    @Override
    public void onNetworkChangeDetected(Network network) {
        // The current url is checked before mLastNetwork is updated, so the reload fires only when
        // a data page is shown and the previous state was no network.
        if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().contains("data:text/html;") && mLastNetwork == Network.None) {
            if (mListener != null) {
                mListener.onLoadBaseURL();
            }
        }
        mNoInternetConnection = network == Network.None;
        mLastNetwork = network;
    }

    @Override
    public void onPageStarted() {
        if (GuiContext.instance().allowIPCInCustomTab.get()) {
            String js = null;
            try {
                // The asset is read as text and both format placeholders are filled with the
                // bridge name; a read failure is logged and no script is injected.
                js = String.format(Conversions.toString(getContext().getAssets().open("communicator.js")), "IPC", "IPC");
            } catch (IOException e) {
                LOG.fail("Failed to read communicator JavaScript: %s", e);
            }

            if (js != null) {
                mWebView.evaluateJavascript("javascript:" + js, null);
            }
        }
        // The page is hidden behind the progress view until onPageFinished makes it visible again.
        updateViewVisibility(false);
    }

    @Override
    public void onPageFinished() {
        // The QR script is injected on every finished page, whatever the IPC setting.
        QRCodeUtils.injectSoftphoneScript(mWebView);
        updateViewVisibility(true);
    }

    @Override
    public boolean onSslErrorReceived(final SslErrorHandler handler, SslError error) {
        // When the listener reports an available container, no dialog is shown and false is
        // returned.
        if (mListener != null && mListener.isContainerAvailable()) {
            return false;
        }

        // Any earlier certificate dialog is dismissed so only one is on screen at a time.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setNegativeButton(R.string.certificate_invalid_abort, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            handler.cancel();
        });
        builder.setPositiveButton(R.string.certificate_invalid_trust, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            handler.proceed();
        });
        builder.setTitle(R.string.certificate_invalid_title);
        builder.setMessage(AndroidUtil.getString(R.string.certificate_invalid, error.getUrl()));
        mDialog = builder.create();
        ViewUtil.setDialogShowListener(mDialog);
        mDialog.show();
        // True means the error handler now belongs to the dialog, whose buttons call cancel or
        // proceed on it.
        return true;
    }

    /**
     * Expects a child window to exist; handleBackPressed calls it only while mIsChildShown is
     * true.
     */
    private void closeChild() {
        mIsChildShown = false;
        mNewWebView.setVisibility(View.GONE);
        mChildView.dismiss();
    }

    /**
     * Exactly one of the web view and the progress view is visible at a time.
     */
    private void updateViewVisibility(boolean isVisible) {
        mWebView.setVisibility(isVisible ? VISIBLE : GONE);
        mProgressView.setVisibility(isVisible ? GONE : VISIBLE);
    }

    public void setUrlLoadingCallback(BrowserClient.UrlLoadingCallback urlLoadingCallback) {
        mBrowserClient.setUrlLoadingCallback(urlLoadingCallback);
    }

    /**
     * Returns true when the back press was consumed, first by closing a child window, then by
     * stepping back in the page history; false lets the caller handle it.
     */
    public boolean handleBackPressed() {
        if (isChildShown()) {
            closeChild();
            return true;
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result carrying a "qrcode" list hands its first entry to the web view.
        // Every result is then also passed to the chrome client handler, so file chooser results
        // still reach it.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                List<String> qrCode = data.getStringArrayListExtra("qrcode");
                if (qrCode != null) {
                    QRCodeUtils.handleUrl(mWebView, qrCode.get(0));
                }
            }
        }

        if (mChromeClientHandler != null) {
            mChromeClientHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The trusted origin is updated before loading, so IPC replies follow the newly
            // requested site.
            mTrustedOrigin = origin(url);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Scheme and authority of the url; IPC answers only pages from the origin that the host loaded
     */
    private static String origin(String url) {
        Uri uri = Uri.parse(String.valueOf(url));
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * Removes "blob:" from the url if present
     */
    private String createUrl(String url) {
        return url.startsWith("blob:") ? url.replaceFirst("blob:", "") : url;
    }

    private String createFileName(String url, String contentDisposition, String mimeType) {
        String fileName = "";
        // For 'attachment; filename="a/b.pdf"' the loop finds the trimmed part
        // 'filename="a/b.pdf"' and keeps '"a/b.pdf"'.
        String[] attrs = contentDisposition.split(";");
        for (String item : attrs) {
            if (item.trim().startsWith("filename=")) {
                fileName = item.trim().substring("filename=".length());
                break;
            }
        }

        if (TextUtils.isEmpty(fileName)) {

            // Without a filename attribute, the last path segment of the url is tried next, and
            // URLUtil guesses a name only when that is empty too.
            fileName = Uri.parse(url).getLastPathSegment();
        }
        String fileOutputName = TextUtils.isEmpty(fileName) ? URLUtil.guessFileName(url, contentDisposition, mimeType) : fileName;
        // Removes one leading and one trailing double quote, so '"a/b.pdf"' becomes 'a/b.pdf'.
        fileOutputName = fileOutputName.replaceAll("^\"|\"$", "");
        // Keeps only the text after the last slash or backslash, so 'a/b.pdf' becomes 'b.pdf'; a
        // name ending in a separator becomes empty.
        fileOutputName = fileOutputName.substring(Math.max(fileOutputName.lastIndexOf('/'), fileOutputName.lastIndexOf('\\')) + 1);
        // Empty, "." or ".." results are replaced by a name guessed from the url and mime type
        // alone, ignoring the content disposition.
        if (TextUtils.isEmpty(fileOutputName) || ".".equals(fileOutputName) || "..".equals(fileOutputName)) {
            fileOutputName = URLUtil.guessFileName(url, null, mimeType);
        }
        return fileOutputName;
    }

    private void downloadWebFile(String url, String contentDisposition, String mimeType) {
        url = createUrl(url);
        String fileName = createFileName(url, contentDisposition, mimeType);
        // The callback reports only failure, when it receives a null uri; a successful download
        // shows nothing further.
        WebFileDownloader downloader = new WebFileDownloader(uri -> {
            if (uri == null) {
                AndroidUtil.toast(true, R.string.error_downloading_file);
                LOG.error("Cannot download file: “%s”", fileName);
            }
        });
        downloader.download(Uri.parse(url), fileName, 4);
        // This toast appears as soon as the download is started, before its outcome is known.
        AndroidUtil.toast(true, R.string.downloading_file, fileName);
    }

    public boolean isChildShown() {
        return mIsChildShown;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                mWebPlayer.pauseActivePlayback();
                break;
            case ON_DESTROY:
                // Unregisters from network changes and stops observing, so the view gets no
                // further callbacks after destroy.
                Application.listeners.unregister(this);
                source.getLifecycle().removeObserver(this);
                break;
        }
    }

    public interface Listener {
        boolean isContainerAvailable();

        void onLoadBaseURL();

        void onStartActivity(Intent intent, int requestCode);
    }

    /**
     * Routes chrome client events to the view: activity requests go to the listener, new windows
     * open externally or in a child dialog, and custom views go full screen.
     */
    public class ClientHandlerCallback implements ChromeClientHandler.ClientHandlerListener {

        private boolean mOpenUrlInExternalBrowser;

        public ClientHandlerCallback(boolean openUrlInExternalBrowser) {
            mOpenUrlInExternalBrowser = openUrlInExternalBrowser;
        }

        @Override
        public void onStartActivityForResult(Intent intent, int requestCode) {
            // Without a listener the request is dropped and no activity starts.
            if (mListener != null) {
                mListener.onStartActivity(intent, requestCode);
            }
        }

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            final Context context = view.getContext();
            // In this mode no dialog opens and mIsChildShown stays false; the helper web view is
            // handed back through the transport message.
            if (mOpenUrlInExternalBrowser) {
                // The requested window's url reaches only the web view that is handed to it
                android.webkit.WebView target = new android.webkit.WebView(context);
                target.setWebViewClient(new android.webkit.WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                        Util.openUrl(context, url);
                        // Returning true keeps the helper web view from loading the page itself.
                        return true;
                    }
                });
                ((android.webkit.WebView.WebViewTransport) resultMsg.obj).setWebView(target);
                resultMsg.sendToTarget();
            } else {
                // The child web view gets the same user agent override and JavaScript settings as
                // the main one, with a new BrowserClient that has no SSL or page-change handler
                // set here.
                mNewWebView = new WebView(context);
                if (Instance.preferences != null) {
                    String userAgent = GuiContext.instance().webUserAgent.get();
                    if (!TextUtils.isEmpty(userAgent)) {
                        mNewWebView.getSettings().setUserAgentString(userAgent);
                    }
                }
                mNewWebView.getSettings().setJavaScriptEnabled(true);
                mNewWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mNewWebView.getSettings().setSupportMultipleWindows(true);
                BrowserClient browserClient = new BrowserClient(context);
                mNewWebView.setWebViewClient(browserClient);

                mChildView = new Dialog(context) {
                    @Override
                    public void onBackPressed() {
                        // Back inside the dialog first walks the child's history, and only then
                        // clears the flag and closes the dialog.
                        if (mNewWebView.canGoBack()) {
                            mNewWebView.goBack();
                        } else {
                            mIsChildShown = false;
                            super.onBackPressed();
                        }
                    }
                };
                mChildView.setContentView(mNewWebView);
                mChildView.show();
                android.webkit.WebView.WebViewTransport transport = (android.webkit.WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mNewWebView);
                resultMsg.sendToTarget();

                // The flag is set only after the child is shown and handed to the transport.
                mIsChildShown = true;
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view) {
            // Full screen needs the lifecycle owner from setLifecycleOwner; without it the custom
            // view is not shown.
            if (mLifecycleOwner == null) {
                return;
            }
            mFullScreenInterface = FullScreenFragment.getFullScreen();
            mFullScreenInterface.showFullScreen(view, mLifecycleOwner, () -> {
                // Force the web view to resume and restart the video playback in full screen.
                mWebView.onResume();
                mWebPlayer.play("video", 0);
            });
        }

        @Override
        public void onHideCustomView() {
            if (mFullScreenInterface == null) {
                return;
            }

            mFullScreenInterface.closeFullScreen();
            // Clearing the reference makes a second hide call return at once.
            mFullScreenInterface = null;
        }
    }
}
