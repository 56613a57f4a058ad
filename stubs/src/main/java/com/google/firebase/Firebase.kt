// Stand-in for the Firebase Kotlin entry point (com.google.firebase.Firebase) that the Kotlin
// extensions of each Firebase product hang on.
package com.google.firebase

object Firebase
