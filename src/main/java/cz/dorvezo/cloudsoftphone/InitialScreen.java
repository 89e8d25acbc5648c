package cz.dorvezo.cloudsoftphone;

import cz.dorvezo.ali.Xml;

/**
 * What assets/initialScreen.xml sets for the time before the app runs.
 */
public class InitialScreen {
    public final boolean detectJailbreak;

    public InitialScreen(Xml xml) {
        Xml detect = xml.get("detectJailbreak");
        detectJailbreak = detect != null && "1".equals(detect.value());
    }
}
