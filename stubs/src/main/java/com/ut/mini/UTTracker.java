/*
 * Stand-in for UT's tracker. Page appearances set the current page; control hits are completed
 * with the current page, kept (getSentHits) and logged.
 */
package com.ut.mini;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {

    private static final String TAG = "UTTracker";

    private final Map<Object, String> mPageNames = new HashMap<>();
    private final Map<Object, Map<String, String>> mPageProperties = new HashMap<>();
    private final Map<String, String> mNextPageProperties = new HashMap<>();
    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private Object mCurrentPage;
    private String mCurrentPageName;

    public synchronized void pageAppear(Object page) {
        pageAppear(page, null);
    }

    public synchronized void pageAppear(Object page, String pageName) {
        if (page == null) {
            return;
        }
        if (pageName != null) {
            mPageNames.put(page, pageName);
        }
        mCurrentPage = page;
        mCurrentPageName = mPageNames.containsKey(page) ? mPageNames.get(page) : page.getClass().getSimpleName();
        if (!mNextPageProperties.isEmpty()) {
            updatePageProperties(page, new HashMap<>(mNextPageProperties));
            mNextPageProperties.clear();
        }
        Log.d(TAG, "pageAppear: " + mCurrentPageName);
    }

    public synchronized void pageAppearDonotSkip(Object page) {
        pageAppear(page, null);
    }

    public synchronized void pageAppearDonotSkip(Object page, String pageName) {
        pageAppear(page, pageName);
    }

    public synchronized void pageDisAppear(Object page) {
        if (page != null && page == mCurrentPage) {
            Log.d(TAG, "pageDisAppear: " + mCurrentPageName + ", properties: " + mPageProperties.get(page));
            mCurrentPage = null;
            mCurrentPageName = null;
        }
    }

    public synchronized void skipPage(Object page) {
        pageDisAppear(page);
    }

    public synchronized void updatePageName(Object page, String pageName) {
        if (page == null) {
            return;
        }
        mPageNames.put(page, pageName);
        if (page == mCurrentPage) {
            mCurrentPageName = pageName;
        }
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (page == null || properties == null) {
            return;
        }
        Map<String, String> current = mPageProperties.get(page);
        if (current == null) {
            current = new HashMap<>();
            mPageProperties.put(page, current);
        }
        current.putAll(properties);
    }

    public synchronized void updateNextPageProperties(Map<String, String> properties) {
        if (properties != null) {
            mNextPageProperties.putAll(properties);
        }
    }

    public synchronized void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Map<String, String> sent = new HashMap<>(hit);
        if (sent.get(UTHitBuilders.FIELD_PAGE) == null) {
            sent.put(UTHitBuilders.FIELD_PAGE, mCurrentPageName);
        }
        mSentHits.add(sent);
        Log.d(TAG, "send: " + sent);
    }

    synchronized String getCurrentPageName() {
        return mCurrentPageName;
    }

    /**
     * The page properties of a page, or null.
     */
    public synchronized Map<String, String> getPageProperties(Object page) {
        return mPageProperties.get(page);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(mSentHits);
    }
}
