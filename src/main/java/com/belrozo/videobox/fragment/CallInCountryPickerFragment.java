/*
 * Opens a country picker that adds the current meeting's call-in countries to the list built by
 * SelectCallInCountryFragment. launch shows it through SimpleActivity. addCallInNumberItems reads
 * the conference context, then the meeting item, then its country code list, and adds each country
 * to the map without replacing existing entries.
 */
package com.belrozo.videobox.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;

import java.util.List;
import java.util.Map;

import us.zoom.proguard.ConfMeetingManager;

public class CallInCountryPickerFragment extends SelectCallInCountryFragment {
    public CallInCountryPickerFragment() {
    }

    /**
     * A null fragment is ignored; otherwise this class is shown through SimpleActivity with an
     * empty argument bundle and the caller's requestCode.
     */
    public static void launch(@Nullable Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        SimpleActivity.show(fragment, CallInCountryPickerFragment.class.getName(), args, requestCode, 3,
                false, 0);
    }

    @Override
    public void addCallInNumberItems(@Nullable Map<String, CallInNumberItem> items) {
        // Any null link (map, conference context, meeting item or country list) ends the method
        // and leaves items as it was.
        if (items == null) {
            return;
        }

        IDefaultConfContext confContext = ConfMeetingManager.getInstance().getConfContext();
        if (confContext == null) {
            return;
        }

        MeetingInfoProtos.MeetingInfoProto meetingInfo = confContext.getMeetingItem();
        if (meetingInfo == null) {
            return;
        }

        List<MeetingInfoProtos.CountryCode> countryCodes = meetingInfo.getCallinCountryCodesList();
        if (countryCodes == null) {
            return;
        }
        for (MeetingInfoProtos.CountryCode cc : countryCodes) {
            String id = cc.getId();
            // Only ids not yet in the map are added; if items already holds id "X", the meeting's
            // country "X" is skipped and the existing item stays.
            if (items.containsKey(id)) {
                continue;
            }
            items.put(id, new CallInNumberItem(cc.getName(), cc.getCode(), cc.getId()));
        }

    }
}
