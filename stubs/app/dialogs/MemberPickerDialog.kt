/*
 * Stand-in for the push-topic subscription of the community session (a push service can't be had
 * here): subscriptions are only logged.
 */
package app.dialogs

import android.app.Application
import android.util.Log

object MemberPickerDialog {
    fun subscribeToTopic(app: Application, topic: String) {
        Log.d("MemberPickerDialog", "subscribe $topic")
    }

    fun unsubscribeFromTopic(app: Application, topic: String) {
        Log.d("MemberPickerDialog", "unsubscribe $topic")
    }
}
