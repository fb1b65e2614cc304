/*
 * Loads one event by its URL slug and passes its fields to onHomeEventDetailsListener as separate
 * strings. getDetailsofEvent appends the slug to Api.categroyDetailsApi and sends a GET with a
 * bearer header through the shared Volley queue. The response listener then unpacks data into the
 * success callback. Server rejections, parse errors and network errors all end in
 * onHomeEventDetailsFailed, except an HTML reply, which goes to onLogoutServerError.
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

public class EventDetailsApi {
    Context context;
    onHomeEventDetailsListener listener;

    /**
     * The listener is fixed for the life of this object, so every request it makes reports to the
     * same callbacks.
     */
    public EventDetailsApi(Context context, onHomeEventDetailsListener _listener) {
        this.context = context;
        this.listener = _listener;
    }

    /**
     * The slug is joined straight onto the base with no encoding or separator. It must already be
     * URL-safe, and the base must end where the slug begins.
     */
    public void getDetailsofEvent(String accessToken, final String event_url_slug) {
        StringRequest request = new StringRequest(Request.Method.GET, Api.categroyDetailsApi + event_url_slug, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println(Api.TAG + " Event Details::" + res);
                    JSONObject jr = new JSONObject(res);
                    String response = jr.getString("response");
                    String message = jr.getString("message");
                    // All seventeen fields are required, and a missing one throws JSONException,
                    // reported as a failure. getString turns numbers and booleans into text, so liked,
                    // prices and coordinates reach the listener as strings.
                    if (response.contains("true")) {
                        // Read only after the success test, so a failure reply needs no data
                        // object.
                        JSONObject dataobj = jr.getJSONObject("data");
                        String event_uniqueid = dataobj.getString("event_id");
                        String event_name = dataobj.getString("event_name");
                        String image_url = dataobj.getString("event_image");
                        String event_description = dataobj.getString("event_description");
                        String event_start_datetime = dataobj.getString("event_start_datetime");
                        String event_end_datetime = dataobj.getString("event_end_datetime");
                        String event_address = dataobj.getString("event_address");
                        String event_location = dataobj.getString("event_location");
                        String organizer_id = dataobj.getString("organizer_id");
                        String organizer_name = dataobj.getString("organizer_name");
                        String about_organizer = dataobj.getString("about_organizer");
                        String url_slug = dataobj.getString("url_slug");
                        String event_max_price = dataobj.getString("event_max_price");
                        String event_minimum_price = dataobj.getString("event_min_price");
                        String liked = dataobj.getString("liked");
                        String latitude = dataobj.getString("latitude");
                        String longitude = dataobj.getString("longitude");
                        // Every argument is a String, so a swapped pair would still compile. The
                        // order here must match the interface parameters one for one.
                        listener.onHomeEventDetailsSuccess(event_uniqueid, event_name, image_url, event_description, event_start_datetime, event_end_datetime, event_address, event_location, organizer_id, organizer_name, about_organizer, url_slug, event_max_price, event_minimum_price, liked, latitude, longitude);
                        // The return keeps onHomeEventDetailsFailed from firing after success.
                        return;
                    }
                    // Reached when response does not contain "true", and passes on the server's
                    // own message.
                    listener.onHomeEventDetailsFailed(message);
                } catch (JSONException e) {
                    // An HTML page instead of JSON counts as a logout. Other parse errors are
                    // reported as a failure.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onHomeEventDetailsFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Missing connection and timeout get fixed texts. Any other Volley error is passed
                // on as its toString.
                if (error instanceof NoConnectionError) {
                    listener.onHomeEventDetailsFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onHomeEventDetailsFailed("Server No Responding");
                } else {
                    listener.onHomeEventDetailsFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is sent as "Bearer " plus the value, so callers pass the bare token.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        // Returns before the reply arrives, and results reach the caller only through listener.
        VolleySingleton.getInstance(this.context).addToRequestQueue(request);
    }
    /**
     * A caller gets exactly one of the three callbacks for each getDetailsofEvent call that
     * produces a reply or an error.
     */
    public interface onHomeEventDetailsListener {
        void onHomeEventDetailsSuccess(String eventId, String eventName, String eventImage, String eventDescription, String eventStartDatetime, String eventEndDatetime, String eventAddress, String eventLocation, String organizerId, String organizerName, String aboutOrganizer, String urlSlug, String eventMaxPrice, String eventMinPrice, String liked, String latitude, String longitude);

        void onHomeEventDetailsFailed(String message);

        void onLogoutServerError();
    }
}
