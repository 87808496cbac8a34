/*
 * Wraps an ApiResponse and reads its idi_pass string once, at construction.
 */
package com.obrito.plugin;

public class IdiPassResult
  extends JsonValueReader {
  public ApiResponse response;
  public String idiPass;
 
  public IdiPassResult(ApiResponse response) {
    this.response = response;
    this.idiPass = readString(this.response, "idi_pass");
  }
 
  public ApiResponse getResponse() {
    return this.response;
  }
 
  public String getIdiPass() {
    return this.idiPass;
  }
 
  public boolean isSuccessful() {
    // Only an exact "200" status counts, so "201" or a null response gives false.
    return (this.response != null) && (this.response.getStatusCode().equals("200"));
  }
}
