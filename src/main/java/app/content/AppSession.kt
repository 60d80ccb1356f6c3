/*
 * Holds the signed-in user's session in process-wide fields that initialize fills once and plain
 * getters read back. Besides storing the values, initialize installs the Google emoji provider,
 * passes a non-null push topic to MemberPickerDialog.subscribeToTopic, and sets the role flag.
 * unsubscribeTopic reuses the stored topic and application, so it only acts after initialize has
 * stored a topic. Before initialize, every getter returns null or false.
 */
package app.content

import android.app.Application
import app.dialogs.MemberPickerDialog
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

object AppSession {

    private var listener: SessionListener? = null
    private var notStudent: Boolean = false
    private var authToken: String? = null
    private var refreshToken: String? = null
    private var userId: String? = null
    private var userName: String? = null
    private var userEmail: String? = null
    private var userMobile: String? = null
    private var userAvatar: String? = null
    private var notificationsEnabled: Boolean? = null
    private var defaultRole: String = "admin"
    private var pushTopic: String? = null
    private var appContext: Application? = null
    private var accessTokenValue: String? = null

    fun initialize(
        app: Application,
        uniqueId: String?,
        accessToken: String?,
        refreshToken: String?,
        number: String?,
        name: String?,
        email: String?,
        mobile: String?,
        avatarUrl: String?,
        role: String?,
        topic: String?,
        notificationEnabled: Boolean?,
        sessionListener: SessionListener?
    ) {

        EmojiManager.install(GoogleEmojiProvider())
        appContext = app
        userAvatar = avatarUrl
        userId = uniqueId
        authToken = accessToken
        this.refreshToken = refreshToken
        // The number argument is what getAccessTokenValue later returns.
        accessTokenValue = number
        userName = name
        userEmail = email
        userMobile = mobile
        pushTopic = topic
        notificationsEnabled = notificationEnabled

        // A null topic skips subscribing, and unsubscribeTopic then does nothing as well.
        pushTopic?.let {
            MemberPickerDialog.subscribeToTopic(appContext!!, it)
        }

        listener = sessionListener
        // The check ignores case, so "Student" gives false and any other role gives true; a null
        // role also gives true, because a null receiver equals only null.
        notStudent = !role.equals("student", true)
    }

    fun unsubscribeTopic() {
        pushTopic?.let {
            MemberPickerDialog.unsubscribeFromTopic(appContext!!, it)
        }
    }

    fun getUserAvatar() = userAvatar

    fun getUserMobile() = userMobile

    fun getAuthToken() = authToken

    fun getRefreshToken() = refreshToken

    fun getNotStudent() = notStudent

    fun getUserId() = userId

    fun getUserName() = userName

    fun getUserEmail() = userEmail

    fun getNotificationsEnabled() = notificationsEnabled

    fun getAccessTokenValue() = accessTokenValue

    fun getListener() = listener

    interface SessionListener
    {
        fun onComplete()
    }
}
