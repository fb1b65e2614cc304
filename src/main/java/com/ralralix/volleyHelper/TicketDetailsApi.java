/*
 * Posts an event id with a bearer token to the ticket-details endpoint through the shared Volley
 * queue and turns the JSON reply into event fields plus a list of ticket models. The caller gets
 * results only through the listener given to the constructor: success with the parsed values,
 * failure with a message, or a logout signal when the body is an HTML page. Network errors, JSON
 * errors and a "response" value without "true" all end in onTicketDetailsFailed. getTicketDetails
 * returns as soon as the request is queued, and the callbacks fire later.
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
import com.ralralix.model.TicketDetailsItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsApi {
    /**
     * Passed to VolleySingleton.getInstance when the request is queued.
     */
    Context context;
    /**
     * Receives exactly one callback per completed request, from either the response or the error
     * listener.
     */
    onTicketDetailsListener listener;

    public TicketDetailsApi(Context context, onTicketDetailsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The token goes into the Authorization header and the event id into the POST form parameters;
     * neither is checked here.
     */
    public void getTicketDetails(final String token, final String eventid) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.ticketDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG+" Ticket Details::" + response);
                    ArrayList<TicketDetailsItemModel> arrayList = new ArrayList<>();
                    JSONObject object = new JSONObject(response);
                    // getString also turns a JSON boolean into text, so both "true" and true from
                    // the server reach the check below as the string "true".
                    String firstNode = object.getString("response");
                    String messageNode = object.getString("message");

                    // This is a substring test, so any value containing "true" counts as success;
                    // anything else sends the server's message to onTicketDetailsFailed.
                    if (firstNode.contains("true")) {
                        // A missing "data", "event" or "tickets" key, or any missing field below,
                        // throws JSONException and the whole reply is reported as a failure, with
                        // no partial list.
                        JSONObject objectNode = object.getJSONObject("data");
                        JSONObject eventNode = objectNode.getJSONObject("event");
                        String Id = eventNode.getString("id");
                        String uniqueId = eventNode.getString("event_unique_id");
                        String eventName = eventNode.getString("event_name");
                        String startDatetime = eventNode.getString("event_start_datetime");
                        String endDatetime = eventNode.getString("event_end_datetime");
                        String organizerName = eventNode.getString("organizer_name");
                        String eventLocation = eventNode.getString("event_location");
                        JSONArray arrayNode = objectNode.getJSONArray("tickets");
                        // An empty "tickets" array still ends in success, with an empty list.
                        for (int i = 0; i < arrayNode.length(); i++) {
                            JSONObject object1 = arrayNode.getJSONObject(i);
                            TicketDetailsItemModel itemModel = new TicketDetailsItemModel();
                            String Title = object1.getString("ticket_title");
                            String Description = object1.getString("ticket_description");
                            // The key name is read exactly as the server sends it.
                            String remaining_qty = object1.getString("ticket_remaning_qty");
                            String price = object1.getString("ticket_price_buyer");
                            String tktType = object1.getString("ticket_type");
                            String tktQty = object1.getString("ticket_qty");
                            String tktId = object1.getString("ticket_id");

                            itemModel.setTicketTitle(Title);
                            itemModel.setTicketDec(Description);
                            itemModel.setTicketPrice(price);
                            itemModel.setTicketType(tktType);
                            itemModel.setTicketQty(tktQty);
                            itemModel.setTicketId(tktId);
                            itemModel.setRemaining_qty(remaining_qty);
                            arrayList.add(itemModel);
                        }
                        // The event fields come from the single "event" object and the list holds
                        // one model per entry in "tickets", in server order.
                        listener.onTicketDetailsSuccess(Id, uniqueId, eventName, startDatetime, endDatetime, organizerName, eventLocation, arrayList);
                    } else {
                        listener.onTicketDetailsFailed(messageNode);
                    }
                } catch (JSONException e) {
                    // An HTML page instead of JSON is treated as a server-side logout
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        // Only that exact parser message triggers logout. Any other parse error goes
                        // to onTicketDetailsFailed.
                        listener.onLogoutServerError();
                    } else {
                        // Other parse errors pass the parser's own message to the caller.
                        listener.onTicketDetailsFailed(e.getMessage());
                    }
                    // The stack trace is printed for both branches above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Connection and timeout errors get fixed, user-facing text instead of
                    // Volley's message.
                    listener.onTicketDetailsFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onTicketDetailsFailed("Server No Responding");
                } else {
                    // Volley errors often carry no message, so the error's own text is passed.
                    listener.onTicketDetailsFailed(String.valueOf(error));
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body.
                Map<String, String> map = new HashMap<>();
                map.put("event_id", eventid);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> stringStringMap = new HashMap<>();
                // The token is sent as given after "Bearer ", so an empty token still produces the
                // header.
                stringStringMap.put("Authorization", "Bearer " + token);
                return stringStringMap;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Callers implement all three methods; each request ends in one of them.
     */
    public interface onTicketDetailsListener {

        void onTicketDetailsSuccess(String Id, String uniqueId, String eventName, String startDatetime, String endDatetime, String orgizerName, String eventLocation, ArrayList<TicketDetailsItemModel> arrayList);

        void onTicketDetailsFailed(String message);

        void onLogoutServerError();
    }
}
