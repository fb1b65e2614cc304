/*
 * Builds a multipart/form-data upload for Volley. Subclasses supply text fields through getParams
 * and files through getByteData. getBody writes each text part, then each file part, then the
 * closing boundary, all with the boundary fixed when the request is created. The response is
 * passed on whole, with its cache headers parsed, to the listener given to the constructor.
 */
package com.ralralix.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields of getParams() followed by
 * the files of getByteData(). The raw NetworkResponse is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Fixed once per request, so getBodyContentType and getBody send the same value; each new
     * request gets the current millisecond time.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Parts follow the map's iteration order; with no params and no files the body is only
            // the closing boundary.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(bos, entry.getKey(), entry.getValue());
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(bos, entry.getKey(), entry.getValue());
                }
            }

            // closing boundary
            write(bos, twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when a write throws IOException; the request then has a null body.
        return null;
    }

    /**
     * The file parts, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is not parsed: the NetworkResponse itself is the result, so status, headers and
        // bytes all reach the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void buildTextPart(ByteArrayOutputStream bos, String parameterName, String parameterValue) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        write(bos, lineEnd);
        // A null value is sent as an empty field. For name "city" and value "Oslo" this writes the
        // boundary line, the Content-Disposition line, a blank line, then "Oslo" and CRLF.
        write(bos, (parameterValue == null ? "" : parameterValue) + lineEnd);
    }

    private void buildDataPart(ByteArrayOutputStream bos, String inputName, DataPart dataFile) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        // A null or blank type leaves out the Content-Type line.
        if (dataFile.getType() != null && !dataFile.getType().trim().isEmpty()) {
            write(bos, "Content-Type: " + dataFile.getType() + lineEnd);
        }
        write(bos, lineEnd);
        // The bytes are written as given, with no encoding; the CRLF after them ends the part
        // before the next boundary.
        bos.write(dataFile.getContent());
        write(bos, lineEnd);
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Headers and text values are encoded as UTF-8, so non-ASCII names and values keep their
        // characters.
        bos.write(text.getBytes("UTF-8"));
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            // The array is stored as passed, not copied, so changes to it before the body is built
            // show up in the upload.
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
