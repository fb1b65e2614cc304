/*
 * Fetches tomorrow's events for one category from a paginated POST endpoint and delivers them to a
 * listener as lists of CategroyAllEventModel. getTomorrowEvent asks for the first page. Every
 * successful parse saves the server's next-page URL in the static nextPage, and
 * getNextPageGetwithoath posts to that URL with the same token and category. Both methods parse
 * bodies the same way: the "response" flag decides success or failure, and each event object
 * becomes one model. JSON errors, HTML bodies and transport errors reach separate callbacks.
 * Because nextPage is static, all instances share and overwrite one paging cursor.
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

public class CategoryTomorrowApi {
    /**
     * Needed only to reach the shared request queue at send time.
     */
    Context context;
    /**
     * Read when a response arrives, so results reach whichever listener is stored then.
     */
    onTomorrowListener listener;

    /**
     * Volley delivers request callbacks on the main thread, so these methods run there. Exactly
     * one is called per response.
     */
    public interface onTomorrowListener {
        /**
         * Receives one page of events in server order; the list is empty when the events array is
         * empty.
         */
        void onTomorrowSuccess(ArrayList<CategroyAllEventModel> tomorrow);

        /**
         * Gets the server's message when "response" lacks "true", or the exception text when
         * parsing fails.
         */
        void onTomorrowFailed(String failed);

        /**
         * Called only for a body that is an HTML document rather than JSON.
         */
        void onLogoutServerError();

        /**
         * Gets a fixed text for no connection or a timeout, otherwise the VolleyError's string
         * form.
         */
        void onTomorrowServerFailed(String failed);
    }

    public CategoryTomorrowApi(Context context, onTomorrowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Queues a POST for the first page of tomorrow's events in categoryId, with key as a bearer
     * token; the call returns immediately and the outcome arrives through the listener.
     */
    public void getTomorrowEvent(final String key, final int categoryId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.categoryTomorrowList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " Tomorrow::" + response);
                    ArrayList<CategroyAllEventModel> tomorrowList = new ArrayList<>();
                    // A body that isn't a JSON object throws here and is classified in the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String message = jsonObject.getString("message");
                    // The flag is matched by substring: "true" means success, and "false" sends
                    // the server's message to onTomorrowFailed.
                    if (res.contains("true")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Fetched before the loop, so a page without a paginate object fails as a
                        // whole even if it has events.
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("paginate");
                        JSONArray jsonArray = jsonObject1.getJSONArray("events");
                        // A single missing key in any event throws and discards the whole page.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategroyAllEventModel model = new CategroyAllEventModel();
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            String event_id = jsonObject3.getString("event_id");
                            String event_name = jsonObject3.getString("event_name");
                            String eventImage = jsonObject3.getString("event_image");
                            String event_startteDate = jsonObject3.getString("event_start_datetime");
                            String event_location = jsonObject3.getString("event_location");
                            String liked = jsonObject3.getString("liked");

                            model.setEvent_unique_id(event_id);
                            model.setEvent_name(event_name);
                            model.setEvetn_image(eventImage);
                            model.setEvent_startDate(event_startteDate);
                            model.setEvent_location(event_location);
                            // "liked" must hold an integer string, e.g. "0" gives 0; other text
                            // throws NumberFormatException and is reported as a failure.
                            model.setLiked(Integer.parseInt(liked));
                            tomorrowList.add(model);
                        }
                        // Updated before the listener runs, so onTomorrowSuccess can request the
                        // next page straight away and get the new URL.
                        nextPage = jsonObject2.getString("next_page_url");
                        listener.onTomorrowSuccess(tomorrowList);
                    } else {
                        listener.onTomorrowFailed(message);
                    }


                } catch (JSONException | NumberFormatException e) {
                    // An HTML page in place of JSON fails with exactly this message and is
                    // reported as a logout. Any other parse error is reported as a failure.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                        listener.onLogoutServerError();
                    else
                        listener.onTomorrowFailed(e.getMessage());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection and timeout errors get fixed texts. Any other error passes on
                // the error's own text.
                if (error instanceof NoConnectionError) {
                    listener.onTomorrowServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onTomorrowServerFailed("Server No Responding");
                } else {
                    listener.onTomorrowServerFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Posted as a form field, e.g. categoryId 7 is sent as category_id=7.
                params.put("category_id", String.valueOf(categoryId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The key is placed after "Bearer " exactly as passed in.
                headers.put("Authorization", "Bearer " + key);

                return headers;
            }
        };

        // Every call goes through the one app-wide request queue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * One cursor for all instances: the next page's URL from the most recent successful parse by
     * either method; it holds nothing until a first page succeeds.
     */
    private static String nextPage;

    /**
     * Posts to the URL in nextPage with the same token and category as the first request. Call it
     * only after a page has succeeded, since the check below reads nextPage directly. If the
     * stored URL is the text "null", no request is made and the listener hears nothing.
     */
    public void getNextPageGetwithoath(final String key, final int categoryid) {
        // On Android, getString turns a JSON null into the text "null", which therefore marks the
        // final page; case is ignored.
        if (!nextPage.equalsIgnoreCase("null")) {
            // The saved URL replaces the fixed endpoint, while category_id is still sent in the
            // body.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, nextPage, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {


                        System.out.println(Api.TAG + " Tomorrow::" + response);
                        ArrayList<CategroyAllEventModel> tomorrowList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        String res = jsonObject.getString("response");
                        String message = jsonObject.getString("message");
                        if (res.contains("true")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("paginate");
                            JSONArray jsonArray = jsonObject1.getJSONArray("events");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CategroyAllEventModel model = new CategroyAllEventModel();
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                String event_id = jsonObject3.getString("event_id");
                                String event_name = jsonObject3.getString("event_name");
                                String eventImage = jsonObject3.getString("event_image");
                                String event_startteDate = jsonObject3.getString("event_start_datetime");
                                String event_location = jsonObject3.getString("event_location");
                                String liked = jsonObject3.getString("liked");

                                model.setEvent_unique_id(event_id);
                                model.setEvent_name(event_name);
                                model.setEvetn_image(eventImage);
                                model.setEvent_startDate(event_startteDate);
                                model.setEvent_location(event_location);
                                model.setLiked(Integer.parseInt(liked));
                                tomorrowList.add(model);
                            }
                            // Each success advances the cursor by one page, until next_page_url
                            // comes back null.
                            nextPage = jsonObject2.getString("next_page_url");
                            listener.onTomorrowSuccess(tomorrowList);
                        } else {
                            listener.onTomorrowFailed(message);
                        }


                    } catch (JSONException | NumberFormatException e) {
                        // Same split as in the first-page request: an HTML body means logout, and
                        // anything else is a failure with the exception text.
                        if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                            listener.onLogoutServerError();
                        else
                            listener.onTomorrowFailed(e.getMessage());
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors map to the same texts as for the first page.
                    if (error instanceof NoConnectionError) {
                        listener.onTomorrowServerFailed("No Internet Connection");
                    } else if (error instanceof TimeoutError) {
                        listener.onTomorrowServerFailed("Server No Responding");
                    } else {
                        listener.onTomorrowServerFailed(String.valueOf(error));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("category_id", String.valueOf(categoryid));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + key);
                    return headers;
                }
            };
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

        }
    }
}
