/*
 * Builds a Volley string request whose HTTP method and form parameters are fixed when it is
 * created. Headers start empty and grow through addHeader, which hands each raw header string to
 * NetworkUtils2.putHeader. getHeaders then returns that same map to Volley.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

public class HeaderStringRequest extends StringRequest {
   private Map<String, String> headers = new HashMap<String, String>(1);
   private Map<String, String> params;
   
   public HeaderStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params, int method) {
      super(method, url, listener, errorListener);
      this.params = params;
   }
   
   @Override
   protected Map<String, String> getParams() throws AuthFailureError {
      // The map passed to the constructor is returned as it was stored, so changes the caller
      // makes to it before the request is sent are seen here.
      return params;
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError {
      return headers;
   }

   public void addHeader(String header) {
      NetworkUtils2.putHeader(headers, header);
   }
}
