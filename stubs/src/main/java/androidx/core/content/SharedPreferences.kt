// Stand-in for the core-ktx extension androidx.core.content.edit (SharedPreferences.edit { }),
// which is not served on Maven Central: it runs the block on one editor, then commits or applies.
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
}
