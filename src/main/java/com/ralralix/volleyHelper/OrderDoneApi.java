/*
 * Reports a finished card payment for an order to the server and turns the reply into listener
 * callbacks. getOrderDone builds a form-encoded POST with the payment fields and a bearer token
 * header, then queues it through VolleySingleton. A reply whose "response" contains "true"
 * produces onOrderSuccess with the ticket details from "data". A refusal or a missing field
 * produces onOrderFailed, and an HTML page produces onLogoutServerError. Transport failures go to
 * the separate onOrderServerFailed, so the listener can tell network problems from server
 * refusals.
 */
package com.ralralix.volleyHelper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDoneApi {
    /**
     * Used only to reach the request queue when the request is handed over.
     */
    Context context;
    /**
     * Receives every outcome of getOrderDone from inside Volley's callbacks, never from
     * getOrderDone itself.
     */
    onOrderDoneListener listener;

    public OrderDoneApi(Context context, onOrderDoneListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns at once, and the result arrives later through one of the listener methods. An empty
     * stripetoken or stipeemail leaves that field out of the body. A null in either would throw
     * when Volley calls getParams.
     */
    public void getOrderDone(final String token, final String user_id, final String order_id, final String event_id, final String amount, final String currency, final String stripetoken, final String stipeemail) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Api.orderDone, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(Api.TAG + " Order Done::" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String msg = jsonObject.getString("message");

                    // This is a case-sensitive substring test: "true" passes, while "false" or
                    // "True" goes to onOrderFailed.
                    if (res.contains("true")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // These two values are thrown away, but the reads still require both keys;
                        // if either is missing, getString throws and the catch reports
                        // onOrderFailed.
                        object.getString("order_id");
                        object.getString("event_id");
                        String event_name = object.getString("event_name");
                        String event_start_date = object.getString("event_start_date");
                        String event_end_date = object.getString("event_end_date");
                        String total_ticket = object.getString("total_ticket");
                        String pdf_link = object.getString("pdf_link");
                        String mail_send_ticket = object.getString("mail_send_ticket");

                        // the order and event ids passed in are reported, not the ones in the response
                        listener.onOrderSuccess(order_id, event_id, event_name, event_start_date, event_end_date, total_ticket, pdf_link, mail_send_ticket);
                    } else {
                        // msg is read before the branch, so a reply without "message" fails
                        // parsing even when "response" is true.
                        listener.onOrderFailed(msg);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON leads to onLogoutServerError; any other
                    // parse failure goes to onOrderFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError and TimeoutError get fixed texts; any other VolleyError is
                // passed on as its toString text.
                if (error instanceof NoConnectionError) {
                    listener.onOrderServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderServerFailed("Server No Responding");
                } else {
                    listener.onOrderServerFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("payment_user_id", user_id);
                map.put("payment_order_id", order_id);
                map.put("payment_event_id", event_id);
                map.put("payment_amount", amount);
                map.put("payment_currency", currency);
                // Status and gateway are the same on every call; only the caller's values vary.
                map.put("payment_status", "Done");
                map.put("payment_gateway", "stripe-payment");
                if (!stripetoken.equalsIgnoreCase("")) {
                    map.put("stripeToken", stripetoken);
                }
                if (!stipeemail.equalsIgnoreCase("")) {
                    map.put("stripeEmail", stipeemail);
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The token is appended after "Bearer " unchecked, so an empty token sends just
                // "Bearer ".
                map.put("Authorization", "Bearer " + token);
                return map;
            }
        };

        // 50000 ms, or 50 seconds, is the socket timeout Volley uses for the request.
        int timeout = 50000;
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing on the first failure means Volley never retries, so a request that
                // times out after 50 s goes straight to onErrorResponse as a TimeoutError.
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return timeout;
            }

            @Override
            public int getCurrentRetryCount() {
                return timeout;
            }
        });
        // Nothing is sent until the request is added here.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Each request ends in one call to one of these four methods, chosen by the rules in
     * onResponse and onErrorResponse.
     */
    public interface onOrderDoneListener {
        void onOrderSuccess(String order_id, String event_id, String event_name, String event_start_date, String event_end_date, String total_ticket, String pdf_link, String mail_send_ticket);

        void onOrderFailed(String msg);

        void onOrderServerFailed(String msg);
        /**
         * Takes no message, because the HTML body is dropped once the exception text matches.
         */
        void onLogoutServerError();
    }
}
