/*
 * Base class whose readString returns the named string field from a response's raw JSON, or an
 * empty string when the response is null.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;

public abstract class JsonValueReader
{
  public JsonValueReader()
  {
    super();
  }

  public String readString( ApiResponse paymentResponse, String key)
  {
    String value = "";
    if( paymentResponse != null)
    {
      value = JsonTool.getStringOrEmpty( paymentResponse.getRawJson(), key );
    }
    return value;
  }
}
