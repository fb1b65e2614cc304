/*
 * Fetches the category tree with an authenticated GET and turns it into main categories, each
 * carrying its child subcategories, then hands them to onCategoryListener. getCategroy only queues
 * the request on the shared VolleySingleton queue, and the parsed list or an error reaches the
 * listener later from the response or error callback. Failures split three ways: a response field
 * without true goes to onCategoryFailed with the server message, an HTML body goes to
 * onLogoutServerError, and network or parse errors go to onCategoryFailed with a short text.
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
import com.ralralix.model.MainCategoryModel;
import com.ralralix.model.SubCategroyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryApi {
    Context context;
    onCategoryListener listener;
    /**
     * When true, a Select Category entry with empty id and no children is placed at index 0, so
     * server categories start at index 1.
     */
    boolean isshow = false;

    public CategoryApi(Context context, onCategoryListener listener, boolean isshow) {
        this.context = context;
        this.listener = listener;
        this.isshow = isshow;
    }

    public interface onCategoryListener {
        void onCategroySuccess(ArrayList<MainCategoryModel> maincateoryList);

        void onCategoryFailed(String message);

        void onLogoutServerError();
    }

    /**
     * Returns at once; the token is sent as a Bearer Authorization header, built each time Volley
     * asks for headers.
     */
    public void getCategroy(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.categroyApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " Category::" + response);
                    ArrayList<MainCategoryModel> categoryModelArrayList = new ArrayList<>();
                    if (isshow) {
                        // Placeholder entry shown first in the category picker
                        SubCategroyModel subCategroyModel = new SubCategroyModel();
                        subCategroyModel.setId("");
                        subCategroyModel.setSubCategroy_name("");
                        ArrayList<SubCategroyModel> subCategroyModels = new ArrayList<>();
                        MainCategoryModel model = new MainCategoryModel();
                        model.setId("");
                        model.setCategroy_name("Select Category");
                        model.setSubcategroyList(subCategroyModels);
                        // The placeholder is added before parsing, but the list only reaches the
                        // listener on success, so a failed call shows no placeholder.
                        categoryModelArrayList.add(model);
                    }
                    JSONObject object = new JSONObject(response);
                    // A missing response or message key throws JSONException, which lands in the
                    // catch below rather than in the failure branch.
                    String responceCode = object.getString("response");
                    String message = object.getString("message");
                    // Uses contains rather than equals; a JSON boolean true comes back from
                    // getString as "true", so both boolean and string forms pass.
                    if (responceCode.contains("true")) {
                        JSONArray dataArray = object.getJSONArray("data");
                        // Server order is kept, so each category's list index follows the data
                        // array, shifted by one when isshow is set.
                        for (int i = 0; i < dataArray.length(); i++) {
                            MainCategoryModel model = new MainCategoryModel();
                            JSONObject object1 = dataArray.getJSONObject(i);
                            String id = object1.getString("category_id");
                            String cateNm = object1.getString("category_name");
                            // Every category needs a child array, even an empty one; a missing key
                            // throws and discards the whole list, not just this category.
                            JSONArray chidArray = object1.getJSONArray("child");
                            ArrayList<SubCategroyModel> subCategroyModels = new ArrayList<>();
                            for (int j = 0; j < chidArray.length(); j++) {
                                SubCategroyModel subCategroyModel = new SubCategroyModel();
                                JSONObject jsonObject = chidArray.getJSONObject(j);
                                String cateid = jsonObject.getString("category_id");
                                String sub_cateNm = jsonObject.getString("category_name");
                                subCategroyModel.setId(cateid);
                                subCategroyModel.setSubCategroy_name(sub_cateNm);
                                subCategroyModels.add(subCategroyModel);
                            }
                            model.setId(id);
                            model.setCategroy_name(cateNm);
                            model.setSubcategroyList(subCategroyModels);
                            categoryModelArrayList.add(model);
                        }
                        listener.onCategroySuccess(categoryModelArrayList);
                    } else {
                        listener.onCategoryFailed(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The server answered with an HTML page instead of JSON
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onCategoryFailed(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError and TimeoutError get fixed messages; any other VolleyError is
                // passed as its toString text.
                if (error instanceof NoConnectionError) {
                    listener.onCategoryFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onCategoryFailed("Server No Responding");
                } else {
                    listener.onCategoryFailed(String.valueOf(error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Authorization", "Bearer " + token);
                return hashMap;
            }

        };
        // The queue runs the request off the calling thread, and Volley delivers both callbacks on
        // the main thread by default.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
