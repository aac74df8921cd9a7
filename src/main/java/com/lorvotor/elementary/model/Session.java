/*
 * Session is the ActiveAndroid row for a logged-in account. It holds the access token, login time,
 * the user, and a PersonalID whose comma-separated id strings record liked videos, liked posts and
 * followed series. The like and follow methods change only those strings in memory. Storing them
 * needs update(), which merges by accountid and stores the User through User.update() before
 * saving the session.
 */
package com.lorvotor.elementary.model;

import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.model.utils.ModelUtil;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.DateUtils;
import com.loopj.android.http.RequestParams;

@Table(name = "Sessions")
public class Session extends Model implements Cloneable {

    /**
     * Unique with REPLACE, so one row per account; update() finds the existing row through this
     * value.
     */
    @Column(name = "accountid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int accountid;

    @Column(name = "login_at")
    public String login_at;

    @Column(name = "access_token")
    public String access_token;

    @Column(name = "PersonalID")
    public PersonalID personal_ids;

    @Column(name = "User", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User account;

    public Session() {
    }

    /**
     * accountid is taken from user.id, and login_at is stamped with the current time when the
     * session is created.
     */
    public Session(@NonNull String token, @NonNull PersonalID pids, @NonNull User user) {
        super();

        this.accountid = user.id;
        this.login_at = DateUtils.currentIsoTimestamp();
        this.access_token = token;
        this.personal_ids = pids;
        this.account = user;
    }

    /**
     * Builds the login form fields, nested under the account key.
     */
    public static final RequestParams genRequestParams(String username, String password) {
        RequestParams params = new RequestParams();
        params.put("account[login]", username);
        params.put("account[password]", password);
        return params;
    }

    private void copy(Session session) {
        this.accountid = session.accountid;
        this.login_at = session.login_at;
        this.access_token = session.access_token;
        this.account = session.account;
        this.personal_ids = session.personal_ids;
    }

    /**
     * The User is stored first through User.update(), and the row it returns replaces account
     * before the session is saved. account must be non-null in both branches, since update() is
     * called on it without a check.
     */
    public void update() {
        Session session = new Select().from(Session.class)
                .where("accountid = ?", this.accountid).executeSingle();
        User _user = new User();
        if (null != session) {
            // The incoming values overwrite the stored row, and saving that loaded Model keeps the
            // same database row.
            session.copy(this);
            _user = session.account.update();
            if (null != _user) {
                session.account = _user;
            }
            session.save();

        } else {
            _user = this.account.update();
            if (null != _user) {
                this.account = _user;
            }
            this.save();
        }
    }

    /**
     * A missing PersonalID, a null list and an empty list all count as not liked, so contain() is
     * called only on a non-empty string.
     */
    public final boolean isILikeThisVideo(int videoId) {
        if (null == this.personal_ids || null == this.personal_ids.like_videos ||
                0 == this.personal_ids.like_videos.length()) {
            return false;
        } else {
            return ModelUtil.contain(this.personal_ids.like_videos, String.valueOf(videoId));
        }
    }

    /**
     * Adds the id once to like_videos, for example "12" becomes "12,34". An empty list becomes
     * just "34", with no leading comma. Nothing here calls save().
     */
    public void likeThisVideo(int videoId) {
        if (isILikeThisVideo(videoId)) {
            LogUtils.debug("i already like this video " + String.valueOf(videoId));
            return;
        }

        if (null == this.personal_ids) {
            this.personal_ids = new PersonalID();
        }

        if (null == this.personal_ids.like_videos) {
            this.personal_ids.like_videos = new String();
        }

        if (this.personal_ids.like_videos.length() > 0) {
            this.personal_ids.like_videos += "," + String.valueOf(videoId);
        } else {
            this.personal_ids.like_videos = String.valueOf(videoId);
        }
    }

    /**
     * Removes the id through ModelUtil.remove() only when isILikeThisVideo() finds it; otherwise
     * the list is left untouched.
     */
    public void dislikeThisVideo(int videoId) {
        if (isILikeThisVideo(videoId)) {
            this.personal_ids.like_videos = ModelUtil.remove(this.personal_ids.like_videos, String.valueOf(videoId));
            LogUtils.debug("i already like these videos " + this.personal_ids);
            return;
        } else {
            LogUtils.debug("i never like this video " + String.valueOf(videoId));
            return;
        }
    }

    public final boolean isILikeThisPost(int postId) {
        if (null == this.personal_ids || null == this.personal_ids.like_posts ||
                0 == this.personal_ids.like_posts.length()) {
            return false;
        } else {
            return ModelUtil.contain(this.personal_ids.like_posts, String.valueOf(postId));
        }
    }

    /**
     * Same append rule as likeThisVideo(), applied to like_posts.
     */
    public void likeThisPost(int postId) {
        if (isILikeThisPost(postId)) {
            LogUtils.debug("i already like this post " + String.valueOf(postId));
            return;
        }

        if (null == this.personal_ids) {
            this.personal_ids = new PersonalID();
        }

        if (null == this.personal_ids.like_posts) {
            this.personal_ids.like_posts = new String();
        }

        if (this.personal_ids.like_posts.length() > 0) {
            this.personal_ids.like_posts += "," + String.valueOf(postId);
        } else {
            this.personal_ids.like_posts = String.valueOf(postId);
        }
    }

    public void dislikeThisPost(int postId) {
        if (isILikeThisPost(postId)) {
            this.personal_ids.like_posts = ModelUtil.remove(this.personal_ids.like_posts, String.valueOf(postId));
            return;
        } else {
            LogUtils.debug("i never like this post " + String.valueOf(postId));
            return;
        }
    }

    /**
     * Same null and empty handling as isILikeThisVideo(), applied to follow_series.
     */
    public final boolean isIFollowThisSerie(int serieId) {
        if (null == this.personal_ids || null == this.personal_ids.follow_series ||
                0 == this.personal_ids.follow_series.length()) {
            return false;
        } else {
            return ModelUtil.contain(this.personal_ids.follow_series, String.valueOf(serieId));
        }
    }

    /**
     * Appends the serie id to follow_series with a comma separator, unless it is already present;
     * the change stays in memory.
     */
    public void followThisSerie(int serieId) {
        if (isIFollowThisSerie(serieId)) {
            LogUtils.debug("i already like this serie " + String.valueOf(serieId));
            return;
        }

        if (null == this.personal_ids) {
            this.personal_ids = new PersonalID();
        }

        if (null == this.personal_ids.follow_series) {
            this.personal_ids.follow_series = new String();
        }

        if (this.personal_ids.follow_series.length() > 0) {
            this.personal_ids.follow_series += "," + String.valueOf(serieId);
        } else {
            this.personal_ids.follow_series = String.valueOf(serieId);
        }
    }

    /**
     * Removes the serie id only when isIFollowThisSerie() finds it present.
     */
    public void disFollowThisSerie(int serieId) {
        if (isIFollowThisSerie(serieId)) {
            this.personal_ids.follow_series = ModelUtil.remove(this.personal_ids.follow_series, String.valueOf(serieId));
            return;
        } else {
            LogUtils.debug("i never like this serie " + String.valueOf(serieId));
            return;
        }
    }
}
