/*
 * Ends the server session for a bearer token with a GET to Api.logoutApi on the shared Volley
 * queue. Only the response and message fields of the reply are read. A reply marked true goes to
 * onLogoutrSuccess along with the Context given to the constructor. A false reply or an ordinary
 * parse failure goes to onLogoutFailed, and an HTML body goes to onLogoutServerError.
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

public class LogoutApi {

    Context context;
    onLogoutListener listener;

    public LogoutApi(Context context , onLogoutListener listener){
        this.context = context;
        this.listener = listener;
    }

    public interface onLogoutListener{
        void onLogoutServerError();
        /**
         * Receives the same Context that was given to this object's constructor, along with the
         * server's message.
         */
        void onLogoutrSuccess(Context context, String msg);
        void onLogoutFailed(String msg);
    }

    public void logout(final String token){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.logoutApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Logout::" + s);
                    JSONObject object = new JSONObject(s);
                    String response = object.getString("response");
                    String message = object.getString("message");

                    // No data block is read, so a reply marked true succeeds whatever else it
                    // contains.
                    if (response.contains("true")){
                        listener.onLogoutrSuccess(context,message);
                    }else {
                        listener.onLogoutFailed(message);
                    }
                } catch (JSONException e) {
                    // An HTML body in place of JSON is reported through onLogoutServerError. Other
                    // parse failures go to onLogoutFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")){
                        listener.onLogoutServerError();
                    }else {
                        listener.onLogoutFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the parse path, transport errors never reach onLogoutServerError; all
                // three kinds end in onLogoutFailed.
                if (volleyError instanceof NoConnectionError){
                    listener.onLogoutFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onLogoutFailed("Server No Responding");
                }else
                    listener.onLogoutFailed(String.valueOf(volleyError));
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("Authorization","Bearer "+token);
                return map;
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
