/*
 * Loads the summary of one order with a GET and passes its per-ticket lists and totals to a
 * listener. getOrderSummery appends the order id to the summary URL, adds a bearer token header
 * and queues the request through VolleySingleton. The reply's "data" holds four arrays (titles,
 * prices, quantities and sub-totals), each copied into its own list in array order, plus single
 * event and payment fields. A refusal or parse failure goes to onOrderSumeryFailed, a network
 * failure to onOrderSumeryServerFailed and an HTML page to onLogoutServerError.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummeryApi {
    Context context;
    onOrderSummeryListener listener;

    public OrderSummeryApi(Context context, onOrderSummeryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * order_id is joined onto the URL exactly as given, with no encoding, so characters such as
     * spaces or slashes reach the URL unchanged. Returns at once.
     */
    public void getOrderSummery(final String token, final String order_id) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Api.orderSummery + order_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " Summary::" + response);
                    // Fresh lists are built for each response, so results from earlier calls never
                    // mix in.
                    ArrayList<String> t_title = new ArrayList<>();
                    ArrayList<String> t_price = new ArrayList<>();
                    ArrayList<String> t_qty = new ArrayList<>();
                    ArrayList<String> t_subT = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String msg = jsonObject.getString("message");

                    // When "response" does not contain "true", the message goes to onOrderSumeryFailed.
                    if (res.contains("true")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // Each array is copied on its own and the lengths are never compared, so
                        // the four lists match in size only if the server's arrays do.
                        JSONArray jsonArray1 = object.getJSONArray("ticket_title");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            String title = jsonArray1.getString(i);
                            t_title.add(title);
                        }
                        JSONArray jsonArray2 = object.getJSONArray("ticket_price");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            String price = jsonArray2.getString(i);
                            t_price.add(price);
                        }
                        JSONArray jsonArray3 = object.getJSONArray("tickets_qty");
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            String qty = jsonArray3.getString(i);
                            t_qty.add(qty);
                        }
                        JSONArray jsonArray4 = object.getJSONArray("ticket_sub_total");
                        for (int i = 0; i < jsonArray4.length(); i++) {
                            String subTotal = jsonArray4.getString(i);
                            t_subT.add(subTotal);
                        }
                        // All eight single keys are required; a missing one aborts with
                        // onOrderSumeryFailed even though the arrays were already copied.
                        String event_name = object.getString("event_name");
                        String total_tickets = object.getString("total_tickets");
                        String event_start_date = object.getString("event_start_date");
                        String event_end_date = object.getString("event_end_date");
                        String total_amount = object.getString("total_amount");
                        // This local shadows the parameter, so the listener receives the order id
                        // from the reply rather than the one in the request URL.
                        String order_id = object.getString("order_id");
                        String organization_link = object.getString("organization_link");
                        String pdf_link = object.getString("pdf_link");

                        // Example: ticket_title ["VIP","General"] and tickets_qty ["1","3"] arrive
                        // as title ["VIP","General"] and qty ["1","3"]; index i in each list
                        // describes the same ticket type.
                        listener.onOrderSumerySuccess(t_title, t_price, t_qty, t_subT, event_name, total_tickets, event_start_date, event_end_date, total_amount, order_id, organization_link, pdf_link);
                    } else {
                        listener.onOrderSumeryFailed(msg);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON reaches onLogoutServerError; other parse
                    // failures go to onOrderSumeryFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderSumeryFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Network failures use the separate server-failure callback, so
                    // onOrderSumeryFailed carries only server or parsing messages.
                    listener.onOrderSumeryServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderSumeryServerFailed("Server No Responding");
                } else {
                    listener.onOrderSumeryServerFailed(String.valueOf(error));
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

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public interface onOrderSummeryListener {
        void onOrderSumerySuccess(ArrayList<String> title,
                                  ArrayList<String> price,
                                  ArrayList<String> qty,
                                  ArrayList<String> subT,
                                  String event_name,
                                  String total_tickets,
                                  String event_start_date,
                                  String event_end_date,
                                  String total_amount,
                                  String order_id,
                                  String organization_link,
                                  String pdf_link);

        void onOrderSumeryFailed(String msg);

        void onOrderSumeryServerFailed(String msg);

        /**
         * Carries no message, because the HTML body is dropped once the exception text matches.
         */
        void onLogoutServerError();
    }
}
