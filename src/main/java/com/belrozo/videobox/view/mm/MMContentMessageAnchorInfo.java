package com.belrozo.videobox.view.mm;

import java.io.Serializable;

/** Where a jump into a chat lands. */
public class MMContentMessageAnchorInfo implements Serializable {
}
