/*
 * Stores session and user values as strings in one private SharedPreferences file, through one
 * Editor shared by all setters. Each setter writes one key and commits at once, so the value is on
 * disk when the call returns. clearSession resets the token and the remembered card fields, and
 * endSession calls it before opening login; the user's id, names, email, picture and language are
 * left in place.
 */
package com.ralralix.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralralix.activity.LoginActivity;

/**
 * Keeps the logged-in user's token, profile, remembered card and language in SharedPreferences.
 * Every getter returns "" when nothing is stored, except getBoolenRemeder which returns "false".
 */
public class SessionManager {
    /**
     * Changing this name or any key below makes values saved under the old name unreadable, so a
     * user already logged in would look logged out.
     */
    private static final String PREF_NAME = "ralralix_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REMEMBER = "remember_card";
    private static final String KEY_CARD_NUMBER = "card_number";
    private static final String KEY_MONTH_YEAR = "month_year";
    private static final String KEY_CVC = "cvc";
    private static final String KEY_ZIPCODE = "zipcode";
    private static final String KEY_ID = "id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PROFILE_PIC = "profile_pic";
    private static final String KEY_LANGUAGE = "language";

    private SharedPreferences pref;
    /**
     * Created once per SessionManager and reused by every setter, so each commit also writes any
     * change still pending on this editor.
     */
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getToken() {
        // The "" default means a missing token comes back as an empty string, which callers such
        // as LikeFragment compare against directly.
        return pref.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        editor.putString(KEY_TOKEN, token);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here.
        editor.commit();
    }

    /**
     * Forgets the token and the remembered card, as every screen does when the server has logged
     * the user out.
     */
    public void clearSession() {
        // Each call below commits on its own, so these are six separate writes in this order, with
        // the token cleared first.
        setToken("");
        // The flag is stored as text, and String.valueOf(false) gives "false", the same as the
        // getter's default when nothing is stored.
        setBoolenRemeder(String.valueOf(false));
        setCardNumber("");
        setMonthyear("");
        setCvc("");
        setZipcode("");
    }

    /**
     * Ends a session the server no longer knows: clears it and opens login in a new task, so that
     * Back cannot return to the screen that found it.
     */
    public void endSession(Context context) {
        clearSession();
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which
        // also lets a non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public String getBoolenRemeder() {
        return pref.getString(KEY_REMEMBER, "false");
    }

    public void setBoolenRemeder(String remember) {
        editor.putString(KEY_REMEMBER, remember);
        editor.commit();
    }

    public String getCardNumber() {
        return pref.getString(KEY_CARD_NUMBER, "");
    }

    public void setCardNumber(String cardNumber) {
        editor.putString(KEY_CARD_NUMBER, cardNumber);
        editor.commit();
    }

    public String getMonthyear() {
        return pref.getString(KEY_MONTH_YEAR, "");
    }

    public void setMonthyear(String monthyear) {
        editor.putString(KEY_MONTH_YEAR, monthyear);
        editor.commit();
    }

    public String getCvc() {
        return pref.getString(KEY_CVC, "");
    }

    public void setCvc(String cvc) {
        editor.putString(KEY_CVC, cvc);
        editor.commit();
    }

    public String getZipcode() {
        return pref.getString(KEY_ZIPCODE, "");
    }

    public void setZipcode(String zipcode) {
        editor.putString(KEY_ZIPCODE, zipcode);
        editor.commit();
    }

    public String getId() {
        return pref.getString(KEY_ID, "");
    }

    public void setId(String id) {
        editor.putString(KEY_ID, id);
        editor.commit();
    }

    public String getFirstName() {
        return pref.getString(KEY_FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        editor.putString(KEY_FIRST_NAME, firstName);
        editor.commit();
    }

    public String getLastName() {
        return pref.getString(KEY_LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        editor.putString(KEY_LAST_NAME, lastName);
        editor.commit();
    }

    public String getemail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public void setemail(String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public String getProfilePic() {
        return pref.getString(KEY_PROFILE_PIC, "");
    }

    public void setProfilePic(String profilePic) {
        editor.putString(KEY_PROFILE_PIC, profilePic);
        editor.commit();
    }

    public String getLanguage() {
        return pref.getString(KEY_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        editor.putString(KEY_LANGUAGE, language);
        editor.commit();
    }
}
