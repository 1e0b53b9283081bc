/*
 * Holds one contact: first and last name, five arrays of phone numbers and an email.
 * `saveAsContact` fills these fields from a server JSON object in the same shape the upload sends,
 * plus an "iphone" array that is merged into "other". It hands the model to `AddContact` only when
 * a number or the email is present. `toString` gives a one-line summary that shows just the first
 * number of each kind.
 */
package ro.melritec.syncapp.models;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactModel {
    /**
     * Starts as "", but `saveAsContact` sets it, and `last`, to null when the server sends "" or
     * "null".
     */
    public String first = "";
    public String last = "";
    /**
     * Each number array stays null when its key is missing, which `getArrayLength` and
     * `firstElement` treat as empty.
     */
    public String[] home;
    public String[] work;
    public String[] other;
    // for temporary usage - when having other and iphone numbers, will be appended to other field
    public String[] iphoneTemporary;
    public String[] otherTemporary;
    public String[] mobile;
    public String[] main;
    public String email = "";
    private static final String ARG_FIRST = "first";
    private static final String ARG_IPHONE = "iphone";
    private static final String ARG_LAST = "last";
    private static final String ARG_PHONE = "phone";
    private static final String ARG_HOME = "home";
    private static final String ARG_WORK = "work";
    private static final String ARG_OTHER = "other";
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_MAIN = "main";
    private static final String ARG_EMAIL = "email";

    @Override
    public String toString() {
        // For example, first "Ana", last "Pop", home ["123"] and the rest null gives "Ana | Pop |
        // 123 |  |  |  | ".
        return first + " | " + last
                + " | " + firstElement(home)
                + " | " + firstElement(work)
                + " | " + firstElement(mobile)
                + " | " + firstElement(main)
                + " | " + firstElement(other);
    }

    /**
     * Save as new contact
     * @param json the contact data
     * @param ctx
     * @return true if the contact had at least one number or an email and was saved
     */
    public boolean saveAsContact(JSONObject json, Context ctx) {
        // Reads every field in its own try block, so a missing key only skips that field and
        // leaves its previous value.
        boolean saved = false;
        try {
            // URL-decodes the name, so "Ana%20Maria" becomes "Ana Maria" and "+" also becomes a
            // space.
            first = URLDecoder.decode(json.getString(ARG_FIRST), "UTF-8");
            if (first.equals("null") || first.equals("")) first = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            last = URLDecoder.decode(json.getString(ARG_LAST), "UTF-8");
            if (last.equals("null") || last.equals("")) last = null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject phone = null;
        try {
            // A missing "phone" key leaves `phone` null, and then no numbers are read.
            phone = json.getJSONObject(ARG_PHONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a non-empty "phone" object, no numbers are read; the email still is.
        if (phone != null && phone.length() != 0) {
            try {
                // Each array is allocated at the JSON length, so an empty JSON array gives a
                // zero-length array, not null.
                JSONArray homeJsonArray = phone.getJSONArray(ARG_HOME);
                home = new String[homeJsonArray.length()];
                for (int i = 0; i < homeJsonArray.length(); i++)
                    home[i] = homeJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray workJsonArray = phone.getJSONArray(ARG_WORK);
                work = new String[workJsonArray.length()];
                for (int i = 0; i < workJsonArray.length(); i++)
                    work[i] = workJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray iphoneJsonArray = phone.getJSONArray(ARG_IPHONE);
                iphoneTemporary = new String[iphoneJsonArray.length()];
                for (int i = 0; i < iphoneJsonArray.length(); i++)
                    iphoneTemporary[i] = iphoneJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray otherJsonArray = phone.getJSONArray(ARG_OTHER);
                otherTemporary = new String[otherJsonArray.length()];
                for (int i = 0; i < otherJsonArray.length(); i++)
                    otherTemporary[i] = otherJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // merge iphone and other numbers into the 'other' field
            if (getArrayLength(iphoneTemporary) + getArrayLength(otherTemporary) > 0)
                other = concat(iphoneTemporary, otherTemporary);
            try {
                JSONArray mobileJsonArray = phone.getJSONArray(ARG_MOBILE);
                mobile = new String[mobileJsonArray.length()];
                for (int i = 0; i < mobileJsonArray.length(); i++)
                    mobile[i] = mobileJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray mainJsonArray = phone.getJSONArray(ARG_MAIN);
                main = new String[mainJsonArray.length()];
                for (int i = 0; i < mainJsonArray.length(); i++)
                    main[i] = mainJsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Taken as is, without the URL decoding applied to the names.
            email = json.getString(ARG_EMAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // save only if at least one number or the email is filled
        if (!firstElement(home).equals("")
                || !firstElement(work).equals("")
                || !firstElement(mobile).equals("")
                || !firstElement(other).equals("")
                || !firstElement(main).equals("")
                || !email.equals("")) {
            new AddContact(this, ctx);
            // True means `AddContact` was constructed; it does not report what that constructor
            // did.
            saved = true;
        }
    return saved;
    }

    /**
     * Treats null as length 0, so the merge and its size check work when a key was missing.
     */
    private int getArrayLength(String[] strings) {
        int length = 0;
        if (strings == null)
            length = 0;
        else
            length = strings.length;
        return length;
    }

    /**
     * Copies A, then B, into a new array of aLen+bLen; a null input adds nothing, and two nulls
     * give a zero-length array.
     */
    private String[] concat(String[] A, String[] B) {
        int aLen = getArrayLength(A);
        int bLen = getArrayLength(B);
        String[] C = new String[aLen+bLen];
        if (A != null)
            System.arraycopy(A, 0, C, 0, aLen);
        if (B != null)
            System.arraycopy(B, 0, C, aLen, bLen);
        return C;
    }

    /**
     * Returns "" for a null or empty array, which keeps `toString` and the save check free of
     * nulls.
     */
    private String firstElement(String[] strings) {
        String s = "";
        if (strings != null && strings.length > 0)
            s = strings[0];
        return s;
    }
}
