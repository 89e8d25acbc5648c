/*
 * Stores the provisioning's quick-dial records as one XML string setting and looks up a record by
 * number. find parses the stored string on every call and compares each child's number attribute
 * exactly.
 */
package cz.dorvezo.softphone.quickdial;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.content.Setting;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the quick-dial records of the provisioning: &lt;quickDial&gt;&lt;record number="" name=""/&gt;...
 */
public class QuickDialUtil {
    private static final Setting<String> RECORDS = new Setting<>("quickDialRecords", "");

    public static void setRecords(Xml records) {
        // A null element clears the setting, the same as reset.
        RECORDS.set(records == null ? "" : records.toString());
    }

    /**
     * @return the record of that number, or null
     */
    public static Xml find(String number) {
        String stored = RECORDS.get();
        // An empty setting means there are no records, so parsing is skipped.
        Xml records = stored.isEmpty() ? null : Xml.parse(new ByteArrayInputStream(stored.getBytes(StandardCharsets.UTF_8)));
        if (records != null) {
            for (Xml record : records.children()) {
                if (record.attribute("number").equals(number)) {
                    return record;
                }
            }
        }
        return null;
    }

    public static void reset() {
        RECORDS.set("");
    }
}
