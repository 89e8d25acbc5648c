/*
 * Keeps the most recently created or resumed activity in the static sLast, so code without a
 * context can reach a live activity, and forwards permission results to Permission. On destroy,
 * sLast is cleared only if it still points here, so destroying an older activity does not forget a
 * newer one.
 */
package cz.dorvezo.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.libsoftphone.permission.Permission;

/**
 * Base of the app's activities; remembers the last one created.
 */
public class Activity extends AppCompatActivity {
    static Activity sLast;

    public static Activity getLast() {
        return sLast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLast = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sLast = this;
    }

    @Override
    protected void onDestroy() {
        if (sLast == this) {
            sLast = null;
        }
        super.onDestroy();
    }

    /**
     * @return the view set by setContentView, or null
     */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        // The content frame holds the layout given to setContentView as its first child; this is
        // null when nothing was set.
        return content == null ? null : content.getChildAt(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission.onRequestPermissionsResult(requestCode, grantResults);
    }
}
