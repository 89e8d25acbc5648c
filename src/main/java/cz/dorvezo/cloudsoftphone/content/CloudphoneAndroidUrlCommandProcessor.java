/*
 * Adapts the generic Android URL command processor to Cloudphone. Command URIs are delegated to
 * CloudphoneContext, and tab requests become a SHOW_TAB intent to HomeActivity carrying the tab
 * id. A tab tag is valid when Tab.from recognises it.
 */
package cz.dorvezo.cloudsoftphone.content;

import android.content.Intent;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.Tab;

public class CloudphoneAndroidUrlCommandProcessor extends AndroidUrlCommandProcessor {

    @Override
    protected boolean handleUrlCommand(String uri) {
        return CloudphoneContext.instance().handleUrlCommand(uri);
    }

    @Override
    protected boolean showTabWithId(String id) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. The call
        // always returns true once the intent is sent.
        final Intent intent = new Intent(AndroidUtil.getContext(), HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cz.dorvezo.softphone.TAB_ID", id);
        intent.setAction("cz.dorvezo.softphone.SHOW_TAB");
        AndroidUtil.getContext().startActivity(intent);

        return true;
    }

    @Override
    protected boolean isValidTabTag(String tabTag) {
        return Tab.from(tabTag) != null;
    }
}
