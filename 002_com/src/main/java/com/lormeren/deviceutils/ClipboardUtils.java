/*
 * Reads and writes plain text on the system clipboard through ClipboardManager. Reading returns
 * only the text of the first item of the primary clip, or an empty string when there is no clip.
 */
package com.lormeren.deviceutils;

import android.content.ClipData;
import android.content.Context;

public class ClipboardUtils {

    public static String getClipboard(Context context) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String result = "";
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence text = item.getText();
            if (text != null) {
                result = text.toString();
            }
        }
        return result;
    }

    public static void setClipboard(Context context, String copyText) {

        android.content.ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "Text" only describes the clip; the copied content is copyText.
        ClipData clipData = ClipData.newPlainText("Text", copyText);
        manager.setPrimaryClip(clipData);
    }
}
