package cz.dorvezo.theme;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.softphone.app.SoftphoneApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The provisioned theme: theme.xml of the unzipped theme folder.
 */
public class Theme {
    private static final Theme sInstance = new Theme();

    /**
     * The theme's description, or null when no theme is unzipped.
     */
    public Xml xml;

    public static Theme instance() {
        return sInstance;
    }

    public void reload() {
        File themeFolder = ((SoftphoneApplication) AndroidUtil.getApplicationContext()).getThemePath();
        try {
            xml = Xml.parse(new FileInputStream(new File(themeFolder, "theme.xml")));
        } catch (IOException e) {
            xml = null;
        }
    }
}
