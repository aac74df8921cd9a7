/*
 * Builds the text, link and image for a video share and hands them to the ShareSDK one-key share
 * panel, tailoring them by platform name. shareVideo picks the normal-play or reverse-play builder
 * from the series' play_type, and shareDetail does the same job from a DetailShareInfo. Each
 * builder first fills a title StringBuilder and a description StringBuilder. It then registers a
 * ShareContentCustomizeCallback that reads those builders once a platform is picked, and only then
 * calls show(). The WeChat, QQ and QZone links go through buildShareUrl, which appends the video
 * id, the session's account id and a signature over the sorted parameters.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.common.codec.crypto.digest.sign.SignatureUtil;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.share.DetailShareInfo;
import com.lorvotor.elementary.utils.net.UrlValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享的辅助类
 */
public class ShareHelper
{
    /**
     * 剧集正播的分享
     */
    @Deprecated
    private static final void shareNormalPlay(@NonNull final Context context, @NonNull final Serie serie, @NonNull final Video video, final boolean post, final String platform, final PlatformActionListener platformActionListener)
    {
        //剧集没有任何封面时，暂不分享
        if (serie.cover_16x9 == null && serie.cover == null && serie.cover_16x6 == null)
        {
            // Returns before any OnekeyShare is created, so the panel never opens when the series
            // has none of its three cover fields.
            Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }

        //视频没有封面时也不允许分享
        if (video.covers == null && video.cover == null)
        {
            // A video passes if either covers or cover is non-null; whether that yields a usable
            // URL is only checked later, per platform.
            Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every setting below goes onto this one instance before show() is called at the end.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        /************************************************************************
         * titleBuilder: 分享的标题；
         * descBuilder: 分享的描述
         ************************************************************************/
        final StringBuilder titleBuilder = new StringBuilder();
        // Both builders are final so the anonymous callback below can capture them and read them
        // when a platform is chosen.
        final StringBuilder descBuilder = new StringBuilder();

        //添加当前视频所在剧集的剧集名称；描述中剧集名称放在#号之中构成话题
        if (serie != null)
        {
            if (StringUtil.cleanString(serie.title).length() > 0)
            {
                // In normal play the title starts with the cleaned series title. For example,
                // series "A" and video "B" give "A - B（来自sampleapp）", and the description starts
                // with "#A#" with no space before the summary.
                titleBuilder.append(StringUtil.cleanString(serie.title) + " - ");
                descBuilder.append("#" + StringUtil.cleanString(serie.title) + "#");
            }
            else
            {
                LogUtils.debug("ShareHelper", "分享的系列标题为空");
            }
        }
        else
        {
            LogUtils.debug("ShareHelper", "分享的系列为空");
        }

        //添加剧集中视频的名称
        if (video != null && !StringUtils.isEmpty(video.title))
        {
            // The video title is appended as stored, without cleanString.
            titleBuilder.append(video.title + "（来自sampleapp）");
        }

        //添加系列简介，作为描述; description为空的情况，从当前播放视频的简介里面找答案
        if (serie != null && !StringUtils.isEmpty(serie.description))
        {
            // The series description wins. The video description is used only when the series one
            // is empty, so the two never both appear.
            descBuilder.append(StringUtil.cleanString(serie.description));
        }
        else if (video != null && StringUtil.cleanString(video.description).length() > 0)
        {
            descBuilder.append(StringUtil.cleanString(video.description));
        }

        //设置callback回调
        if (platformActionListener != null)
        {
            // Without a listener no callback is set, so the caller gets no complete, error or
            // cancel events.
            oks.setCallback(platformActionListener);
        }

        //不同分享特定的处理
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            // Runs when the user picks a platform in the panel, using only the captured arguments
            // and the two builders.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {
                // Platforms are matched by exact name string. A name outside these four groups
                // skips straight to the setSite call at the end.
                if (platform.getName().equals("SinaWeibo")) //微博，链接放到文本中
                {
                    // Weibo gets everything in one text field: the title, a newline, the
                    // description, then the series-video page link with no separator. For example,
                    // "A - B（来自sampleapp）", a newline, "#A#D" and the link. This link is the
                    // unsigned serieVideoShowUrl built from serie.id, not a buildShareUrl result.
                    titleBuilder.append("\n" + descBuilder.toString()).append(ApiUrls.serieVideoShowUrl(serie.id, video.id));
                    paramsToShare.setText(titleBuilder.toString());

                    //优先尝试剧集下视频的封面
                    if (video.covers != null && !StringUtils.isEmpty(video.covers.tryGenViableUrl(0)))
                    {
                        // Weibo tries only the video covers and the 16x9 series cover. If neither
                        // yields a URL, no image is set and no toast is shown.
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x9 != null && !StringUtils.isEmpty(serie.cover_16x9.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                }
                else if (platform.getName().equals("Wechat") || platform.getName().equals("WechatFavorite") || platform.getName().equals("WechatMoments")) //微信
                {
                    // The WeChat variants take the title and description separately. Their link is
                    // signed by buildShareUrl and built from video.serie_id rather than serie.id.
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setText(descBuilder.toString());
                    //微信的分享链接
                    paramsToShare.setUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id));

                    // Image fallback order: video covers, then video.cover, then the series 16x9,
                    // 16x6 and plain covers; the first usable one wins.
                    if (video.covers != null && !StringUtils.isEmpty(video.covers.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && !StringUtils.isEmpty(serie.cover_16x9.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && !StringUtils.isEmpty(serie.cover_16x6.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        // serie.cover is a plain URL string checked by UrlValidator, while the
                        // 16x9 and 16x6 covers are objects whose tryGenViableUrl(0) yields the
                        // URL.
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        // Returning here leaves the params without an image, never sets the web
                        // share type, and skips the setSite call at the end of onShare.
                        Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //以网页形式分享
                    paramsToShare.setShareType(4);
                }
                else if (platform.getName().equals("QQ")) //手机QQ
                {
                    // QQ puts the signed link in setTitleUrl rather than setUrl and uses the same
                    // five-step image fallback as WeChat, but sets no share type.
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id));
                    paramsToShare.setText(descBuilder.toString()); //描述

                    if (video.covers != null && video.covers.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && !StringUtils.isEmpty(serie.cover_16x9.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && !StringUtils.isEmpty(serie.cover_16x6.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else if (platform.getName().equals("QZone")) //QQ空间
                {
                    // QZone matches QQ, except that it also sets a site URL once an image has been
                    // chosen.
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id));
                    paramsToShare.setText(descBuilder.toString()); //描述

                    if (video.covers != null && !StringUtils.isEmpty(video.covers.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && !StringUtils.isEmpty(serie.cover_16x9.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && !StringUtils.isEmpty(serie.cover_16x6.tryGenViableUrl(0)))
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //QZone特有的参数
                    paramsToShare.setSiteUrl("http://sampleapp.example"); //站点链接
                }

                //对于所有的分享渠道，都设置应用名称
                paramsToShare.setSite(context.getString(R.string.app_name));
            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 剧集倒播的分享
     */
    @Deprecated
    private static final void shareReversePlay(@NonNull final Context context, @NonNull final Serie serie, @NonNull final Video video, final boolean post, final String platform, final PlatformActionListener platformActionListener)
    {
        //剧集没有任何封面时，暂不分享
        if (serie.cover_16x9 == null && serie.cover == null && serie.cover_16x6 == null)
        {
            // The cover pre-checks are the same as in normal play; the differences are in the
            // title text and the Weibo image fallback below.
            Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }

        //视频没有封面时也不允许分享
        if (video.covers == null && video.cover == null)
        {
            Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        /************************************************************************
         * titleBuilder: 分享的标题；
         * descBuilder: 分享的描述
         ************************************************************************/
        final StringBuilder titleBuilder = new StringBuilder();
        final StringBuilder descBuilder = new StringBuilder();

        //描述中剧集名称放在#号之中构成话题
        if (serie != null)
        {
            if (StringUtil.cleanString(serie.title).length() > 0)
            {
                // Unlike normal play, the series title only goes into the description as
                // "#title#". The share title is the video title alone, for example
                // "B（来自sampleapp）".
                descBuilder.append("#" + StringUtil.cleanString(serie.title) + "#");
            }
            else
            {
                LogUtils.debug("ShareHelper", "分享的系列标题为空");
            }
        }
        else
        {
            LogUtils.debug("ShareHelper", "分享的系列为空");
        }

        //添加剧集中视频的名称
        if (video != null && StringUtil.cleanString(video.title).length() > 0)
        {
            // The video title must be non-empty after cleanString, but the uncleaned title is what
            // gets appended.
            titleBuilder.append(video.title + "（来自sampleapp）");
        }

        //添加系列简介，作为描述; description为空的情况，从当前播放视频的简介里面找答案
        if (serie != null && StringUtil.cleanString(serie.description).length() > 0)
        {
            // Both descriptions are tested after cleanString here, so a whitespace-only series
            // description falls through to the video's description.
            descBuilder.append(StringUtil.cleanString(serie.description));
        }
        else if (video != null && StringUtil.cleanString(video.description).length() > 0)
        {
            descBuilder.append(StringUtil.cleanString(video.description));
        }

        //设置callback回调
        if (platformActionListener != null)
        {
            oks.setCallback(platformActionListener);
        }

        //不同分享特定的处理
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {
                // Logs the picked platform name at debug level before branching.
                LogUtils.debug("onShare()", platform.getName());

                if (platform.getName().equals("SinaWeibo")) //微博
                {
                    // The Weibo layout is the same as in normal play, but the title part holds
                    // only the video title: "B（来自sampleapp）", a newline, "#A#D", then the unsigned
                    // link.
                    titleBuilder.append("\n" + descBuilder.toString()).append(ApiUrls.serieVideoShowUrl(serie.id, video.id));
                    paramsToShare.setText(titleBuilder.toString());

                    // Reverse-play Weibo adds video.cover as a middle fallback between the video
                    // covers and the 16x9 series cover. If none is usable, no image is set.
                    if (video.covers != null && video.covers.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && serie.cover_16x9.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                }
                else if (platform.getName().equals("Wechat") || platform.getName().equals("WechatFavorite") || platform.getName().equals("WechatMoments")) //微信
                {
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setText(descBuilder.toString());
                    paramsToShare.setUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id)); //微信的分享链接

                    // WeChat, QQ and QZone here use the same five-step image fallback as normal
                    // play, with length() > 0 in place of the isEmpty checks.
                    if (video.covers != null && video.covers.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && serie.cover_16x9.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && serie.cover_16x6.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        // The WeChat and QQ branches show a different failure text from the rest
                        // of the class. As in normal play, returning skips setSite.
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //以网页形式分享
                    paramsToShare.setShareType(4);
                }
                else if (platform.getName().equals("QQ")) //手机QQ
                {
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id));
                    paramsToShare.setText(descBuilder.toString()); //描述

                    if (video.covers != null && video.covers.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && serie.cover_16x9.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && serie.cover_16x6.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else if (platform.getName().equals("QZone")) //QQ空间
                {
                    paramsToShare.setTitle(titleBuilder.toString());
                    paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(video.serie_id, video.id), video.id));
                    paramsToShare.setText(descBuilder.toString()); //描述

                    if (video.covers != null && video.covers.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(video.covers.tryGenViableUrl(0));
                    }
                    else if (video.cover != null && video.covers == null && !UrlValidator.isInvalidUrl(video.cover)) //要求cover不能null，而且covers必须为null
                    {
                        paramsToShare.setImageUrl(video.cover);
                    }
                    else if (serie.cover_16x9 != null && serie.cover_16x9.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x9.tryGenViableUrl(0));
                    }
                    else if (serie.cover_16x6 != null && serie.cover_16x6.tryGenViableUrl(0).length() > 0)
                    {
                        paramsToShare.setImageUrl(serie.cover_16x6.tryGenViableUrl(0));
                    }
                    else if (serie.cover != null && !UrlValidator.isInvalidUrl(serie.cover))
                    {
                        paramsToShare.setImageUrl(serie.cover);
                    }
                    else
                    {
                        // QZone keeps the shared failure text and sets the site URL only when an
                        // image was found.
                        Toast.makeText(context, "分享出错，稍候重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //QZone特有的参数
                    paramsToShare.setSiteUrl("http://sampleapp.example"); //站点链接
                }

                //对于所有的分享渠道，都设置应用名称
                paramsToShare.setSite(context.getString(R.string.app_name));
            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 在分享链接后追加视频、账号信息及签名
     */
    private static String buildShareUrl(String shareUrl, int videoId)
    {
        // The map only feeds the signature. The URL itself is built from literal parameter names
        // in the return statement, so account_id and share_token never appear in it as query keys.
        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("account_id", String.valueOf(Application.getInstance().getSession().accountid));
        tmpMap.put("video_id", String.valueOf(videoId));
        tmpMap.put("share_token", "SHARE_TOKEN_PLACEHOLDER");

        //按key排序后拼接value，作为签名的原文
        List<String> mapkey = new ArrayList<String>(tmpMap.keySet());
        // Sorting gives account_id, share_token, video_id. The signed text is therefore the
        // account id, the token and the video id joined with no separator. For example, account 42
        // and video 7 give "42", then the token, then "7".
        Collections.sort(mapkey);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mapkey.size(); i++)
        {
            sb.append(tmpMap.get(mapkey.get(i)));
        }

        // The parameters open the query string with "?" unless shareUrl already has one. The
        // account id is read from the session on every call, so the link reflects the account
        // logged in at share time.
        return (shareUrl + (shareUrl.contains("?") ? "&" : "?") + "video_id=" + String.valueOf(videoId) + "&account_info=sampleapp_"
                + Application.getInstance().getSession().accountid
                + "&st=" + SignatureUtil.sign(sb.toString()));
    }

    /**
     * 分享视频，按剧集的播放类型分别处理
     */
    @Deprecated
    public static void shareVideo(@NonNull final Context context, @NonNull final Serie serie, @NonNull final Video video, final boolean post, final String platform, final PlatformActionListener platformActionListener)
    {
        // play_type is compared with the ids that AvatarSizes.playOrderIds maps to the
        // reverse-play and normal-play labels. A series whose play_type matches neither gets no
        // panel and no toast.
        if (serie.play_type == AvatarSizes.playOrderIds.get("倒播").intValue())
        {
            shareReversePlay(context, serie, video, post, platform, platformActionListener);
        }
        else if (serie.play_type == AvatarSizes.playOrderIds.get("正播").intValue())
        {
            shareNormalPlay(context, serie, video, post, platform, platformActionListener);
        }
    }

    /**
     * 根据详情的分享信息做分享
     */
    public static void shareDetail(@NonNull final Context context, @NonNull final DetailShareInfo info, final PlatformActionListener platformActionListener)
    {
        // This path runs no cover pre-check. The panel always opens, and each platform skips the
        // image when info.video_cover_url fails the validator.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        final StringBuilder builder = new StringBuilder();
        final StringBuilder descBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(StringUtil.cleanString(info.serie_title)))
        {
            // Example: serie_title "A", video_title "B" and serie_description "D" give the title
            // "A - B（来自sampleapp）" and the description "#A# D". With both titles empty, the title
            // is just the suffix.
            builder.append(info.serie_title).append(" - ");
        }
        if (!StringUtils.isEmpty(StringUtil.cleanString(info.video_title)))
        {
            builder.append(info.video_title);
        }
        builder.append("（来自sampleapp）");
        if (!StringUtils.isEmpty(info.serie_title))
        {
            descBuilder.append("#").append(info.serie_title).append("# ");
        }
        if (!StringUtils.isEmpty(StringUtil.cleanString(info.serie_description)))
        {
            // The description is cleaned before it is appended, whereas the titles are appended as
            // given.
            descBuilder.append(StringUtil.cleanString(info.serie_description));
        }

        //设置callback回调
        if (platformActionListener != null)
        {
            // As in shareVideo, without a listener the panel reports no result callbacks.
            oks.setCallback(platformActionListener);
        }

        //不同分享特定的处理
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {
                // The description and page link are appended only when the series-video URL passes
                // the validator; otherwise the Weibo text is the title alone.
                if (platform.getName().equals("SinaWeibo")) //微博
                {
                    if (!UrlValidator.isInvalidUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id)))
                    {
                        builder.append("\n" + descBuilder.toString()).append(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id));
                    }
                    paramsToShare.setText(builder.toString());

                    if (!UrlValidator.isInvalidUrl(info.video_cover_url))
                    {
                        paramsToShare.setImageUrl(info.video_cover_url);
                    }
                }
                else if (platform.getName().equals("Wechat") || platform.getName().equals("WechatFavorite") || platform.getName().equals("WechatMoments")) //微信
                {
                    paramsToShare.setTitle(builder.toString());
                    paramsToShare.setText(descBuilder.toString());

                    // buildShareUrl runs twice, once to validate and once to set, and each run
                    // reads the session account again. When the signed URL fails validation no
                    // link is set, but the share type is still set to web.
                    if (!UrlValidator.isInvalidUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id)))
                    {
                        paramsToShare.setUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id)); //微信的分享链接
                    }

                    if (!UrlValidator.isInvalidUrl(info.video_cover_url))
                    {
                        paramsToShare.setImageUrl(info.video_cover_url);
                    }

                    //以网页形式分享
                    paramsToShare.setShareType(4);
                }
                else if (platform.getName().equals("QQ")) //手机QQ
                {
                    // QQ sets no share type or site URL; the signed link goes to setTitleUrl and
                    // is left out if invalid.
                    paramsToShare.setTitle(builder.toString());
                    paramsToShare.setText(descBuilder.toString());

                    if (!UrlValidator.isInvalidUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id)))
                    {
                        paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id));
                    }

                    if (!UrlValidator.isInvalidUrl(info.video_cover_url))
                    {
                        paramsToShare.setImageUrl(info.video_cover_url);
                    }
                }
                else if (platform.getName().equals("QZone")) //QQ空间
                {
                    paramsToShare.setTitle(builder.toString());

                    if (!UrlValidator.isInvalidUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id)))
                    {
                        paramsToShare.setTitleUrl(ShareHelper.buildShareUrl(ApiUrls.serieVideoShowUrl(info.serie_id, info.video_id), info.video_id));
                    }

                    paramsToShare.setText(descBuilder.toString());

                    if (!UrlValidator.isInvalidUrl(info.video_cover_url))
                    {
                        // QZone then gets the site URL whether or not an image or link was set.
                        paramsToShare.setImageUrl(info.video_cover_url);
                    }

                    //QZone特有的参数
                    paramsToShare.setSiteUrl("http://sampleapp.example"); //站点链接
                }

                //对于所有的分享渠道，都设置应用名称
                paramsToShare.setSite(context.getString(R.string.app_name));
            }
        });

        //启动分享GUI
        oks.show(context);
    }
}
