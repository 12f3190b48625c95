/*
 * Turns a server reply into its status, error text and HTTP code, and judges whether it counts as
 * an error. parse sends replies that RestResponse.isError flags to fromBuffer, which keeps the raw
 * body as the error text. Other replies are read as JSON. Subclasses reuse parseFields for the
 * shared fields.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BaseResponse {

  public int code;
  public String status;
  public String error;

  public BaseResponse() {
  }

  public BaseResponse(String status, String error, int code) {
    this.status = status;
    this.error = error;
    this.code = code;
  }

  void parseFields(final JSONObject jsonObject) {
    if (jsonObject != null) {
      try {
        // optString gives "" for a missing key, so after this call status and error are empty
        // rather than null.
        status = jsonObject.optString("status");
        error = jsonObject.optString("error");
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  static BaseResponse parse(final HttpClient.RestResponse buffer) {
    BaseResponse response = null;
    if (buffer != null && !TextUtils.isEmpty(buffer.getBody())) {

      if (HttpClient.RestResponse.isError(buffer)) {
        response = fromBuffer(buffer);
      } else {
        try {
          JSONObject jsonObject = new JSONObject(buffer.getBody());

          response = new BaseResponse();
          response.parseFields(jsonObject);
          response.code = buffer.getCode();
        } catch (Throwable e) {
          e.printStackTrace();
          // Malformed JSON gives null, just as an absent or empty body does, so callers must
          // handle null.
          response = null;
        }
      }
    }
    return response;
  }

  public static BaseResponse fromBuffer(final HttpClient.RestResponse buffer) {
    BaseResponse result = new BaseResponse();
    try {
      result.code = buffer.getCode();
      result.error = buffer.getBody();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return result;
  }

  public static boolean isError(BaseResponse response) {
    // Any code of 201 or more is an error, so 200 passes and 404 fails. The code 0 left by the
    // no-argument constructor also passes.
    return response != null && response.code >= 201;
  }

  @Override
  public String toString() {
    final JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("status", status);
      jsonObject.put("error", error);
      jsonObject.put("code", code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }
}
