package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a JSON reply. Status, action, text and type come from its "message" object and fall back
 * to defaults when that object is absent.
 */
public class ApiResponse {
  public final JsonObject rawJson;
  public String errorText;
  public JsonObject message;
  public String statusCode;
  public String action;
  public String messageText;
  public String messageType;
  public boolean isLoaded = false;
 
  public static ApiResponse fromRequest(BaseApiRequest request) {
    // Any failure, including exceptions, yields a response built from null, so callers always
    // receive an object.
    JsonObject rawObject = null;
    try {
      rawObject = request.execute();
    } catch (Throwable caught) {
      SypiLog.logStackTrace(caught);
    }
    return new ApiResponse(rawObject);
  }
 
  public static HttpResponseData sendRaw(BaseApiRequest request) {
    try {
      return request.executeRaw();
    } catch (PlugInException ex) {
      // Checked plugin errors are rethrown as unchecked exceptions.
      throw new RuntimeException(ex);
    }
  }
 
  public ApiResponse(JsonObject jsonResponse) {
    rawJson = jsonResponse;
    errorText = "";
    message = JsonTool.getJsonObject(rawJson, "message", null);
    statusCode = JsonTool.getStringOrEmpty(message, "code");
    action = JsonTool.getStringOrEmpty(message, "action");
    messageText = JsonTool.getString(
      message,
      "message",
      "Sorry, we were unable to complete your request at this time. Please try again."
    );
    messageType = JsonTool.getStringOrEmpty(message, "type");
  }
 
  // Runs all requests in the background and blocks until every response has arrived.
  public static List<ApiResponse> fromRequests(final BaseApiRequest... requests) {
    // Prefilled with nulls so that each worker can set its own index. Results keep the order of
    // the requests.
    final List<ApiResponse> responses = Collections.synchronizedList(new ArrayList());
 
    for (int index = 0; index < requests.length; index++)
      {
        responses.add(null);
      }
    final AtomicInteger pending = new AtomicInteger(requests.length);
 
    for (int i = 0; i < requests.length; i++) {
      final int index = i;
      GpShopperSdk.execute(new Runnable() {
        public void run() {
          responses.set(index, ApiResponse.fromRequest(requests[index]));
          // The decrement and the notify happen under the list's lock, so the waiting thread
          // cannot miss the last wake-up.
          synchronized (responses) {
            if (pending.decrementAndGet() == 0) {
              responses.notify();
            }
          }
        }
      });
    }
    synchronized (responses) {
      while (pending.get() != 0) {
        try {
          responses.wait();
        } catch (InterruptedException caught) {
          SypiLog.logStackTrace(caught);
          // On interrupt only the slots still waiting get an empty response, and a copy is returned
          // at once so that late results cannot change it.
          Thread.currentThread().interrupt();
          for (int index = 0; index < responses.size(); index++) {
            if (responses.get(index) == null) {
              responses.set(index, new ApiResponse(null));
            }
          }
          return new ArrayList<ApiResponse>(responses);
        }
      }
    }
    return responses;
  }
 
  public JsonObject getRawJson() {
    return this.rawJson;
  }
 
  public String getMessageText() {
    return this.messageText;
  }
 
  public Integer getStatusCodeValue() {
    try {
      return Integer.valueOf(Integer.parseInt(this.statusCode));
    } catch (Throwable t) {
      // Codes that cannot be parsed, including empty ones, are treated as 500.
      return Integer.valueOf(500);
    }
  }
 
  public String getCustomerServicePhone() {
    return JsonTool.getStringOrEmpty(getRawJson(), "customer_service_phone");
  }
 
  public boolean isClientError() {
    try {
      int numericStatusCode = Integer.parseInt(this.statusCode);
      return (numericStatusCode >= 400) && (numericStatusCode <= 499);
    } catch (Exception ignored) {
    }
    return false;
  }
 
  public boolean isServerError() {
    try {
      int numericStatusCode = Integer.parseInt(this.statusCode);
      return (numericStatusCode >= 500) && (numericStatusCode <= 599);
    } catch (Exception ignored) {
    }
    return false;
  }
 
  public boolean isSuccess() {
    try {
      int statusCodeValue = Integer.parseInt(this.statusCode);
      // The range includes 300 itself. For example, 204 and 300 pass, while 301 does not.
      return (statusCodeValue >= 200) && (statusCodeValue <= 300);
    } catch (Exception ignored) {
    }
    return false;
  }
 
  public String getStatusCode() {
    return this.statusCode;
  }
 
  public String getAction() {
    return this.action;
  }
 
  public String getMessageOrDefault(String defaultText) {
    // An empty message text, not only a null one, yields the default.
    if (TextUtils.isEmpty(this.messageText)) {
      return defaultText;
    }
    return this.messageText;
  }

  /** The request's reply, wrapped; a failure gives a response without JSON, never a throw. */
  public static ApiResponse buildResponse(BaseApiRequest request) {
    return fromRequest(request);
  }

  /** The status code as a number (500 when it is not one). */
  public Integer getCodeAsInt() {
    return getStatusCodeValue();
  }

  public String getStatus() {
    return this.statusCode;
  }

  /** The message's detail (e.g. what the user should do next), or "" when it has none. */
  public String getDetail() {
    return JsonTool.getStringOrEmpty(message, "detail");
  }

  public String getCode() {
    return this.statusCode;
  }

  /** The message to show the user: the server's text, or the generic one when it sent none. */
  public String getDisplayedMessage() {
    return this.messageText;
  }

  public String getMessage() {
    return this.messageText;
  }

  public String getErrorMessage() {
    return this.messageText;
  }

  public String getErrorCode() {
    return this.statusCode;
  }

  /** The step the server asks for next (its action, e.g. "ssn" or "cvv"). */
  public String getNextStep() {
    return this.action;
  }

  public JsonObject getBody() {
    return this.rawJson;
  }

  public JsonObject getJson() {
    return this.rawJson;
  }
}
