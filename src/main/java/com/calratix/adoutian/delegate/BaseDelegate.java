package com.calratix.adoutian.delegate;

import com.calratix.adoutian.model.Meet;

/**
 * 通讯协议，派发事件和视图通讯回调，点击事件由视图向上通讯，然后由controller派发给需要处理的下级视图
 */
public interface BaseDelegate {

    /**
     * 按钮返回点击
     */
    void doBack();

    /**
     * 分享事件
     * @param meet
     */
    void jumpToShare(Meet meet);

    /**
     * 跳转到指定分类
     * @param cateId
     */
    void jumpToCate(String cateId);

    /**
     * 跳转到分类归档
     */
    void jumpToSquareCateList();

    /**
     * 跳转到评论列表
     */
    void jumpToComment(String meetId);

    /**
     * 跳转到指定meet
     */
    void jumpToMeet(String meetId);

    /**
     * 跳转到指定user信息
     */
    void jumpToUser(long userId);

    /**
     * 图片放大
     * @param meet
     */
    void jumpToImgPop(Meet meet);

    /**
     * 视频放大
     * @param meet
     */
    void jumpToVideoPop(Meet meet);

    /**
     * 举报用户或评论
     * @param meetId
     * @param needDel
     */
    void jumpToReport(String meetId,boolean needDel);

    /**
     * 跳转到灌篮页面
     */
    void jumpToFoot();

    /**
     * 跳转到用户vlog视图
     */
    void jumpToUserVlogs();

    /**
     * 跳转到登陆模块
     */
    void jumpToLogin();

    /**
     * 跳转到豆列编辑
     * @param doulistId
     */
    void jumpToDoulist(String doulistId);

    /**
     * 点赞视频
     * @param meetId
     * @param liked
     */
    void likeMeet(String meetId, boolean liked, DelegateSuccess delegateSuccess);

    /**
     * 收藏框分类
     * @param cateId
     * @param isFavor
     */
    void favorCate(String cateId, boolean isFavor, DelegateSuccess delegateSuccess);

    /**
     * 关注用户
     * @param uid
     * @param isFavor
     */
    void favorUser(long uid, boolean isFavor, DelegateSuccess delegateSuccess);

}
