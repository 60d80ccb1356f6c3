/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the hub of the link-preview crawler's callbacks. The stand-in crawls nothing, so it never calls
 * its listeners; screens register with it as they would with the engine.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class CrawlerLinkPreviewUI {
    private static final CrawlerLinkPreviewUI instance = new CrawlerLinkPreviewUI();
    private final List<ICrawlerLinkPreviewUIListener> listeners = new ArrayList<>();

    public interface ICrawlerLinkPreviewUIListener {
        void OnDownloadFavicon(int reqId, String url);

        void OnDownloadImage(int reqId, String url);

        void OnLinkCrawlResult(IMProtos.CrawlLinkResponse response);
    }

    public static class SimpleCrawlerLinkPreviewUIListener implements ICrawlerLinkPreviewUIListener {
        @Override
        public void OnDownloadFavicon(int reqId, String url) {
        }

        @Override
        public void OnDownloadImage(int reqId, String url) {
        }

        @Override
        public void OnLinkCrawlResult(IMProtos.CrawlLinkResponse response) {
        }
    }

    public static CrawlerLinkPreviewUI getInstance() {
        return instance;
    }

    public void addListener(ICrawlerLinkPreviewUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ICrawlerLinkPreviewUIListener listener) {
        listeners.remove(listener);
    }
}
