// Part of the replacement for the app's backend server (stubs/server): the second-generation API
// under /api/v3/ that the app's HttpUtils calls. Answers are {"err":0,"msg":"ok","data":…}, errors
// {"err":1,"msg":"…","data":null}; keys are the field names of the app's entity classes. Works on
// the same in-memory state as the v1 endpoints (accounts, series, videos, posts, replies, follows).
package com.lorvotor.elementary.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class V3 {

    private V3() {
    }

    /** A clue quoted in the text of an inference: {{id#account#start#end#title}}. */
    static final Pattern QUOTE = Pattern.compile("\\{\\{(\\d+)#[^#}]*#\\d+#\\d+#[^}]*\\}\\}");
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 10;

    static Server.Res ok(Object data) {
        return Server.Res.json(200, map("err", 0, "msg", "ok", "data", data));
    }

    static Server.Res err(String msg) {
        return Server.Res.json(200, map("err", 1, "msg", msg, "data", null));
    }

    /** The error of the first failed check of (failed, message) pairs, or null. */
    static Server.Res fail(Object... checks) {
        for (int i = 0; i < checks.length; i += 2) {
            if (bool(checks[i])) {
                return err((String) checks[i + 1]);
            }
        }
        return null;
    }

    /** An ordered map from key, value pairs (values may be null). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The rows turned into answers; rows turned into null are left out. */
    static List<Object> each(List<Map<String, Object>> rows, Function<Map<String, Object>, Object> f) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            Object o = f.apply(m);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /** A number stored as a number or as text ("10"). */
    static int num(Object o) {
        return o instanceof String && ((String) o).matches("-?\\d+") ? Integer.parseInt((String) o) : Server.num(o);
    }

    /** The number under the key of a row that may be null. */
    static int n(Map<String, Object> m, String key) {
        return m == null ? 0 : num(m.get(key));
    }

    static boolean bool(Object o) {
        return Boolean.TRUE.equals(o);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A stored ISO time as the app shows it: yyyy-MM-dd HH:mm:ss in local time. */
    static String local(Object iso) {
        try {
            return LOCAL.format(Instant.parse(String.valueOf(iso)).atZone(ZoneId.systemDefault()));
        } catch (RuntimeException e) {
            return iso == null ? null : String.valueOf(iso);
        }
    }

    static int me(Server.Req req) {
        return Server.num(req.account.get("id"));
    }

    static String text(Server.Req req, String name) {
        return req.param(name) == null ? "" : req.param(name).trim();
    }

    static Object get(Map<String, Object> m, String key) {
        return m == null ? null : m.get(key);
    }

    /** The rows of a collection whose key has the value, in stored order. */
    static List<Map<String, Object>> where(Server s, String collection, String key, int value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.list(collection)) {
            if (Server.num(m.get(key)) == value) {
                out.add(m);
            }
        }
        return out;
    }

    static <T> List<T> newestFirst(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** Page page_no (from 0) of the list, PAGE rows a page. */
    static <T> List<T> page(Server.Req req, List<T> rows) {
        int from = Math.min(Math.max(req.intParam("page_no", 0), 0) * PAGE, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + PAGE, rows.size())));
    }

    static String avatar(Server s, Map<String, Object> a) {
        return a == null ? null : (String) Api.user(s, a).get("profile_image_url");
    }

    static Map<String, Object> fromAccount(Server s, int accountId) {
        Map<String, Object> a = s.find("accounts", accountId);
        return map("id", accountId, "name", get(a, "name"), "avater", avatar(s, a));
    }

    static List<Map<String, Object>> episodes(Server s, int serieId) {
        List<Map<String, Object>> out = Content.videosOf(s, serieId);
        out.sort((a, b) -> Integer.compare(n(a, "episode"), n(b, "episode")));
        return out;
    }

    static int maxEpisode(Server s, int serieId) {
        List<Map<String, Object>> episodes = episodes(s, serieId);
        return episodes.isEmpty() ? 0 : n(episodes.get(episodes.size() - 1), "episode");
    }

    /** A video as VideoDetail (detail) or VideoEpisodes reads it. */
    static Map<String, Object> video(Server s, Map<String, Object> v, Map<String, Object> me, boolean detail) {
        int id = n(v, "id");
        int serieId = n(v, "serie_id");
        Map<String, Object> serie = s.find("series", serieId);
        Map<String, Object> d = map("series_name", serie.get("title"), "series_id", serieId);
        if (detail) {
            d.put("will_update_at", serie.get("video_online_setting_text"));
        }
        d.putAll(map("serie_cover", s.expand(serie.get("cover")), "video_id", id, "f360p", s.expand(v.get("f360p")), "f540p",
                s.expand(v.get("f540p")), "f720p", s.expand(v.get("f720p")), "title", v.get("title"), "cover", s.expand(v.get("cover")),
                "duration", n(v, "duration"), "desc", v.get("description"), "episode", n(v, "episode"), "index",
                episodes(s, serieId).indexOf(v), "foreshow", String.valueOf(v.get("on_air_at")).compareTo(now()) > 0, "view_count",
                n(v, "play_count"), "posts_count", Content.count(s, "posts", "video_id", id), "finished", n(serie, "finished"),
                "video_online_mode", serie.get("video_online_mode"), "video_online_week_day", serie.get("video_online_week_day"),
                "video_online_time", serie.get("video_online_time"), "serie_status", n(serie, "status"), "video_status", n(v, "status"),
                "offline", bool(v.get("offline")), "f1080p", s.expand(v.get("f1080p"))));
        if (detail) {
            d.putAll(map("followed", me != null && Content.findFollow(s, me, serieId) != null,
                    "reward_count", where(s, "rewards", "serie_id", serieId).size(), "clue_count", clues(s, id, me).size(),
                    "max_episode", maxEpisode(s, serieId)));
        } else {
            boolean visited = false;
            for (Map<String, Object> r : s.list("play_records")) {
                visited |= me != null && n(r, "account_id") == n(me, "id") && n(r, "video_id") == id;
            }
            d.put("visited", visited);
        }
        return d;
    }

    /** The clues of a video the account may see: the approved ones (status 1) and its own. */
    static List<Map<String, Object>> clues(Server s, int videoId, Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : where(s, "clues", "video_id", videoId)) {
            if (n(c, "status") == 1 || (me != null && n(c, "account_id") == n(me, "id"))) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Integer.compare(n(a, "start_time"), n(b, "start_time")));
        return out;
    }

    static List<Integer> quotedIds(Object body) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = QUOTE.matcher(body == null ? "" : String.valueOf(body));
        while (m.find()) {
            ids.add(Integer.parseInt(m.group(1)));
        }
        return ids;
    }

    /** Titles of the account's clues the post quotes. */
    static List<Object> quotedClues(Server s, Map<String, Object> post, int accountId) {
        List<Object> titles = new ArrayList<>();
        for (int id : quotedIds(post.get("body"))) {
            Map<String, Object> c = s.find("clues", id);
            if (c != null && n(c, "account_id") == accountId && !titles.contains(c.get("title"))) {
                titles.add(c.get("title"));
            }
        }
        return titles;
    }

    /** What a message list of the type is made of, newest first: 1 posts quoting the account's
     *  clues, 2 replies to its posts or replies, 3 its follows, 4 its system messages. */
    static List<Map<String, Object>> inbox(Server s, int me, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.list(type == 1 ? "posts" : type == 2 ? "replies" : type == 3 ? "follows" : "messages")) {
            Map<String, Object> target = n(m, "reply_id") > 0 ? s.find("replies", n(m, "reply_id")) : s.find("posts", n(m, "post_id"));
            boolean mine = n(m, "account_id") == me;
            if (type == 1 ? !mine && !quotedClues(s, m, me).isEmpty() : type == 2 ? !mine && n(target, "account_id") == me : mine) {
                out.add(m);
            }
        }
        return newestFirst(out);
    }

    static Map<String, Object> readMark(Server s, int me, int type) {
        for (Map<String, Object> m : where(s, "message_reads", "account_id", me)) {
            if (n(m, "type") == type) {
                return m;
            }
        }
        return null;
    }

    static int unread(Server s, int me, int type) {
        int upTo = n(readMark(s, me, type), "up_to");
        int count = 0;
        for (Map<String, Object> m : inbox(s, me, type)) {
            count += n(m, "id") > upTo ? 1 : 0;
        }
        return count;
    }

    static Map<String, Object> message(Server s, Map<String, Object> m, int me, int type) {
        if (type == 4) {
            return map("id", m.get("id"), "create_time", local(m.get("created_at")), "messageable_id", n(m, "messageable_id"),
                    "messageable_type", n(m, "messageable_type"), "msg", m.get("msg"));
        }
        Map<String, Object> from = fromAccount(s, n(m, "account_id"));
        if (type == 2) {
            Map<String, Object> parent = s.find("replies", n(m, "reply_id"));
            return map("create_time", local(m.get("created_at")), "from_account", from,
                    "reply", map("id", String.valueOf(m.get("id")), "body", m.get("body")), "source", map("post_id",
                            n(m, "post_id"), "body", get(parent != null ? parent : s.find("posts", n(m, "post_id")), "body")));
        }
        Map<String, Object> v = s.find("videos", n(m, "video_id"));
        return map("id", m.get("id"), "create_time", local(m.get("created_at")), "messageable_id", m.get("id"), "messageable_type", 1,
                "from_account", from, "inference_body", m.get("body"), "video_id", n(m, "video_id"), "video_title", get(v, "title"),
                "serie_id", n(m, "serie_id"), "serie_title", get(s.find("series", n(m, "serie_id")), "title"), "episode", n(v, "episode"),
                "quoted_clues", quotedClues(s, m, me));
    }

    static Map<String, Object> reply(Server s, Map<String, Object> r) {
        Map<String, Object> a = s.find("accounts", n(r, "account_id"));
        return map("reply_id", r.get("id"), "account_id", n(r, "account_id"), "name", get(a, "name"), "avater", avatar(s, a),
                "content", r.get("body"), "created_at", local(r.get("created_at")), "duty", r.get("duty"), "role_name", r.get("role_name"));
    }

    static Map<String, Object> history(Server s, Map<String, Object> r) {
        Map<String, Object> v = s.find("videos", n(r, "video_id"));
        return map("cover", s.expand(v.get("cover")), "serie_name", get(s.find("series", n(v, "serie_id")), "title"),
                "serie_id", n(v, "serie_id"), "video_id", n(v, "id"), "video_title", v.get("title"),
                "episode", n(v, "episode"), "last_time_point", n(r, "time"), "visit_time", local(r.get("visited_at")));
    }

    /** A post (comment or inference) as PersonalInferenceModel reads it. */
    static Map<String, Object> inference(Server s, Map<String, Object> p, Map<String, Object> me) {
        int id = n(p, "id");
        Map<String, Object> v = s.find("videos", n(p, "video_id"));
        Map<String, Object> a = s.find("accounts", n(p, "account_id"));
        return map("id", id, "title", p.get("title"), "body", p.get("body"), "post_type", n(p, "post_type"), "serie_id", n(p, "serie_id"),
                "account_id", n(p, "account_id"), "created_at", p.get("created_at"), "updated_at", p.get("updated_at"),
                "replies_count", Content.count(s, "replies", "post_id", id), "likes_count", Content.likes(s, "Post", id),
                "shares_count", n(p, "shares_count"), "complaints_count", n(p, "complaints_count"), "video_id", n(p, "video_id"),
                "deleted", bool(p.get("deleted")), "ontop", bool(p.get("ontop")), "is_feed", bool(p.get("is_feed")),
                "post_for_type", p.get("post_for_type"), "post_for_id", n(p, "post_for_id"),
                "account_serie_likes_count", n(p, "account_serie_likes_count"), "pictures_count", n(p, "pictures_count"),
                "hot", bool(p.get("hot")), "source", null, "with_reward", !where(s, "rewards", "post_id", id).isEmpty(),
                "fat_body", p.get("fat_body"), "account_avater", avatar(s, a), "account_name", get(a, "name"),
                "date", local(p.get("created_at")), "episode", n(v, "episode"), "video_title", get(v, "title"), "serie_title",
                get(s.find("series", n(p, "serie_id")), "title"), "liked", me != null && Content.findLike(s, me, "Post", id) != null,
                "post_id", id);
    }

    static Map<String, Object> reward(Server s, Map<String, Object> r) {
        Map<String, Object> serie = s.find("series", n(r, "serie_id"));
        return map("id", r.get("id"), "from_user", n(r, "from_user"), "amount", String.valueOf(r.get("amount")),
                "create_time", local(r.get("created_at")), "serie_id", n(r, "serie_id"),
                "target_account_id", n(r, "target_account_id"), "post_id", n(r, "post_id"),
                "serie_title", get(serie, "title"), "target_account_name", get(s.find("accounts", n(r, "target_account_id")), "name"),
                "post_body", get(s.find("posts", n(r, "post_id")), "body"), "duty", r.get("duty"),
                "serie_cover", s.expand(get(serie, "cover")));
    }

    static Map<String, Object> subscribed(Server s, Map<String, Object> serie) {
        int id = n(serie, "id");
        return map("serie_id", id, "title", serie.get("title"), "cover", s.expand(serie.get("cover")), "max_episode", maxEpisode(s, id));
    }

    /** A post of the account on a video, stored like Content's POST /v1/posts. */
    static Map<String, Object> newPost(Server s, Server.Req req, Map<String, Object> v, int type, String title, String body) {
        String t = now();
        Map<String, Object> p = map("id", s.nextId("posts"), "title", title, "body", body, "post_type", type,
                "serie_id", n(v, "serie_id"), "account_id", me(req), "created_at", t, "updated_at", t,
                "video_id", v.get("id"), "post_for_type", "Video", "post_for_id", v.get("id"), "ontop", false, "is_feed", true);
        s.list("posts").add(p);
        return p;
    }

    static void on(Server s, String method, String path, boolean signIn, Server.Handler h) {
        s.route(method, "/api/v3/" + path, req -> signIn && req.account == null ? err("请先登录") : h.handle(req));
    }

    static void register(Server s) {
        // the signed-in account: side-menu numbers, its clues, inferences, rewards, profile
        on(s, "GET", "account/personal_data", true, req -> {
            int inferences = 0;
            for (Map<String, Object> p : where(s, "posts", "account_id", me(req))) {
                inferences += n(p, "post_type") == 2 ? 1 : 0;
            }
            return ok(map("clue_count", where(s, "clues", "account_id", me(req)).size(), "inference_count", inferences,
                    "reward_count", where(s, "rewards", "from_user", me(req)).size(),
                    "follow_serie_count", where(s, "follows", "account_id", me(req)).size(),
                    "msg_count", unread(s, me(req), 1) + unread(s, me(req), 2) + unread(s, me(req), 4),
                    "history", each(newestFirst(where(s, "play_records", "account_id", me(req))), r -> history(s, r))));
        });
        on(s, "GET", "account/clues", true, req -> ok(each(newestFirst(where(s, "clues", "account_id", me(req))), c -> {
            Map<String, Object> v = s.find("videos", n(c, "video_id"));
            int quotes = 0;
            for (Map<String, Object> p : s.list("posts")) {
                quotes += quotedIds(p.get("body")).contains(n(c, "id")) ? 1 : 0;
            }
            return map("status", n(c, "status"), "quote_count", quotes, "serie_title", get(s.find("series", n(v, "serie_id")), "title"),
                    "video_title", v.get("title"), "title", c.get("title"), "start_time", n(c, "start_time"), "video_id", n(v, "id"),
                    "serie_id", n(v, "serie_id"));
        })));
        on(s, "GET", "account/inferences", true, req -> ok(each(newestFirst(where(s, "posts", "account_id", me(req))),
                p -> n(p, "post_type") == 2 ? inference(s, p, req.account) : null)));
        on(s, "GET", "account/rewards", true, req -> ok(each(newestFirst(where(s, "rewards", "from_user", me(req))), r -> reward(s, r))));
        on(s, "POST", "account/update", true, req -> {
            String name = text(req, "name");
            String gender = req.param("gender");
            Server.Res bad = fail(name.isEmpty() || name.length() > 20, "昵称需为1到20个字",
                    // "" is the gender a new account has until one is picked
                    gender != null && !List.of("male", "female", "unknown", "").contains(gender), "性别不正确");
            if (bad != null) {
                return bad;
            }
            req.account.put("name", name);
            if (gender != null) {
                // the first-generation API keeps the gender as 男/女
                req.account.put("gender", gender.equals("male") ? "男" : gender.equals("female") ? "女" : gender);
            }
            return ok(Api.user(s, req.account));
        });

        // messages: 1 quoted me, 2 replied to me, 4 system (3, the followed series, is only marked read)
        on(s, "GET", "messages/count", true, req -> ok(map("reply_msg_count", unread(s, me(req), 2),
                "quote_msg_count", unread(s, me(req), 1), "system_msg_count", unread(s, me(req), 4))));
        on(s, "POST", "messages/read", true, req -> {
            int type = req.intParam("type", 0);
            if (type < 1 || type > 4) {
                return err("消息类型不正确");
            }
            int upTo = 0;
            for (Map<String, Object> m : inbox(s, me(req), type)) {
                upTo = Math.max(upTo, n(m, "id"));
            }
            Map<String, Object> mark = readMark(s, me(req), type);
            if (mark == null) {
                mark = map("id", s.nextId("message_reads"), "account_id", me(req), "type", type);
                s.list("message_reads").add(mark);
            }
            mark.put("up_to", upTo);
            mark.put("updated_at", now());
            return ok(map("type", type, "unread", 0));
        });
        on(s, "GET", "messages", true, req -> {
            int type = req.intParam("type", 0);
            return type != 1 && type != 2 && type != 4 ? err("消息类型不正确")
                    : ok(each(page(req, inbox(s, me(req), type)), m -> message(s, m, me(req), type)));
        });

        // replies to a post (an inference or comment), and who rewarded it
        on(s, "GET", "replies", false, req -> {
            int postId = req.intParam("comment_id", 0);
            return s.find("posts", postId) == null ? err("评论不存在") : ok(map(
                    "reward_users", each(where(s, "rewards", "post_id", postId), r -> {
                        Map<String, Object> a = s.find("accounts", n(r, "from_user"));
                        return map("name", get(a, "name"), "avater", avatar(s, a));
                    }),
                    "replies_list", each(page(req, where(s, "replies", "post_id", postId)), r -> reply(s, r))));
        });
        on(s, "POST", "replies/create", true, req -> {
            int postId = req.intParam("post_id", 0);
            int replyId = req.intParam("reply_id", 0);
            String body = text(req, "msg");
            Map<String, Object> parent = s.find("replies", replyId);
            Server.Res bad = fail(s.find("posts", postId) == null, "评论不存在",
                    replyId > 0 && n(parent, "post_id") != postId, "回复不存在", body.isEmpty(), "内容不能为空");
            if (bad != null) {
                return bad;
            }
            String t = now();
            Map<String, Object> r = map("id", s.nextId("replies"), "replyable_id", postId, "account_id", me(req), "body", body,
                    "created_at", t, "updated_at", t, "replyable_type", "Post", "post_id", postId,
                    "floor_num", Content.count(s, "replies", "post_id", postId) + 1, "deleted", false, "reply_id", replyId);
            s.list("replies").add(r);
            return ok(reply(s, r));
        });

        // videos and their clues
        on(s, "GET", "videos/show", false, req -> {
            Map<String, Object> v = s.find("videos", req.intParam("id", 0));
            return v == null ? err("视频不存在") : ok(video(s, v, req.account, true));
        });
        on(s, "GET", "clues", false, req -> {
            int videoId = req.intParam("video_id", 0);
            return s.find("videos", videoId) == null ? err("视频不存在") : ok(map("clue_list", each(clues(s, videoId, req.account),
                    c -> map("id", c.get("id"), "account_name", get(s.find("accounts", n(c, "account_id")), "name"),
                            "start_time", n(c, "start_time"), "end_time", n(c, "end_time"), "title", c.get("title")))));
        });
        on(s, "POST", "clues/create", true, req -> {
            Map<String, Object> v = s.find("videos", req.intParam("video_id", 0));
            int start = req.intParam("start_time", -1);
            int end = req.intParam("end_time", -1);
            String title = text(req, "title");
            Server.Res bad = fail(v == null, "视频不存在", start < 0 || end <= start, "请先标记线索的开始和结束", title.isEmpty(), "线索标题不能为空");
            if (bad != null) {
                return bad;
            }
            Map<String, Object> c = map("id", s.nextId("clues"), "account_id", me(req), "video_id", v.get("id"),
                    "serie_id", v.get("serie_id"), "start_time", start, "end_time", end, "title", title, "status", 0, "created_at", now());
            s.list("clues").add(c);
            return ok(map("id", c.get("id"), "account_name", req.account.get("name"), "start_time", start, "end_time", end,
                    "title", title));
        });

        // series
        on(s, "GET", "series", false, req -> ok(each(page(req, s.list("series")), serie -> map("id", serie.get("id"),
                "title", serie.get("title"), "cover", s.expand(serie.get("cover")), "description", serie.get("description")))));
        on(s, "GET", "series/show", false, req -> {
            Map<String, Object> serie = s.find("series", req.intParam("id", 0));
            int id = n(serie, "id");
            return serie == null ? err("剧集不存在") : ok(map("followed", req.account != null && Content.findFollow(s, req.account, id) != null,
                    "article_count", where(s, "articles", "serie_id", id).size(),
                    "serie_info", map("title", serie.get("title"), "description", serie.get("description"),
                            "cover", s.expand(serie.get("cover")), "finished", n(serie, "finished"), "max_episode", maxEpisode(s, id))));
        });
        on(s, "GET", "series/episodes", false, req -> {
            int id = req.intParam("serie_id", 0);
            return s.find("series", id) == null ? err("剧集不存在") : ok(each(episodes(s, id), v -> video(s, v, req.account, false)));
        });
        on(s, "GET", "series/articles", false, req -> {
            int id = req.intParam("id", 0);
            return s.find("series", id) == null ? err("剧集不存在") : ok(each(newestFirst(where(s, "articles", "serie_id", id)),
                    a -> map("title", a.get("title"), "cover", s.expand(a.get("cover")), "created_at", a.get("created_at"))));
        });
        on(s, "GET", "hint_text", false, req -> ok(each(s.list("hints"), h -> map("msg", h.get("msg")))));

        // follows of series: the same "follows" rows as /v1/follows
        on(s, "GET", "follows", true, req -> ok(each(newestFirst(where(s, "follows", "account_id", me(req))), f -> {
            Map<String, Object> serie = s.find("series", n(f, "followable_id"));
            return serie == null ? null : subscribed(s, serie);
        })));
        on(s, "POST", "follows/create", true, req -> {
            Map<String, Object> serie = s.find("series", req.intParam("followable_id", 0));
            Server.Res bad = fail(req.param("followable_type") != null && !"Serie".equals(req.param("followable_type")), "只能订阅剧集",
                    serie == null, "剧集不存在");
            if (bad != null) {
                return bad;
            }
            if (Content.findFollow(s, req.account, n(serie, "id")) == null) {
                String t = now();
                s.list("follows").add(map("id", s.nextId("follows"), "account_id", me(req), "status", 1, "followable_id",
                        serie.get("id"), "followable_type", "Serie", "created_at", t, "updated_at", t));
            }
            return ok(subscribed(s, serie));
        });
        on(s, "POST", "follows/destroy", true, req -> {
            List<Object> removed = new ArrayList<>();
            for (String id : text(req, "followable_id").split(",")) {
                Map<String, Object> f = id.trim().matches("\\d+") ? Content.findFollow(s, req.account, Integer.parseInt(id.trim())) : null;
                if (f != null) {
                    s.list("follows").remove(f);
                    removed.add(n(f, "followable_id"));
                }
            }
            return removed.isEmpty() ? err("没有订阅这个剧集") : ok(map("followable_id", removed));
        });

        // play history: one record per account and video, moved to the front when played again
        on(s, "GET", "play_records", true, req ->
                ok(each(page(req, newestFirst(where(s, "play_records", "account_id", me(req)))), r -> history(s, r))));
        on(s, "POST", "play_records/create", true, req -> {
            Map<String, Object> v = s.find("videos", req.intParam("video_id", 0));
            if (v == null) {
                return err("视频不存在");
            }
            Map<String, Object> r = map("id", s.nextId("play_records"), "account_id", me(req), "video_id", v.get("id"));
            for (Map<String, Object> m : where(s, "play_records", "account_id", me(req))) {
                r = n(m, "video_id") == n(v, "id") ? m : r;
            }
            s.list("play_records").remove(r);
            r.put("time", Math.max(req.intParam("time", 0), 0));
            r.put("visited_at", now());
            s.list("play_records").add(r);
            return ok(history(s, r));
        });

        // inferences and comments: posts of the account on a video (the video gives the series)
        on(s, "POST", "inferences/create", true, req -> {
            Map<String, Object> v = s.find("videos", req.intParam("video_id", 0));
            String body = text(req, "msg");
            Server.Res bad = fail(v == null, "视频不存在", body.isEmpty(), "内容不能为空");
            if (bad != null) {
                return bad;
            }
            Map<String, Object> p = newPost(s, req, v, 2, text(req, "title"), body);
            p.put("fat", "1".equals(req.param("fat")) || !quotedIds(body).isEmpty());
            p.put("fat_body", body);
            return ok(inference(s, p, req.account));
        });
        on(s, "POST", "comments/create", true, req -> {
            Map<String, Object> v = s.find("videos", req.intParam("video_id", 0));
            String body = text(req, "msg");
            Server.Res bad = fail(v == null, "视频不存在", body.isEmpty(), "内容不能为空");
            return bad != null ? bad : ok(inference(s, newPost(s, req, v, 1, "", body), req.account));
        });
    }
}
