/*
 * Carries client setup values taken from an Intent's extras and forwards them to an action
 * supplied by the caller. fromIntent defaults the id to -1 when CLIENT_ID is absent, and the
 * string fields are null when their extras are missing. performAction passes the fields in
 * declaration order, with a fixed null in the seventh position between gcmSenderId and releaseId.
 */
package com.obrito.plugin

import android.content.Context
import android.content.Intent

data class ClientInitData(
  val id: Int,
  val name: String?,
  val key: String?,
  val hostName: String?,
  val gcmSenderId: String?,
  val releaseId: String?
) {
  /**
   * Passes this client data to the given action.
   */
  fun performAction(
    context: Context,
    action:(Context,
        Int,
        String?,
        String?,
        String?,
        String?,
        String?,
        String?
    ) -> Unit
  ){
    this.let { action(context, id, name, key, hostName, gcmSenderId, null, releaseId) }
  }

  companion object {
    @JvmStatic
    fun fromIntent(intent: Intent): ClientInitData {
      return ClientInitData(
          id = intent.getIntExtra("CLIENT_ID", -1),
          name = intent.getStringExtra("CLIENT_NAME"),
          key = intent.getStringExtra("CLIENT_KEY"),
          hostName = intent.getStringExtra("CLIENT_HOST_NAME"),
          gcmSenderId = intent.getStringExtra("CLIENT_GCM_SENDER_ID"),
          releaseId = intent.getStringExtra("CLIENT_RELEASE_ID")
      )
    }
  }
}
