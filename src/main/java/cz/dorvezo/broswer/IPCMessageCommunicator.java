package cz.dorvezo.broswer;

import android.webkit.WebView;

import cz.dorvezo.ali.Json;

/**
 * Answers the page's messages on the IPC channel that communicator.js sets up.
 */
public class IPCMessageCommunicator {
    private final WebView mWebView;
    private final String mChannel;

    public IPCMessageCommunicator(WebView webView, String channel) {
        mWebView = webView;
        mChannel = channel;
    }

    public void sendHelloResponse(Json.Dict request) {
        sendMessage(request, "status", "ready");
    }

    /**
     * Replies to the request with its type and id and the value under key.
     */
    public void sendMessage(Json.Dict request, String key, Object value) {
        Json.Dict reply = new Json.Dict();
        reply.put("type", request.get("type"));
        reply.put("id", request.get("id"));
        reply.put(key, value);
        mWebView.evaluateJavascript("window." + mChannel + ".receive(" + reply + ");", null);
    }
}
