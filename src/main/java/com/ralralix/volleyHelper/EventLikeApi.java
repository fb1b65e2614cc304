/*
 * Posts one event id to Api.likeApi and reports the status string the server returns through
 * onLikeListener. likeEvent builds a form-encoded POST with a bearer header and queues it. The
 * response listener reads response and message, plus data.status on success. Each outcome maps to
 * one callback: success with status, failure with server or error text, or logout when the reply
 * is an HTML page.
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

public class EventLikeApi {
    Context context;
    onLikeListener listener;
    public EventLikeApi(Context context, onLikeListener listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * The event id comes first and the token second, which is the reverse of the token-first order
     * in the other request classes.
     */
    public void likeEvent(String eventid, String accessToken) {
        StringRequest request = new StringRequest(Request.Method.POST, Api.likeApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println(Api.TAG + " Like::" + res);
                    JSONObject jr = new JSONObject(res);
                    String response = jr.getString("response");
                    String message = jr.getString("message");
                    // A case-sensitive substring test, so "true" passes and "false" goes to
                    // onLikeFailed with the server's message.
                    if (response.contains("true")) {
                        // Read only on success, so a failure reply needs no data.status.
                        String status = jr.getJSONObject("data").getString("status");
                        listener.onLikeSuccess(message, status);
                    } else {
                        listener.onLikeFailed(message);
                    }
                } catch (JSONException e) {
                    // org.json gives this message when the body starts with an HTML doctype. That
                    // case is reported as a logout, and any other parse error is reported as a
                    // failure.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onLikeFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    listener.onLikeFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onLikeFailed("Server No Responding");
                } else {
                    // Errors other than no connection and timeout are passed on as their toString
                    // text.
                    listener.onLikeFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // Sent as the form field event_id in the POST body.
                params.put("event_id", eventid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                // States the same form encoding that Volley uses when it encodes the getParams map
                // as the body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queued through the app-wide singleton, and the method returns before any reply.
        VolleySingleton.getInstance(this.context).addToRequestQueue(request);
    }

    /**
     * onLikeSuccess receives data.status as text, whatever its JSON type.
     */
    public interface onLikeListener {
        void onLikeSuccess(String message, String status);

        void onLikeFailed(String message);

        void onLogoutServerError();
}

}
