package us.zoom.proguard;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import us.zoom.uicommon.widget.view.ZMViewPager;

public class BaseDialogFragment extends DialogFragment {
    /** The dialog lays itself out again for each page, whose content may be of another height. */
    protected void attachViewPager(ZMViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View root = getView();
                if (root != null) {
                    root.requestLayout();
                }
            }
        });
    }
}
