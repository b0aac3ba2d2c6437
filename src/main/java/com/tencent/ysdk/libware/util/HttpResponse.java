/*
 * Holds a server reply as a JSONObject, built either by parsing body text or by copying another
 * object's top-level entries.
 */
package com.tencent.ysdk.libware.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** A server reply: the JSON object of the body. */
public class HttpResponse extends JSONObject {

    public HttpResponse(String json) throws JSONException {
        super(json);
    }

    public HttpResponse(JSONObject source) throws JSONException {
        super();
        // A null source gives an empty object; nested values are shared with the source, not
        // cloned.
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, source.get(key));
            }
        }
    }
}
