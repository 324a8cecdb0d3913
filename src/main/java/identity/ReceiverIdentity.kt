package identity

/** Names what an intent receiver handled, so an intent is handled once. */
interface ReceiverIdentity {
    val key: String
}
