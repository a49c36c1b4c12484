/*
 * Keeps the last account as one record of three UTF strings (number, password, flag) in the
 * QQAccount store. Static fields mirror it: loadAccount fills them at start, and saveAccount
 * writes through at once. parseField is the one reader of the key=value replies that every
 * callback uses. The rest are thin wrappers over console output, UTF-8 encoding and image loading.
 */
package QQ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Logging, the reply parser and the last account (number, password, flag) kept in a record store.
 */
public class Log {
    private static String savedQqNumber = null;
    private static String savedPassword = null;
    private static String savedFlag = "0";

    // reads the last account from the record store
    public static void loadAccount() {
        try {
            // Opening with create true means a first run finds an empty store rather than failing;
            // the fields then keep their defaults.
            RecordStore rs = RecordStore.openRecordStore("QQAccount", true);
            if (rs.getNumRecords() > 0) {
                // Record 1 is the only record saveAccount ever writes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                savedQqNumber = in.readUTF();
                savedPassword = in.readUTF();
                savedFlag = in.readUTF();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static String getSavedQqNumber() {
        return savedQqNumber;
    }

    public static String getSavedPassword() {
        return savedPassword;
    }

    public static String getSavedFlag() {
        return savedFlag;
    }

    public static void saveAccount(String qq, String password) {
        savedQqNumber = qq;
        savedPassword = password;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(qq);
            // A null password is stored as an empty string, so after a reload getSavedPassword no
            // longer returns null.
            out.writeUTF(password == null ? "" : password);
            out.writeUTF(savedFlag);
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("QQAccount", true);
            // The store holds at most one record: it is overwritten if present, otherwise the
            // first one is added.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    // a new account: its flag and contacts start afresh
    public static void saveAccountWithContacts(String qq, String flag, Contacts contacts, String version) {
        savedFlag = flag;
        // savedPassword is passed back in, so only the number and the flag change.
        saveAccount(qq, savedPassword);
        contacts.refreshContacts();
    }

    public static boolean isLogEnabled() {
        return true;
    }

    public static void log(String text) {
        System.out.println(text);
    }

    public static void logException(Exception ex) {
        System.out.println(ex.toString());
    }

    public static void print(String text) {
        log(text);
    }

    public static void printError(Exception ex) {
        logException(ex);
    }

    // value of key in "key=value&key=value...", "" when absent
    public static String parseField(String key, String response) {
        if (response == null) {
            return "";
        }
        // The prefixed "&" lets the first key match too. Example: for key CN in "RES=0&CN=2" the
        // match is at 6, start becomes 9, and the value is "2".
        int start = ("&" + response).indexOf("&" + key + "=");
        if (start < 0) {
            return "";
        }
        start += key.length() + 1;
        int end = response.indexOf('&', start);
        return end < 0 ? response.substring(start) : response.substring(start, end);
    }

    public static byte[] toBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception ex) {
            // Falls back to the platform default encoding if UTF-8 is refused.
            return text.getBytes();
        }
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            log("no image " + name + ": " + ex);
            // Callers get null for a missing image and must draw without it.
            return null;
        }
    }
}
