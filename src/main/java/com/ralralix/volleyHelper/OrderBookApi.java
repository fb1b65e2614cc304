/*
 * Places a ticket order by posting a JSON body to Api.orderBook with a bearer token, through the
 * shared Volley queue. orderBook packs the event id, the ticket id and quantity lists and the
 * totals into one JSON object. A successful reply's data.token goes to onOrderBookSuccess. Other
 * outcomes go to onOrderBookFailed or, when the parse message names an HTML body, to
 * onLogoutServerError.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralralix.helper.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBookApi {

    Context context;
    onOrderBookListener listener;

    public interface onOrderBookListener{
        /**
         * The token argument here is data.token from the order reply, not the bearer token the
         * request was sent with.
         */
        void onOrderBookSuccess(String token);
        void onOrderBookFailed(String msg);
        void onLogoutServerError();
    }

    public OrderBookApi(Context context, onOrderBookListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void orderBook(final String token,String eventId,String totalTicket,String totalAmount,ArrayList<String>ticketId
            ,ArrayList<String>ticketQty){

        // ticketId and ticketQty become two separate arrays in the body, ticket_id and
        // ticket_type_qty. Nothing here checks that they have the same length or order.
        JSONArray jsonArray = new JSONArray(ticketId);
        JSONArray jsonQty = new JSONArray(ticketQty);

        Map<String,Object> mapParam = new HashMap<>();
        mapParam.put("event_id",eventId);
        mapParam.put("ticket_id",jsonArray);
        mapParam.put("ticket_type_qty",jsonQty);
        // Both totals are sent as the caller's strings, not computed from the lists.
        mapParam.put("total_ticket",totalTicket);
        mapParam.put("total_amount",totalAmount);

        JSONObject jsonObject = new JSONObject(mapParam);
        Log.e("request",jsonObject.toString());
        // With JsonObjectRequest, Volley parses the reply into a JSONObject before onResponse
        // runs. A body that is not JSON reaches the error listener instead and lands in its last
        // branch.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,Api.orderBook,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    System.out.println(Api.TAG + " Order Book::" +jsonObject);
                    String response = jsonObject.getString("response");
                    String message = jsonObject.getString("message");

                    if (response.contains("true")){

                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        String token = jsonObject1.getString("token");

                        listener.onOrderBookSuccess(token);
                    }else {
                        listener.onOrderBookFailed(message);
                    }
                } catch (JSONException e) {
                    // Only getString and getJSONObject on the parsed reply can throw here, for
                    // example when data or data.token is absent. The message text then goes to
                    // onOrderBookFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")){
                        listener.onLogoutServerError();
                    }else {
                        listener.onOrderBookFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError){
                    listener.onOrderBookFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onOrderBookFailed("Server No Responding");
                }else
                    listener.onOrderBookFailed(String.valueOf(volleyError));
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("Content-Type","application/json");
                map.put("Authorization","Bearer "+token);
                return map;
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
