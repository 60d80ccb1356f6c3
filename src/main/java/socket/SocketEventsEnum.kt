package socket

/** The community socket's connection events, posted on EventBus. */
enum class SocketEventsEnum {
    CONNECTED,
    DISCONNECTED
}
