/*
 * Cancels an order by posting its id as a form field to Api.orderCancel with a bearer token,
 * through the shared Volley queue. A successful reply's data object supplies the order, event and
 * ticket details passed to onOrderCancelSuccess. A refused reply, a parse failure or a network
 * error goes to onOrderCancelFailed. A body that parses as HTML goes to onLogoutServerError.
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

public class OrderCancelApi {
    Context context;
    onOrderCancelListener listener;

    public interface onOrderCancelListener{
        /**
         * responseOrderId comes from the reply's order_id, not from the id passed to cancelApi.
         * The other values are the reply's event_id, event_name, event_start_date, event_end_date
         * and total_ticket, in that order.
         */
        void onOrderCancelSuccess(String responseOrderId,String eventId,String eventName,
                                  String evevntStartDate,String eventEndDate,String totalTicket);
        void onOrderCancelFailed(String msg);
        void onLogoutServerError();
    }

    public OrderCancelApi(Context context , onOrderCancelListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void cancelApi(final String token,final String orderId){
        StringRequest request = new StringRequest(Request.Method.POST, Api.orderCancel, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Order Cancel::" +s);
                    JSONObject jsonObject = new JSONObject(s);

                    String response = jsonObject.getString("response");
                    String message = jsonObject.getString("message");

                    // Success means the response field contains the text true. Otherwise the
                    // server's message is passed on unchanged and data is never read.
                    if (response.contains("true")){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        // All six data fields are required. A missing one throws, and unless the
                        // body was HTML, onOrderCancelFailed gets the exception's message.
                        String responseOrderId = jsonObject1.getString("order_id");
                        String eventId = jsonObject1.getString("event_id");
                        String eventName = jsonObject1.getString("event_name");
                        String startDate = jsonObject1.getString("event_start_date");
                        String endDate = jsonObject1.getString("event_end_date");
                        String totalTicket = jsonObject1.getString("total_ticket");

                       listener.onOrderCancelSuccess(responseOrderId,eventId,eventName,startDate,endDate,totalTicket);
                    }else{
                        listener.onOrderCancelFailed(message);
                    }
                } catch (JSONException e) {
                    // Only this exact org.json message, produced when the body starts with
                    // <!DOCTYPE, is routed to onLogoutServerError.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")){
                        listener.onLogoutServerError();
                    }else {
                        listener.onOrderCancelFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No connection and timeout get fixed messages. Any other VolleyError goes to
                // onOrderCancelFailed as its class name and message through String.valueOf.
                if (volleyError instanceof NoConnectionError){
                    listener.onOrderCancelFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onOrderCancelFailed("Server No Responding");
                }else
                    listener.onOrderCancelFailed(String.valueOf(volleyError));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<>();
                map.put("order_id",orderId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("Authorization","Bearer "+token);
                return map;
            }
        };

        // Each call goes through the app-wide request queue, the same as the other helpers.
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }
}
