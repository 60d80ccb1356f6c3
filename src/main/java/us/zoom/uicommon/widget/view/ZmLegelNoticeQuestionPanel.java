package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import us.zoom.videomeetings.R;

/** The meeting chat's legal-notice line; tapping it opens the notice. */
public class ZmLegelNoticeQuestionPanel extends AppCompatTextView {
    public ZmLegelNoticeQuestionPanel(Context context) {
        super(context);
    }

    public ZmLegelNoticeQuestionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the notice of the given id. */
    public void showNotice(int noticeId) {
        setText(getContext().getString(R.string.zm_legal_notice_conf, noticeId));
    }
}
