package cz.dorvezo.cloudsoftphone.content;

import android.net.Uri;

/**
 * Runs a URL command: cloudsoftphone://command/tab?id=ID shows a tab, any other goes to
 * handleUrlCommand.
 */
public abstract class AndroidUrlCommandProcessor {
    public boolean process(Uri uri) {
        String id = uri.getQueryParameter("id");
        if ("tab".equals(uri.getLastPathSegment()) && isValidTabTag(id)) {
            return showTabWithId(id);
        }
        return handleUrlCommand(uri.toString());
    }

    protected abstract boolean handleUrlCommand(String uri);

    protected abstract boolean showTabWithId(String id);

    protected abstract boolean isValidTabTag(String tabTag);
}
