/*
 * Asks the server to start a password reset for an email address and reports the result through
 * onForgotPasswordListener. forgotpassword posts the address as a form field with no Authorization
 * header, sets a custom retry policy, and queues the request. The response listener passes on the
 * server's message as success or failure. Parse errors and transport errors become failures,
 * except an HTML reply, which is reported as onLogoutServerError.
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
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

public class ForgotPassowrdApi {
    Context context;
    onForgotPasswordListener listener;

    public ForgotPassowrdApi(Context context, onForgotPasswordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * No bearer token is sent, so this call needs no prior sign-in token.
     */
    public void forgotpassword(String emailid) {
        StringRequest request=new StringRequest(Request.Method.POST, Api.forgotpassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println(Api.TAG + " Forgot::" + res);
                    JSONObject jr = new JSONObject(res);
                    String response = jr.getString("response");
                    String message = jr.getString("message");


                    // A case-sensitive substring test. Both branches hand over only the server's
                    // message.
                    if (response.contains("true")) {

                        listener.onForgotSuccess(message);
                    }
                    else {
                       listener.onForgotFailed(message);
                    }

                } catch (JSONException e) {
                    // The unbraced if/else covers only the two listener calls, so printStackTrace
                    // runs after either one.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))

                        listener.onLogoutServerError();
                    else
                        listener.onForgotFailed(e.getMessage());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every transport error is logged before it is mapped to a listener message.
                Log.e("ERROR:::::", String.valueOf(error));

                if (error instanceof NoConnectionError) {
                    listener.onForgotFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onForgotFailed("Server No Responding");
                } else {
                    // Any other error reaches the listener as its toString, which is the class
                    // name plus any message.
                    listener.onForgotFailed(String.valueOf(error));

                }
            }

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", emailid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // States the same form encoding that Volley uses for the getParams body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };


        // Each attempt may wait 50000 ms, that is 50 seconds. retry rethrows the error it is
        // given, so Volley makes no second attempt and the first timeout or failure goes straight
        // to the ErrorListener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                // Only reported to Volley. retry throws before any count could matter, so this
                // number does not add attempts.
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // The policy must be set before this call, because the queue may start the request as soon
        // as it is added.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * onLogoutServerError fires only for an HTML reply, even though this request carries no token.
     */
    public interface onForgotPasswordListener{

        void onForgotSuccess(String msg);

        void onForgotFailed(String msg);

        void onLogoutServerError();


    }

}
