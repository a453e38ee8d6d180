package com.bralerix.ad;

/**
 * 广告视图加载情况的监听器
 * <p>
 * onAdShown是在AdView确切地展示给用户的回调，onAdReady只是广告就绪，但不一定是在展示中.
 */

public interface AdViewListener {
    /**
     * 广告被真正显示给用户的时候回调
     */
    void onAdShown();

    /**
     * 展示加载失败视图的时候回调
     */
    void onAdFailed();

    /**
     * 广告视图可以展示的时候，则回调该接口
     */
    void onAdReady();
}
