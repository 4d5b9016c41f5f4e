/*
 * Keeps one process-wide list of open activities, each tagged with a string key, in the order they
 * were added, so the last entry is treated as the current page. Callers add pages and remove them
 * by key, by instance, or all at once. Each removal finishes the activity if it is not already
 * finishing and drops its entry. Every caller shares the one list through the singleton returned
 * by getManager.
 */
package com.milavan.android.dynamic.component.page;

import android.app.Activity;
import android.text.TextUtils;

import com.milavan.tmsx.middleware.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Page Manager, 管理所有page
 */

public class PageManager {

    private static final String TAG = "PageManager";

    /**
     * The instance is created when this holder class is first initialised, which happens on the
     * first getManager call; the JVM initialises a class only once.
     */
    private static final class SingletonHolder {
        private static PageManager instance = new PageManager();
    }

    private PageManager() {
        mPageList = new ArrayList<>();
    }

    public static PageManager getManager() {
        return SingletonHolder.instance;
    }

    /*List of page*/
    private List<PageBean> mPageList;

    /**
     * Duplicates are allowed, so the same key or activity can be listed more than once; a null
     * activity is ignored.
     */
    public void addActivity(String key, Activity activity) {
        LogUtil.d(TAG, "addActivity, key: "+key);
        if (activity != null) {
            mPageList.add(new PageBean(key, activity));
        }
    }

    /**
     * Removes only the most recently added entry with this key, because the scan runs from the end
     * and stops at the first match. Example: keys [a, b, a] lose the last a, leaving [a, b].
     */
    public void removeActivity(String key) {
        LogUtil.d(TAG, "removeActivity, key: "+key);
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "removeActivity key is empty");
            return;
        }
        for (int i = mPageList.size() - 1; i >= 0; i--) {
            PageBean pageBean = mPageList.get(i);
            String pageKey = pageBean.getKey();
            if (pageKey != null && pageKey.equals(key)) {
                Activity activity = pageBean.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                mPageList.remove(pageBean);
                break;
            }
        }
    }

    /**
     * Removes every entry with the key. Scanning backwards means the entries still to visit sit at
     * lower indices, so they keep their positions after each removal. Example: [a, b, a] becomes
     * [b].
     */
    public void removeAllActivity(String key) {
        LogUtil.d(TAG, "removeAllActivity, key: "+key);
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "removeAllActivity key is empty");
            return;
        }
        for (int i = mPageList.size() - 1; i >= 0; i--) {
            PageBean pageBean = mPageList.get(i);
            String pageKey = pageBean.getKey();
            if (pageKey != null && pageKey.equals(key)) {
                Activity activity = pageBean.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                mPageList.remove(pageBean);
            }
        }
    }

    /**
     * Matches by identity (==), and only the latest entry for that instance is removed.
     */
    public void removeActivity(Activity activity) {
        LogUtil.d(TAG, "removeActivity");
        if (activity == null) {
            LogUtil.e(TAG, "removeActivity activity is null");
            return;
        }
        for (int i = mPageList.size() - 1; i >= 0; i--) {
            PageBean pageBean = mPageList.get(i);
            if (pageBean.getActivity() == activity) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                mPageList.remove(pageBean);
                break;
            }
        }
    }

    public void finishAllActivity() {
        LogUtil.d(TAG, "finishAllActivity");
        // Each entry is removed through the iterator before its activity is finished, which avoids
        // a ConcurrentModificationException; activities finish in the order they were added.
        for (Iterator<PageBean> iterator = mPageList.iterator();iterator.hasNext();) {
            PageBean pageBean = iterator.next();
            iterator.remove();
            pageBean.getActivity().finish();
        }
    }

    /**
     * Any exception from finishing is logged and swallowed. Because each entry is removed before
     * its finish call, entries up to and including the failing one are gone, while later ones stay
     * listed.
     */
    public void AppExit() {
        LogUtil.d(TAG, "AppExit");
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AppExit", e);
        }
    }

    /**
     * Returns the activity of the last-added page, or null when the list is empty.
     */
    public Activity getCurrentActivity() {
        if (mPageList != null && !mPageList.isEmpty()) {
            PageBean pageBean = mPageList.get(mPageList.size() - 1);
            return pageBean.getActivity();
        }else {
            return null;
        }
    }
}
