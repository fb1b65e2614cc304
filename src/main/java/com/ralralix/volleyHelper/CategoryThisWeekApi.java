/*
 * Loads one category's events page by page with authenticated POSTs, turning each page's events
 * array into CategroyAllEventModel rows for onThisWeekListener. getThisWeekEvent posts category_id
 * to the fixed list endpoint. getNextPageGetwithoath posts to the URL saved from the last page's
 * paginate.next_page_url, so it must be called only after a page has loaded. That URL is a static
 * field shared by every instance, and the last response to finish parsing overwrites it. Each
 * callback carries one page, so the caller appends them; rejections and parse errors go to
 * onThisWeekFailed, HTML replies to onLogoutServerError and network errors to
 * onThisWeekServerFailed.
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
import com.ralralix.model.CategroyAllEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryThisWeekApi {
    Context context;
    onThisWeekListener listener;
    /**
     * Holds the next page's URL as the server sent it; because it is static, two lists loading at
     * once would share and overwrite it.
     */
    private static String nextPage;

    public CategoryThisWeekApi(Context context, onThisWeekListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface onThisWeekListener {
        void onThisWeekuccess(ArrayList<CategroyAllEventModel> allEventModelArrayList);

        void onThisWeekFailed(String message);

        void onThisWeekServerFailed(String responce);

        void onLogoutServerError();

    }

    /**
     * cateId becomes the category_id form field through String.valueOf, so for example 12 is sent
     * as "12".
     */
    public void getThisWeekEvent(final String token, int cateId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.categoryThisWeekList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " This Week::" + response);
                    // A fresh list per response, so each success callback carries only that page's
                    // events, never earlier ones.
                    ArrayList<CategroyAllEventModel> modelArrayList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    String responceCode = jsonObject.getString("response");
                    String message = jsonObject.getString("message");
                    // A JSON boolean true reads back from getString as "true", so contains accepts
                    // it as well as the string form.
                    if (responceCode.contains("true")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // paginate is read before the events, so a page missing it fails entirely
                        // even if its events are intact.
                        JSONObject paginateObject = object.getJSONObject("paginate");
                        JSONArray eventArray = object.getJSONArray("events");
                        for (int i = 0; i < eventArray.length(); i++) {
                            CategroyAllEventModel model = new CategroyAllEventModel();
                            JSONObject eventObnject = eventArray.getJSONObject(i);
                            String event_id = eventObnject.getString("event_id");
                            String event_name = eventObnject.getString("event_name");
                            String event_image = eventObnject.getString("event_image");
                            String start_datetime = eventObnject.getString("event_start_datetime");
                            String location = eventObnject.getString("event_location");
                            String liked = eventObnject.getString("liked");

                            model.setEvent_unique_id(event_id);
                            model.setEvent_name(event_name);
                            model.setEvetn_image(event_image);
                            model.setEvent_startDate(start_datetime);
                            model.setEvent_location(location);
                            // liked must be numeric text; Integer.parseInt on anything else throws
                            // NumberFormatException, caught below with the JSON errors, so one bad
                            // row drops the whole page.
                            model.setLiked(Integer.parseInt(liked));
                            modelArrayList.add(model);
                        }
                        // Saved only after every row has parsed; if parsing fails, the old URL
                        // stays and the next call asks for the same page again.
                        nextPage = paginateObject.getString("next_page_url");
                        listener.onThisWeekuccess(modelArrayList);
                    } else {
                        // The listener gets an empty string here, not the server's message.
                        listener.onThisWeekFailed("");
                    }
                } catch (JSONException | NumberFormatException e) {

                    // The server answered with an HTML page instead of JSON
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onThisWeekFailed(e.getMessage());
                    }
                    // The stack trace is printed after the listener call, so it follows any output
                    // the listener produces.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failures use onThisWeekServerFailed rather than onThisWeekFailed,
                // so the caller can tell them apart from rejected responses.
                if (error instanceof NoConnectionError) {
                    listener.onThisWeekServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onThisWeekServerFailed("Server No Responding");
                } else {
                    listener.onThisWeekServerFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", String.valueOf(cateId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Authorization", "Bearer " + token);
                return hashMap;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Does nothing when the saved URL is "null"; otherwise it posts to that URL with the same
     * headers and a category_id body, and hands the next page to the same listener callbacks.
     */
    public void getNextPageGetwithoath(final String token, final int categoryForOtherListId) {
        // The server sends "null" as next_page_url on the last page
        if (!nextPage.equalsIgnoreCase("null")) {
            // Example: page 1 returns a next_page_url and this call loads page 2; if page 2 sends
            // JSON null, getString stores "null" and the following call returns without a request.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, nextPage, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println(Api.TAG + " This Week::" + response);
                        ArrayList<CategroyAllEventModel> modelArrayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        String responceCode = jsonObject.getString("response");
                        String message = jsonObject.getString("message");
                        if (responceCode.contains("true")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONObject paginateObject = object.getJSONObject("paginate");
                            JSONArray eventArray = object.getJSONArray("events");
                            for (int i = 0; i < eventArray.length(); i++) {
                                CategroyAllEventModel model = new CategroyAllEventModel();
                                JSONObject eventObnject = eventArray.getJSONObject(i);
                                String event_id = eventObnject.getString("event_id");
                                String event_name = eventObnject.getString("event_name");
                                String event_image = eventObnject.getString("event_image");
                                String start_datetime = eventObnject.getString("event_start_datetime");
                                String location = eventObnject.getString("event_location");
                                String liked = eventObnject.getString("liked");

                                model.setEvent_unique_id(event_id);
                                model.setEvent_name(event_name);
                                model.setEvetn_image(event_image);
                                model.setEvent_startDate(start_datetime);
                                model.setEvent_location(location);
                                model.setLiked(Integer.parseInt(liked));
                                modelArrayList.add(model);
                            }
                            // Moves the cursor forward only after the whole page has parsed, so a
                            // failed page can be retried with the same URL.
                            nextPage = paginateObject.getString("next_page_url");
                            listener.onThisWeekuccess(modelArrayList);
                        } else {
                            // Same empty message as on the first page.
                            listener.onThisWeekFailed("");
                        }
                    } catch (JSONException | NumberFormatException e) {

                        // The server answered with an HTML page instead of JSON
                        if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                            listener.onLogoutServerError();
                        } else {
                            listener.onThisWeekFailed(e.getMessage());
                        }
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        listener.onThisWeekServerFailed("No Internet Connection");
                    } else if (error instanceof TimeoutError) {
                        listener.onThisWeekServerFailed("Server No Responding");
                    } else {
                        listener.onThisWeekServerFailed(String.valueOf(error));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // categoryForOtherListId is posted as given; nothing here checks that it
                    // matches the cateId that produced the saved URL.
                    params.put("category_id", String.valueOf(categoryForOtherListId));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Authorization", "Bearer " + token);
                    return hashMap;
                }
            };
            // A second call made before this page returns reads the same saved URL and fetches
            // this page again, so wait for each page before asking for the next.
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }
}
