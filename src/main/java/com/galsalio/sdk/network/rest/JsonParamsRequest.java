/*
 * A Volley request whose response body is parsed into a JSONObject and handed to the listener. One
 * constructor sends form parameters, which Volley's default getBody encodes; the other sends a raw
 * byte body with its own content type, leaving params null so no form encoding happens. Headers
 * given through setHeaders replace Volley's defaults, and failed requests are logged with their
 * URL and HTTP status before the error listener runs.
 */
package com.galsalio.sdk.network.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.network.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamsRequest extends Request<JSONObject> implements ICustomHeaderRequest{
	
    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> params;
    private final String contentType;
    private final byte[] content;
    private Map<String, String> headers;

    /**
     * Make a request with form parameters and return a parsed JSON object.
     *
     * @param method HTTP method of the request
     * @param url URL of the request to make
     * @param params Map of request parameters
     */
    public JsonParamsRequest(int method, String url,
    		Map<String, String> params,
    		Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.content = null;
        // With both content fields null, getBodyContentType and getBody fall back to Volley's form
        // encoding of params.
        this.contentType = null;
        mListener = listener;
    }
    
    public JsonParamsRequest(int method, String url,
    		String contentType,
    		byte[] content,
    		Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = null;
        this.contentType = contentType;
        this.content = content;
        mListener = listener;
    }
    
    @Override
    protected Map<String, String> getParams()
            throws com.android.volley.AuthFailureError {
            return params;
    };

	@Override
	public String getBodyContentType() {
		return contentType==null ? super.getBodyContentType() : contentType;
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		return content == null ? super.getBody() : content;
	}

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
    @Override
    public void deliverError(VolleyError error) {
        DefaultLogger.e("Galsalio.Net.RestRequestBuilder", "Request error - " + getUrl() + " :: status=" + NetworkUtils.statusCode(error), error);
        super.deliverError(error);
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // The charset comes from the response's Content-Type header, falling back to
            // getParamsEncoding (UTF-8 unless overridden) when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, getParamsEncoding()));
            // Cache headers are parsed from the response so Volley can cache the parsed result
            // under its usual rules.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        catch (OutOfMemoryError oome) {
        	result = Response.error(new ParseError(oome));
		}
        return result;
    }
    
	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map, which is the state until setHeaders is called, falls back to Volley's own
		// headers.
		return this.headers != null ? this.headers : super.getHeaders();
	}
}
