/*
 * Posts a registration token with a bearer header and unpacks the server's nested reply into event
 * fields, order fields and per-ticket lists for the listener. The "data" object has four parts:
 * "event", "order_data", "order_ticket" and "ticket_data". The last part holds parallel arrays
 * indexed by ticket type. The quantity array expands each ticket type into one entry per ticket,
 * so ticketId and the RegOrderModel list grow by quantity, while the title, price, fee and
 * quantity lists keep one entry per type. Refusals, bad JSON and network errors all use
 * onOrderRegisterFailed, except an HTML page, which uses onLogoutServerError.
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
import com.ralralix.model.RegOrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRegisterApi {
    Context context;
    onOrderRegisterListener listener;

    public OrderRegisterApi(Context context, onOrderRegisterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * token goes into the Authorization header, and reg_token goes into the form body under
     * "token". Returns at once.
     */
    public void orderRegister(final String token, final String reg_token) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Api.orderRegister, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(Api.TAG + " Order Register::" + response);
                try {
                    // arrayList and ticketId get one entry per ticket; ticketTitle, ticketPrice,
                    // ticketFees and ticketQty get one per ticket type.
                    ArrayList<RegOrderModel> arrayList = new ArrayList<>();
                    ArrayList<String> ticketId = new ArrayList<>();
                    ArrayList<String> ticketTitle = new ArrayList<>();
                    ArrayList<String> ticketPrice = new ArrayList<>();
                    ArrayList<String> ticketFees = new ArrayList<>();
                    ArrayList<String> ticketQty = new ArrayList<>();


                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String msg = jsonObject.getString("message");

                    // This is a case-sensitive substring test on the "response" text.
                    if (res.contains("true")) {

                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONObject event_data = object.getJSONObject("event");
                        // Every key read from "event", "order_data" and "order_ticket" is
                        // required; a missing one sends the JSONException text to
                        // onOrderRegisterFailed before any list is delivered.
                        String event_id = event_data.getString("event_id");
                        String event_name = event_data.getString("event_name");
                        String organizer_name = event_data.getString("organizer_name");
                        String event_start_datetime = event_data.getString("event_start_datetime");
                        String event_end_datetime = event_data.getString("event_end_datetime");

                        JSONObject order_data = object.getJSONObject("order_data");
                        String user_id = order_data.getString("user_id");
                        String guest_id = order_data.getString("gust_id");
                        String order_id = order_data.getString("order_id");
                        String booking_on = order_data.getString("booking_on");

                        JSONObject order_ticket = object.getJSONObject("order_ticket");
                        String order_tickets = order_ticket.getString("order_tickets");
                        String order_amount = order_ticket.getString("order_amount");
                        String order_commission = order_ticket.getString("order_commission");

                        JSONObject ticket_data = object.getJSONObject("ticket_data");
                        // This loop only reads the ids; the list delivered as ticketId is filled
                        // in the quantity loop below instead.
                        JSONArray jsonArray1 = ticket_data.getJSONArray("order_t_id");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            jsonArray1.getString(i);
                        }
                        JSONArray jsonArray2 = ticket_data.getJSONArray("order_t_title");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            String title = jsonArray2.getString(i);
                            ticketTitle.add(title);
                        }
                        // Example: ids ["7","9"], titles ["A","B"] and quantities ["2","1"] give
                        // models ("7 - 1","A"), ("7 - 2","A") and ("9 - 1","B"), ticketId
                        // ["7","7","9"] and ticketQty ["2","1"].
                        JSONArray jsonArray3 = ticket_data.getJSONArray("order_t_qty");
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            String qty = jsonArray3.getString(i);
                            ticketQty.add(qty);
                            // one entry per ticket, numbered from 1
                            for (int k = 0; k < Integer.parseInt(qty); k++) {
                                int number = k + 1;
                                // The id and title are read at the quantity array's index, so both
                                // arrays must be at least as long; a shorter one throws
                                // JSONException and reports onOrderRegisterFailed.
                                String label = jsonArray1.getString(i) + " - " + number;
                                RegOrderModel model = new RegOrderModel(label, jsonArray2.getString(i));
                                arrayList.add(model);
                                ticketId.add(jsonArray1.getString(i));
                            }
                        }
                        // Prices and fees are copied unchanged after the expansion, and their
                        // lengths are not compared with the other arrays.
                        JSONArray jsonArray4 = ticket_data.getJSONArray("order_t_price");
                        for (int i = 0; i < jsonArray4.length(); i++) {
                            String price = jsonArray4.getString(i);
                            ticketPrice.add(price);

                        }
                        JSONArray jsonArray5 = ticket_data.getJSONArray("order_t_fees");
                        for (int i = 0; i < jsonArray5.length(); i++) {
                            String fee = jsonArray5.getString(i);
                            ticketFees.add(fee);
                        }


                        // ticketId and arrayList line up index by index, and so do the four
                        // per-type lists with the server's arrays.
                        listener.onOrderRegisterSuccess(event_id, user_id, guest_id, order_id, order_tickets, order_amount, order_commission, event_name, booking_on, organizer_name, event_start_datetime, event_end_datetime, ticketId, ticketTitle, ticketPrice, ticketFees, ticketQty, arrayList);

                    } else {
                        listener.onOrderRegisterFailed(msg);
                    }
                } catch (JSONException e) {
                    // Only an HTML page in place of JSON reaches onLogoutServerError; other parse
                    // failures go to onOrderRegisterFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderRegisterFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Network failures share onOrderRegisterFailed with server refusals, so the
                    // message text is the only way to tell them apart.
                    listener.onOrderRegisterFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderRegisterFailed("Server No Responding");
                } else {
                    listener.onOrderRegisterFailed(String.valueOf(error));
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("token", reg_token);
                return map;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + token);
                return map;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Each request ends in either onOrderRegisterSuccess, onOrderRegisterFailed or
     * onLogoutServerError.
     */
    public interface onOrderRegisterListener {
        void onOrderRegisterSuccess(String event_id,
                                    String user_id ,
         String guest_id,
                                    String order_id,
                                    String order_tickets ,
         String order_amount,
                                    String order_commission,
                                    String event_name,
                                    String booking_on,
                                    String organizer_name,
                                    String event_start_datetime,
                                    String event_end_datetime,
                                    ArrayList<String> ticketId,
                                    ArrayList<String> ticketTitle,
                                    ArrayList<String> ticketPrice,
                                    ArrayList<String> ticketFees,
                                    ArrayList<String> ticketQty,
                                    ArrayList<RegOrderModel> arrayList);

        void onOrderRegisterFailed(String msg);

        void onLogoutServerError();
    }
}
