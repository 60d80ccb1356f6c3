/*
 * Static hook that receives an anchor view holder and its anchor info; its body has no statements.
 */
package com.belrozo.videobox.view.mm;

import androidx.annotation.NonNull;

public final class MessageAnchorUtils {
    // Default handler: does nothing.
    public static void process(@NonNull AbsMessageView.MessageAnchorView viewHolder, @NonNull MMContentMessageAnchorInfo item) {
    }
}
