/*
 * Exposes chat classification labels as LiveData for a label picker. On creation it registers a
 * messenger listener; each non-null fetch result triggers loadClassificationList, which rebuilds
 * the list from ClassificationRepository, and onCleared unregisters the listener. The published
 * list mixes row objects for MMClassificationLevelAdapter with raw classification protos, so
 * observers must dispatch by type.
 */
package com.belrozo.videobox.view.mm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.IZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.SimpleZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;

import java.util.ArrayList;
import java.util.List;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ClassificationRepository;
import us.zoom.proguard.CollectionUtils;
import us.zoom.videomeetings.R;

public class MMClassificationLabelViewModel extends ViewModel {
    private static final String TAG = "MMClassificationLabelViewModel";
    /**
     * Holds either the single classification from loadClassification or the full picker row list
     * from loadClassificationList.
     */
    private MutableLiveData<List<Object>> classificationsLiveData = new MutableLiveData<>();

    private IZoomMessengerUIListener messengerListener = new SimpleZoomMessengerUIListener() {
        // A null result is ignored; otherwise the list is read again from the repository, not from
        // the callback argument.
        @Override
        public void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo chatClassificationListInfo) {
            ZMLog.d(TAG, "Indicate_FetchChatClassificationsResult: ");
            if (chatClassificationListInfo == null) {
                return;
            }
            loadClassificationList();
        }
    };

    private ClassificationRepository classificationManager;

    public MMClassificationLabelViewModel() {
        classificationManager = new ClassificationRepository();

        ZoomMessengerUIListenerMgr.getInstance().addListener(messengerListener);
    }

    public LiveData<List<Object>> getClassifications() {
        return classificationsLiveData;
    }

    /**
     * Publishes a one-element list, and an unknown id leaves the previous value in place; setValue
     * requires the main thread.
     */
    public void loadClassification(String classificationId) {
        ZMLog.d(TAG, "loadClassification: ");
        if(classificationManager == null) {
            return;
        }

        IMProtos.ChatClassificationInfo classificationInfo = classificationManager.getClassification(classificationId);
        if (classificationInfo == null) {
            return;
        }

        List<Object> classificationsList = new ArrayList<>();
        classificationsList.add(classificationInfo);

        classificationsLiveData.setValue(classificationsList);
    }

    public void loadClassificationList() {
        ZMLog.d(TAG, "loadClassificationList: ");
        if(classificationManager == null) {
            return;
        }

        List<IMProtos.ChatClassificationInfo> classifications = classificationManager.getClassificationList();
        // An empty or null list returns early, so observers keep whatever was last published.
        if (CollectionUtils.isEmpty(classifications)) {
            return;
        }

        List<Object> objectList = new ArrayList<>();

        // 添加 default label
        for (IMProtos.ChatClassificationInfo classification : classifications) {
            // Only the first classification of type 1 becomes the default row, and it still
            // appears again among the raw entries added below.
            if (classification != null && classification.getType() == 1) {
                MMClassificationLevelAdapter.DefaultLabelItem defaultLabel = new MMClassificationLevelAdapter.DefaultLabelItem();
                defaultLabel.name = classification.getName();
                objectList.add(defaultLabel);

                break;
            }
        }


        // 添加 选择标签 按钮
        MMClassificationLevelAdapter.SelectLabelItem selectCustomLabelItem = new MMClassificationLevelAdapter.SelectLabelItem();
        objectList.add(selectCustomLabelItem);

        // 添加 标题 自定义标签
        MMClassificationLevelAdapter.TitleItem labelTitleItem = new MMClassificationLevelAdapter.TitleItem(VideoBoxApplication.getNonNullInstance().getString(R.string.zm_lbl_classification_select_custom_tag_285659));
        objectList.add(labelTitleItem);

        // 添加 自定义标签 列表
        objectList.addAll(classifications);

        // Example order for protos [A of type 1, B]: DefaultLabelItem for A, SelectLabelItem,
        // TitleItem, A, B.
        classificationsLiveData.setValue(objectList);
    }

    @Override
    protected void onCleared() {
        // Unregistering before the ViewModel is discarded stops the messenger from calling back
        // into it.
        ZoomMessengerUIListenerMgr.getInstance().removeListener(messengerListener);
        super.onCleared();
    }
}
