/*
 * Signs a user in by posting email and password as form fields to Api.loginApi through the shared
 * Volley queue. A successful reply's data object supplies the token and profile fields passed to
 * onLoginSuccess. Every other outcome, whether the server refuses, parsing fails or the network
 * fails, ends in onLoginFailed with a text message. No Authorization header is sent; the token
 * arrives in the reply.
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.util.Log;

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

public class LoginApi {

    Context context;
    onLoginListener listener;

    public interface onLoginListener{
        /**
         * Arguments come in this order, not the reply's: message, token, profile_pic, id,
         * firstname, lastname, email.
         */
        void onLoginSuccess(String msg,String token,String profilePic,String id, String firstName,String lastName,String email);
        void onLoginFailed(String msg);
    }

    public LoginApi(Context context,onLoginListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void loginUser(final String email, final String pass){

        StringRequest request = new StringRequest(Request.Method.POST, Api.loginApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    String response = jsonObject.getString("response");
                    String message = jsonObject.getString("message");

                    // All six data fields must be present. A missing one throws before
                    // onLoginSuccess, and the exception's message goes to onLoginFailed.
                    if (response.contains("true")){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        String token = jsonObject1.getString("token");

                        String id = jsonObject1.getString("id");
                        String firstName = jsonObject1.getString("firstname");
                        String lastName = jsonObject1.getString("lastname");
                        String email = jsonObject1.getString("email");
                        String profilePic = jsonObject1.getString("profile_pic");

                        // The message passed on is the server's top-level text, not a fixed
                        // string.
                        listener.onLoginSuccess(message, token, profilePic, id, firstName, lastName, email);
                    }else {
                        listener.onLoginFailed(message);
                    }


                } catch (JSONException e) {
                    listener.onLoginFailed(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Login ::",volleyError.toString());
                // Transport errors reuse onLoginFailed, so a caller sees network trouble and wrong
                // credentials through the same callback, told apart only by the text.
                if (volleyError instanceof NoConnectionError){
                    listener.onLoginFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onLoginFailed("Server No Responding");
                }else
                    listener.onLoginFailed(String.valueOf(volleyError));
            }
        }){
            @Override
            protected Map<String, String> getParams()  {

                Map<String,String> map = new HashMap<>();
                map.put("email",email);
                map.put("password",pass);
                        return map;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }
}
