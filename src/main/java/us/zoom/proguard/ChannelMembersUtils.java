package us.zoom.proguard;

import android.text.TextUtils;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.List;

/** Titles made of the members of a topic. */
public final class ChannelMembersUtils {
    private ChannelMembersUtils() {
    }

    /** The first names joined, then "+n" for the members left out. */
    public static void setMemberTitle(IMProtos.MucNameList names, int count, TextView view, List<String> members,
                                      boolean ellipsize, Object extra) {
        if (view == null || members == null) {
            return;
        }
        String title = TextUtils.join(", ", members);
        if (count > members.size()) {
            title += " +" + (count - members.size());
        }
        if (ellipsize) {
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        view.setText(title);
    }
}
