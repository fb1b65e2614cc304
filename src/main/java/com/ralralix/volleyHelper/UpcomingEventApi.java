/*
 * Fetches the user's upcoming events page by page with a bearer token, parses each page into
 * UpcomingModel items and hands them to the listener. getUpcomingEvent loads the first page from a
 * fixed endpoint and stores the server's next_page_url in the static nextPage.
 * getNextPageGetwithoath then requests whatever URL nextPage holds and overwrites it with the URL
 * of the page after that. So a page load must have succeeded before the next-page call, and
 * because nextPage is static, every instance shares one pagination position. Both requests parse
 * the reply the same way and report through the same three callbacks.
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.model.UpcomingModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingEventApi {
    /**
     * Passed to VolleySingleton.getInstance when each request is queued.
     */
    Context context;
    /**
     * Receives one callback per completed request, whether it is the first page or a later one.
     */
    onUpcomingListener listener;
    /**
     * Holds the next page's URL from the last page that parsed fully, or the text "null" once the
     * server reports no further page; it is only written after a successful parse.
     */
    public static String nextPage;

    public UpcomingEventApi(Context context, onUpcomingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads the first page and resets nextPage from that reply, so calling it again restarts
     * pagination from the beginning.
     */
    public void getUpcomingEvent(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.upcomingList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The raw body is logged before parsing, including HTML or error bodies.
                    Log.e("getDate", response.toString());
                    ArrayList<UpcomingModel> upList = new ArrayList<>();
                    JSONObject object = new JSONObject(response);
                    // getString turns a JSON boolean true into "true", so the contains check below
                    // also accepts a boolean flag.
                    String firstnode = object.getString("response");
                    // The value is unused but still read, so a response without "message" throws
                    // and is reported as a failure.
                    object.getString("message");
                    // Success needs "true" anywhere in the value; otherwise onUpcomingEventFailed
                    // gets an empty message, not the server's.
                    if (firstnode.contains("true")) {

                        JSONObject objectnode = object.getJSONObject("data");
                        // "paginate" is read before the loop, so a page without it fails as a
                        // whole even when its events are valid.
                        JSONObject paginateNode = objectnode.getJSONObject("paginate");
                        JSONArray eventNode = objectnode.getJSONArray("events");

                        // An empty "events" array still reports success, with an empty list, and
                        // still updates nextPage.
                        for (int i = 0; i < eventNode.length(); i++) {
                            JSONObject eventObj = eventNode.getJSONObject(i);
                            UpcomingModel upcomingModel = new UpcomingModel();
                            String orderID = eventObj.getString("order_id");
                            String eventID = eventObj.getString("event_id");
                            String event_name = eventObj.getString("event_name");
                            String event_location = eventObj.getString("event_location");
                            String event_startdate = eventObj.getString("event_start_datetime");
                            String event_image = eventObj.getString("event_image");

                            upcomingModel.setOrder_id(orderID);
                            // The server's event_id is stored through the unique-id setter.
                            upcomingModel.setEvent_unique_id(eventID);
                            upcomingModel.setEvent_name(event_name);
                            upcomingModel.setEvent_location(event_location);
                            upcomingModel.setEvent_datetime(event_startdate);
                            upcomingModel.setEvent_image(event_image);
                            upList.add(upcomingModel);


                        }
                        // Written only after every event has parsed. If any field is missing, the
                        // JSONException skips this line, nextPage keeps its old URL, and a retry
                        // fetches the same page again.
                        nextPage = paginateNode.getString("next_page_url");
                        // Each call delivers only the events of one page; callers that show a
                        // growing list must append it themselves.
                        listener.onUpcomingEventSuccess(upList);

                    } else {
                        // The server's message was read above but is not passed on here.
                        listener.onUpcomingEventFailed("");
                    }
                } catch (JSONException e) {
                    // An HTML page instead of JSON is treated as a server-side logout
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onUpcomingEventFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    listener.onUpcomingEventFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onUpcomingEventFailed("Server No Responding");
                } else {
                    // Other Volley errors pass their own text, so the message shows the error's
                    // class name.
                    listener.onUpcomingEventFailed(String.valueOf(error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("Authorization", "Bearer " + token);
                return stringStringMap;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Requests the page whose URL is in nextPage, so nextPage must already hold a URL from an
     * earlier successful load. When it is "null", nothing is sent and no listener method is
     * called.
     */
    public void getNextPageGetwithoath(final String token) {
        // The server sends the text "null" when there is no further page
        if (!nextPage.equalsIgnoreCase("null")) {
            // nextPage is a full URL from the server and is used as is, not combined with a base
            // address.
            StringRequest requestNext = new StringRequest(Request.Method.GET, nextPage, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // This request logs with the shared tag, while the first-page request logs
                        // under its own tag.
                        System.out.println(Api.TAG+" Upcoming Event::" + response);
                        ArrayList<UpcomingModel> upList = new ArrayList<>();
                        JSONObject object = new JSONObject(response);
                        String firstnode = object.getString("response");
                        // As in the first-page parse, a reply without "message" throws and counts
                        // as a failure.
                        object.getString("message");
                        if (firstnode.contains("true")) {

                            JSONObject objectnode = object.getJSONObject("data");
                            JSONObject paginateNode = objectnode.getJSONObject("paginate");
                            JSONArray eventNode = objectnode.getJSONArray("events");

                            for (int i = 0; i < eventNode.length(); i++) {
                                JSONObject eventObj = eventNode.getJSONObject(i);
                                UpcomingModel upcomingModel = new UpcomingModel();
                                String orderID = eventObj.getString("order_id");
                                String eventID = eventObj.getString("event_id");
                                String event_name = eventObj.getString("event_name");
                                String event_location = eventObj.getString("event_location");
                                String event_startdate = eventObj.getString("event_start_datetime");
                                String event_image = eventObj.getString("event_image");

                                upcomingModel.setOrder_id(orderID);
                                upcomingModel.setEvent_unique_id(eventID);
                                upcomingModel.setEvent_name(event_name);
                                upcomingModel.setEvent_location(event_location);
                                upcomingModel.setEvent_datetime(event_startdate);
                                upcomingModel.setEvent_image(event_image);
                                upList.add(upcomingModel);


                            }
                            // Moves the pagination position forward; for example, after page 2
                            // parses, nextPage holds page 3's URL or "null" if page 2 was the
                            // last.
                            nextPage = paginateNode.getString("next_page_url");
                            listener.onUpcomingEventSuccess(upList);

                        } else {
                            // Same as the first page: a non-true "response" gives an empty failure
                            // message.
                            listener.onUpcomingEventFailed("");
                        }
                    } catch (JSONException e) {
                        // An HTML page instead of JSON is treated as a server-side logout
                        if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                            // The same logout signal as the first-page request, so callers handle
                            // both the same way.
                            listener.onLogoutServerError();
                        } else {
                            listener.onUpcomingEventFailed(e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        listener.onUpcomingEventFailed("No Internet Connection");
                    } else if (error instanceof TimeoutError) {
                        listener.onUpcomingEventFailed("Server No Responding");
                    } else {
                        // Connection and timeout errors are mapped to fixed text above; any other
                        // error's text is passed here.
                        listener.onUpcomingEventFailed(String.valueOf(error));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> stringStringMap = new HashMap<>();
                    stringStringMap.put("Authorization", "Bearer " + token);
                    return stringStringMap;
                }
            };
            // Queued only when a next page exists; the caller cannot tell from this method whether
            // a request was sent.
            VolleySingleton.getInstance(context).addToRequestQueue(requestNext);
        }
    }


    /**
     * Success gives one page of events; failure and logout end that page's request.
     */
    public interface onUpcomingListener {

        void onUpcomingEventSuccess(ArrayList<UpcomingModel> upcomingModels);

        void onUpcomingEventFailed(String message);

        void onLogoutServerError();
    }
}
