/*
 * Fetches the signed-in user's profile with one authorized GET through the shared Volley queue and
 * passes its fields to the listener as separate strings. The success handler reads data as an
 * object and calls onProfileDetailsSuccess in the listener's parameter order; any other reply or
 * error ends in onProfileDetailsFailed, except an HTML page, which ends in onLogoutServerError.
 */
package com.ralralix.volleyHelper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's stored profile by GET and hands on the nine fields UpdateProfileApi sends,
 * plus the picture address.
 */
public class ProfileDetailsApi {
    /**
     * Needed only to reach the queue through VolleySingleton.getInstance.
     */
    Context context;
    onProfileDetailsListener listener;

    public ProfileDetailsApi(Context context, onProfileDetailsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void getProfileDetails(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.profileDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Profile Details::" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // message is read even on success, so a reply without it goes to the catch and
                    // fails.
                    String response = jsonObject.getString("response");
                    String message = jsonObject.getString("message");

                    // Any response text containing true is taken as success.
                    if (response.contains("true")) {
                        // data must be an object here, not an array; a missing key among the ten
                        // throws JSONException before the listener hears anything.
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Arguments follow the interface order exactly, profile_pic last; swapping
                        // two keys here would shift values into the wrong fields with no error.
                        listener.onProfileDetailsSuccess(data.getString("firstname"), data.getString("lastname"),
                                data.getString("cellphone"), data.getString("website"), data.getString("address"),
                                data.getString("city"), data.getString("postalcode"), data.getString("country"),
                                data.getString("state"), data.getString("profile_pic"));
                    } else {
                        listener.onProfileDetailsFailed(message);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON reaches onLogoutServerError; other parse
                    // failures go to onProfileDetailsFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onProfileDetailsFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same mapping as OrderTicketDetailsApi: fixed texts for no connection and
                // timeout, otherwise the error's toString.
                if (volleyError instanceof NoConnectionError) {
                    listener.onProfileDetailsFailed("No Internet Connection");
                } else if (volleyError instanceof TimeoutError) {
                    listener.onProfileDetailsFailed("Server No Responding");
                } else {
                    listener.onProfileDetailsFailed(String.valueOf(volleyError));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map per request holding only the bearer header; token is captured when
                // getProfileDetails is called.
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + token);
                return map;
            }
        };

        // Returns before any reply; results come only through the listener.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public interface onProfileDetailsListener {
        void onProfileDetailsSuccess(String firstname, String lastname, String cellphone, String website, String address,
                                     String city, String postalcode, String country, String state, String profilePic);

        void onProfileDetailsFailed(String msg);

        void onLogoutServerError();
    }
}
