// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx, not served here): the receiver
// of the Firebase.remoteConfig extension, nothing more.
package com.google.firebase.ktx

object Firebase
