/*
 * Sends the names and emails for each ticket of an order as a JSON POST and reports whether the
 * server stored them. orderStore turns the four lists into JSON arrays and wraps them, with the
 * order, event and user ids, in one JSON object. It then queues a JsonObjectRequest through
 * VolleySingleton with a long retry policy. Volley parses the reply into a JSONObject before
 * onResponse runs. Success passes no data on; only the call to onOrderStoreSuccess signals it.
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralralix.helper.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStoreApi {
    Context context;
    onOrderStroreListener listener;

    public OrderStoreApi(Context context, onOrderStroreListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * The four lists go out as separate arrays matched by index, so entry i of each describes the
     * same ticket; their lengths are not compared here.
     */
    public void orderStore(final String token, final String event_id, final String order_id, final String user_id, final ArrayList<String> fir_name, final ArrayList<String> last_name, final ArrayList<String> email, final ArrayList<String> ticket_id) {
        JSONArray jsFir_name = new JSONArray(fir_name);
        JSONArray jsLast_name = new JSONArray(last_name);
        JSONArray jsemail = new JSONArray(email);
        JSONArray jsTicket_id = new JSONArray(ticket_id);
        // Values are typed Object because the ids are strings while the names, emails and ticket
        // ids are nested JSONArrays.
        Map<String,Object> mapParam=new HashMap< >();

        mapParam.put("order_id",order_id);
        mapParam.put("event_id",event_id);
        mapParam.put("user_id",user_id);
        mapParam.put("fname_on_ticket",jsFir_name);
        mapParam.put("lname_on_ticket",jsLast_name);
        mapParam.put("email_on_ticket",jsemail);
        mapParam.put("ticket_id",jsTicket_id);
        JSONObject jsonObject = new JSONObject(mapParam);
        // Logs the whole request body, names and emails included, at error level under the tag
        // "store".
        Log.e("store",jsonObject.toString());


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,Api.orderStore , jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(Api.TAG + " Order Store::" + response);

                    // response has already been parsed, so only a missing or wrongly typed key can
                    // throw here.
                    String res = response.getString("response");
                    String msg = response.getString("message");

                    if (res.contains("true")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // These values go unused, but each read still requires its key; a reply
                        // missing any of them, "gust_id" and "BOOKING_ON" included, reports
                        // onOrderStoreFailed instead of success.
                        String event_id = jsonObject.getString("event_id");
                        String user_id = jsonObject.getString("user_id");
                        String guest_id = jsonObject.getString("gust_id");
                        String order_id = jsonObject.getString("order_id");
                        String order_amount = jsonObject.getString("order_amount");
                        String event_name = jsonObject.getString("event_name");
                        String booking_on = jsonObject.getString("BOOKING_ON");

                        listener.onOrderStoreSuccess();

                    } else {
                        listener.onOrderStoreFailed(msg);
                    }
                } catch (JSONException e) {
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onOrderStoreFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Every failure, network or server, ends in onOrderStoreFailed with a text
                    // message.
                    listener.onOrderStoreFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onOrderStoreFailed("Server No Responding");
                } else {
                    // Replies that fail Volley's JSON parsing land here with the VolleyError
                    // text.
                    listener.onOrderStoreFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", "Bearer " + token);
                return map;
            }


        };

        // The first timeout is 120 s, with at most 2 retries and a backoff multiplier of 1. Volley
        // adds the current timeout to itself on each retry, so the attempts wait 120 s, 240 s and
        // 480 s, about 14 minutes in all, before onErrorResponse gets a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(

                120000,

                2,


                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request starts only once it is queued here.
        VolleySingleton.getInstance(context).addToRequestQueue(request);


    }


    public interface onOrderStroreListener {
        void onOrderStoreSuccess();

        void onOrderStoreFailed(String msg);

        void onLogoutServerError();
    }
}
