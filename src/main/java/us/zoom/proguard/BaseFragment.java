package us.zoom.proguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The base of the SDK's screens. A screen fills the activity that hosts it (SimpleActivity), or,
 * on a large screen, shows as a dialog over the screen that opened it.
 */
public class BaseFragment extends DialogFragment implements us.zoom.core.event.IUIElement {
    /** 1: the manager this screen is in; else the one of its own children. */
    protected FragmentManager getFragmentManagerByType(int type) {
        return type == 1 ? getParentFragmentManager() : getChildFragmentManager();
    }

    /** Hands a result to the screen that opened this one. */
    protected void onFragmentResult(Bundle result) {
        Intent data = new Intent().putExtras(result);
        Fragment target = getTargetFragment();
        if (getShowsDialog() && target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            requireActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    /** Closes this screen, with the closing animation if animate. */
    protected void finishFragment(boolean animate) {
        if (getShowsDialog()) {
            dismiss();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
            if (!animate) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private us.zoom.core.event.EventTaskManager eventTaskManager;

    /** The queue of work this screen runs against itself once resumed. */
    protected us.zoom.core.event.EventTaskManager getNonNullEventTaskManagerOrThrowException() {
        if (eventTaskManager == null) {
            eventTaskManager = new us.zoom.core.event.EventTaskManager(this);
        }
        return eventTaskManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventTaskManager != null) {
            eventTaskManager.onResumed();
        }
    }

    protected void zm_requestPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    protected int checkSelfPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), permission);
    }
}
