/*
 * Sends profile fields and an optional profile picture to the update-profile endpoint as a
 * multipart POST with a bearer token, then reports the server's message through
 * onUpdateProfileListener. Text fields come from getParams and the picture from getByteData, which
 * turns the bitmap into PNG bytes through getFileDataFromDrawable. The reply body is read from raw
 * bytes as JSON, and its "response" field decides between success and failure, both carrying the
 * server's "message".
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralralix.helper.VolleyMultipartRequest;
import com.ralralix.helper.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileApi {
    /**
     * Passed to VolleySingleton.getInstance when the request is queued.
     */
    Context context;
    onUpdateProfileListener listener;

    public UpdateProfileApi(Context context, onUpdateProfileListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Profilepic may be null, in which case only the text fields are sent. Every text field is
     * sent as given.
     */
    public void onUpdateProfile(final String token,  Bitmap Profilepic, final String firstname, final String lastname, final String cellphone, final String website, final String address, final String city, final String postalcode, final String country, final String state) {
        String encodedImage = "";
        if (Profilepic != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Profilepic.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        // The listener gets the raw NetworkResponse, so the body has to be decoded by hand below.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Api.updateProfile, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    System.out.println(Api.TAG+" Update Profile::" + response);
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    JSONObject object = new JSONObject(new String(response.data));
                    System.out.println("Profile msg :::" + response.toString());
                    String firstNode = object.getString("response");
                    String messageNode = object.getString("message");
                    // A substring test; getString also gives "true" for a JSON boolean true.
                    if (firstNode.contains("true")) {
                        listener.onUpdateProfileSuccess(messageNode);
                    } else {
                        // The server's message is passed to the caller unchanged on failure.
                        listener.onUpdateProfileFailed(messageNode);
                    }
                } catch (JSONException e) {
                    // An HTML page instead of JSON is treated as a server-side logout
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        // Other JSON errors, including a missing "response" or "message" key, pass
                        // the parser's message.
                        listener.onUpdateProfileFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and reported through onUpdateProfileFailed.
                Log.e("error", String.valueOf(error));
                if (error instanceof NoConnectionError) {
                    listener.onUpdateProfileFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onUpdateProfileFailed("Server No Responding");
                } else {
                    listener.onUpdateProfileFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Every field is always included, even when its value is empty.
                Map<String, String> params = new HashMap<>();
                params.put("firstname", firstname);
                params.put("lastname", lastname);
                params.put("cellphone", cellphone);
                params.put("website", website);
                params.put("address", address);
                params.put("postalcode", postalcode);
                params.put("country", country);
                params.put("state", state);
                params.put("city", city);

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // The part name is the current time in milliseconds, so a time of 1234567 gives
                // "1234567.png". It is recomputed on each getByteData call.
                long imageName = System.currentTimeMillis();
                // With no picture, the map is empty and only the text fields are sent.
                if (Profilepic != null)
                    params.put("profile_pic", new VolleyMultipartRequest.DataPart(imageName + ".png", getFileDataFromDrawable(Profilepic), "image/png"));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> stringStringMap = new HashMap<>();
                // The token is sent as given after "Bearer ".
                stringStringMap.put("Authorization", "Bearer " + token);
                return stringStringMap;
            }
        };
        // Returns right after queueing; the result arrives later through the listener.
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
    }

    /**
     * Compresses the whole bitmap in memory and returns the bytes. PNG is lossless, so
     * Bitmap.compress ignores the quality value of 80.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Success and failure both carry a message string; logout is signalled separately when the
     * reply is an HTML page.
     */
    public interface onUpdateProfileListener {

        void onUpdateProfileSuccess(String message);

        void onUpdateProfileFailed(String message);

        void onLogoutServerError();
    }
}
