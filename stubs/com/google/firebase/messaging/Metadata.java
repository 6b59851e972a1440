/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): this installation's app and Play services metadata. */
package com.google.firebase.messaging;

public class Metadata {
}
