/*
 * Fetches a list of past orders with a bearer-token GET and hands them to a listener as
 * OrderTicketModel objects. orderPast queues the request through VolleySingleton. The response
 * callback walks the "data" array, builds one model per element in server order, and passes the
 * whole list to onOrderPastSuccess. Server refusals, parse failures and network errors all arrive
 * through onOrderPastFailed as a message string. An HTML page in place of JSON triggers
 * onLogoutServerError.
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
import com.ralralix.model.OrderTicketModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPastApi {
    Context context;
    onOrderPastListener listener;

    public OrderPastApi(Context context, onOrderPastListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends no body and sets no retry policy, so Volley's default policy for a Request applies.
     * Returns at once, and the result comes later through the listener.
     */
    public void orderPast(final String token) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Api.orderPast, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(Api.TAG + " Order Past::" + response);

                try {
                    // A fresh list is made per response; an empty "data" array still produces
                    // onOrderPastSuccess with an empty list.
                    ArrayList<OrderTicketModel> eventsList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String msg = jsonObject.getString("message");

                    if (res.contains("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderTicketModel orderTicketModel = new OrderTicketModel();
                            // All seven keys must be present in every element; one missing key
                            // aborts the whole list and reports the JSONException text, so a
                            // partial list is never delivered.
                            JSONObject object = jsonArray.getJSONObject(i);
                            String order_id = object.getString("order_id");
                            String event_unique_id = object.getString("event_unique_id");
                            String event_name = object.getString("event_name");
                            String event_start_datetime = object.getString("event_start_datetime");
                            String event_location = object.getString("event_location");
                            String event_image = object.getString("event_image");
                            String order_tickets = object.getString("order_tickets");

                            orderTicketModel.setOrder_id(order_id);
                            orderTicketModel.setEveny_unique_id(event_unique_id);
                            orderTicketModel.setEvent_name(event_name);
                            orderTicketModel.setStart_dttime(event_start_datetime);
                            orderTicketModel.setEvent_location(event_location);
                            orderTicketModel.setEvent_image(event_image);
                            orderTicketModel.setOrder_tickets(order_tickets);
                            // The list follows the "data" array's order, starting at index 0.
                            eventsList.add(orderTicketModel);

                        }

                        listener.onOrderPastSuccess(eventsList);
                    } else {
                        listener.onOrderPastFailed(msg);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON reaches onLogoutServerError; other parse
                    // failures go to onOrderPastFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderPastFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Network failures share onOrderPastFailed with server refusals, so the
                    // listener sees only the text, for example "No Internet Connection".
                    listener.onOrderPastFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderPastFailed("Server No Responding");
                } else {
                    listener.onOrderPastFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + token);
                return map;
            }
        };


        // The request starts only once it is queued here.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public interface onOrderPastListener {
        void onOrderPastSuccess(ArrayList<OrderTicketModel> orderTicketModelArrayList);

        void onOrderPastFailed(String msg);

        void onLogoutServerError();
    }
}
