/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): the registration RPC whose reply bundle holds the token. */
package com.google.firebase.messaging;

public class GmsRpc {
}
