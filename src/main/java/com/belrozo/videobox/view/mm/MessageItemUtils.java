/*
 * Static hook that receives a message view holder and message item; its body is empty.
 */
package com.belrozo.videobox.view.mm;

import androidx.annotation.NonNull;

public final class MessageItemUtils {
    // Default handler: does nothing.
    public static void process(@NonNull AbsMessageView.MessageItemView viewHolder, @NonNull MMMessageItem item) {
    }
}
