/*
 * Sends one authorized GET for an order's tickets through the app-wide Volley queue and turns the
 * JSON reply into a list of OrderTicketDetailModel objects for the listener. The constructor
 * stores the context and the listener; orderTicketDetails builds a StringRequest whose success
 * handler parses the reply and whose error handler maps Volley errors to messages. A reply leads
 * to one of three listener calls: success with the list, failure with a message, or
 * onLogoutServerError when an HTML page comes back in place of JSON.
 */
package com.ralralix.volleyHelper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.model.OrderTicketDetailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the tickets of one order by GET, one OrderTicketDetailModel per attendee.
 */
public class OrderTicketDetailsApi {
    /**
     * Only used to reach the VolleySingleton queue, whose getInstance keeps the application
     * context rather than this one.
     */
    Context context;
    onOrderTicketDetailsListener listener;

    public OrderTicketDetailsApi(Context context, onOrderTicketDetailsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * orderId is appended to the URL as is, like in OrderSummeryApi.
     */
    public void orderTicketDetails(final String token, final String orderId) {
        // Volley delivers both listeners on the main thread, so listener methods may touch views
        // directly.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Api.orderTicketDetails + orderId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " Order Tickets::" + response);
                    ArrayList<OrderTicketDetailModel> ticketList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before the success check, so a reply lacking message
                    // fails even when response is true, ending in the catch below.
                    String res = jsonObject.getString("response");
                    String msg = jsonObject.getString("message");

                    // Any response value containing true counts as success, whatever else the
                    // string holds.
                    if (res.contains("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array still reaches onOrderTicketDetailSuccess with an
                        // empty list; one missing key in any element throws and drops the whole
                        // list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrderTicketDetailModel model = new OrderTicketDetailModel();
                            model.setEventid(object.getString("event_id"));
                            model.setOrder_id(object.getString("order_id"));
                            model.setOt_fName(object.getString("ot_f_name"));
                            model.setOt_lName(object.getString("ot_l_name"));
                            model.setOt_email(object.getString("ot_email"));
                            model.setOt_ticketid(object.getString("ot_ticket_id"));
                            model.setOt_qr_code(object.getString("ot_qr_code"));
                            model.setOt_qr_image(object.getString("ot_qr_image"));
                            model.setTicket_title(object.getString("ticket_title"));
                            model.setTicket_des(object.getString("ticket_description"));
                            model.setEvent_Name(object.getString("event_name"));
                            model.setEvent_des(object.getString("event_description"));
                            model.setEvent_org(object.getString("organizer_name"));
                            model.setStat_dttime(object.getString("event_start_datetime"));
                            model.setEnd_dttime(object.getString("event_end_datetime"));
                            model.setEvent_location(object.getString("event_location"));
                            ticketList.add(model);
                        }
                        listener.onOrderTicketDetailSuccess(ticketList);
                    } else {
                        listener.onOrderTicketDetailFailed(msg);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON reaches onLogoutServerError; other parse
                    // failures go to onOrderTicketDetailFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderTicketDetailFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError and TimeoutError get fixed messages; any other error, such as
                // the AuthFailureError Volley raises for a 401, is passed on as its toString text.
                if (error instanceof NoConnectionError) {
                    listener.onOrderTicketDetailFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderTicketDetailFailed("Server No Responding");
                } else {
                    listener.onOrderTicketDetailFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for these headers when it performs the request, so the token
                // captured at the call is the one sent, even if the session changes after
                // queueing.
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + token);
                return map;
            }
        };

        // Queueing returns at once; the result arrives later through the listener, never as a
        // return value.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Callers implement all three methods; onLogoutServerError carries no message.
     */
    public interface onOrderTicketDetailsListener {
        void onOrderTicketDetailSuccess(ArrayList<OrderTicketDetailModel> orderTicketDetailModelArrayList);

        void onOrderTicketDetailFailed(String message);

        void onLogoutServerError();
    }
}
