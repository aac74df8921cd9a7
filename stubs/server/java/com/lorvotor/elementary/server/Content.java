// Part of the replacement for the app's backend server (stubs/server): series, videos, posts,
// replies, likes, follows, search, discovery and the home tabs, read from and written to the
// server's in-memory state.
package com.lorvotor.elementary.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Content {

    private Content() {
    }

    static final String T = "2026-12-01T08:00:00Z";

    static Map<String, Object> video(Server s, Map<String, Object> v) {
        @SuppressWarnings("unchecked")
        Map<String, Object> out = (Map<String, Object>) s.expand(v);
        out.put("can_play_video", Sales.playable(s, v));
        out.put("replies_count", count(s, "posts", "video_id", Server.num(v.get("id"))));
        // the seeded count plus the likes given here
        out.put("likes_count", Server.num(v.get("likes_count")) + likes(s, "Video", Server.num(v.get("id"))));
        return out;
    }

    /** A video as the home lists read it: the video, its series' title and its posts. */
    static Map<String, Object> oddVideo(Server s, Map<String, Object> v) {
        Map<String, Object> out = video(s, v);
        Map<String, Object> serie = s.find("series", Server.num(v.get("serie_id")));
        out.put("serie_title", serie.get("title"));
        out.put("serie_description", serie.get("description"));
        List<Object> posts = new ArrayList<>();
        for (Map<String, Object> p : s.list("posts")) {
            if (Server.num(p.get("video_id")) == Server.num(v.get("id"))) {
                posts.add(post(s, p, null));
            }
        }
        out.put("posts", posts);
        return out;
    }

    static Map<String, Object> serie(Server s, Map<String, Object> serie) {
        @SuppressWarnings("unchecked")
        Map<String, Object> out = (Map<String, Object>) s.expand(serie);
        int id = Server.num(serie.get("id"));
        out.put("follows_count", count(s, "follows", "followable_id", id));
        List<Object> recommended = new ArrayList<>();
        for (Map<String, Object> v : videosOf(s, id)) {
            if (recommended.size() < 2) {
                recommended.add(video(s, v));
            }
        }
        out.put("recommended_videos", recommended);
        out.put("through_posts", new ArrayList<>());
        if (recommended.size() > 0) {
            out.put("video_one", recommended.get(0));
        }
        if (recommended.size() > 1) {
            out.put("video_two", recommended.get(1));
        }
        return out;
    }

    static List<Map<String, Object>> videosOf(Server s, int serieId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : s.list("videos")) {
            if (Server.num(v.get("serie_id")) == serieId) {
                out.add(v);
            }
        }
        return out;
    }

    static int count(Server s, String collection, String key, int value) {
        int n = 0;
        for (Map<String, Object> m : s.list(collection)) {
            if (Server.num(m.get(key)) == value) {
                n++;
            }
        }
        return n;
    }

    static Map<String, Object> withAccount(Server s, Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        Map<String, Object> a = s.find("accounts", Server.num(m.get("account_id")));
        if (a != null) {
            out.put("account", Api.user(s, a));
        }
        return out;
    }

    static Map<String, Object> post(Server s, Map<String, Object> p, Map<String, Object> me) {
        @SuppressWarnings("unchecked")
        Map<String, Object> out = (Map<String, Object>) s.expand(withAccount(s, p));
        int id = Server.num(p.get("id"));
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> r : s.list("replies")) {
            if (Server.num(r.get("post_id")) == id) {
                replies.add(withAccount(s, r));
            }
        }
        out.put("replies", replies);
        out.put("replies_count", replies.size());
        out.put("likes_count", likes(s, "Post", id));
        out.put("_ilike", me != null && findLike(s, me, "Post", id) != null);
        out.put("_latest_liker_account", new ArrayList<>());
        return out;
    }

    static int likes(Server s, String type, int id) {
        int n = 0;
        for (Map<String, Object> l : s.list("likes")) {
            if (type.equals(l.get("likeable_type")) && Server.num(l.get("likeable_id")) == id) {
                n++;
            }
        }
        return n;
    }

    static Map<String, Object> findLike(Server s, Map<String, Object> me, String type, int id) {
        for (Map<String, Object> l : s.list("likes")) {
            if (Server.num(l.get("account_id")) == Server.num(me.get("id")) && type.equals(l.get("likeable_type"))
                    && Server.num(l.get("likeable_id")) == id) {
                return l;
            }
        }
        return null;
    }

    static Map<String, Object> findFollow(Server s, Map<String, Object> me, int serieId) {
        for (Map<String, Object> f : s.list("follows")) {
            if (Server.num(f.get("account_id")) == Server.num(me.get("id")) && Server.num(f.get("followable_id")) == serieId) {
                return f;
            }
        }
        return null;
    }

    static Server.Res done(int id) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("status", "success");
        return Server.Res.json(200, r);
    }

    static Server.Res signInFirst() {
        return Api.message(401, "请先登录");
    }

    /** One page of a list, newest first, with the link header the app pages by. */
    static Server.Res page(Server s, Server.Req req, List<?> items, String base) {
        int size = req.intParam("per_page", 4);
        int page = req.intParam("page", 1);
        int from = Math.min((page - 1) * size, items.size());
        int to = Math.min(from + size, items.size());
        Server.Res r = Server.Res.json(200, new ArrayList<>(items.subList(from, to)));
        String sep = base.contains("?") ? "&" : "?";
        List<String> links = new ArrayList<>();
        if (to < items.size()) {
            links.add("<" + base + sep + "page=" + (page + 1) + "&per_page=" + size + ">;rel=prev");
        }
        links.add("<" + base + sep + "page=1&per_page=" + size + ">;rel=next");
        r.headers.put("link", String.join(",", links));
        return r;
    }

    static Map<String, Object> cover(Server s, String name) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : new String[]{"origin", "x1080", "x720", "x640"}) {
            c.put(k, s.https + "/files/" + name + ".png?size=" + k);
        }
        return c;
    }

    static void register(Server s) {
        Sales.register(s);
        // the home tabs: their configuration and the three lists behind it
        s.route("GET", "/v1/configures/app", req -> {
            List<Object> tabs = new ArrayList<>();
            String[] titles = {"推荐", "排行", "专题"};
            String[] pages = {"first", "second", "third"};
            for (int i = 0; i < 3; i++) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("position", i);
                t.put("title", titles[i]);
                t.put("page_detail", s.https + "/v1/tabs/" + pages[i]);
                tabs.add(t);
            }
            return Server.Res.json(200, tabs);
        });
        s.route("GET", "/v1/tabs/first", req -> {
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> serie : s.list("series")) {
                Map<String, Object> g = new LinkedHashMap<>();
                int id = Server.num(serie.get("id"));
                g.put("id", id);
                g.put("display_order", id);
                g.put("status", 1);
                g.put("title", serie.get("title"));
                g.put("icon", s.https + "/files/icon_" + id + ".png");
                g.put("color", "#E53935");
                g.put("time_alias", "今天");
                g.put("day", 1);
                g.put("month", 12);
                g.put("hour", 8);
                g.put("issue_time", T);
                g.put("created_at", T);
                g.put("updated_at", T);
                List<Object> videos = new ArrayList<>();
                List<Object> ids = new ArrayList<>();
                for (Map<String, Object> v : videosOf(s, id)) {
                    videos.add(oddVideo(s, v));
                    ids.add(String.valueOf(v.get("id")));
                }
                g.put("videos", videos);
                g.put("video_ids", ids);
                g.put("account_id", serie.get("account_id"));
                groups.add(g);
            }
            // two days a page, so the seeded series already fill more than one page
            req.query.putIfAbsent("per_page", "2");
            return page(s, req, groups, s.https + "/v1/tabs/first");
        });
        s.route("GET", "/v1/tabs/second", req -> {
            List<Map<String, Object>> ranked = new ArrayList<>(s.list("videos"));
            ranked.sort((a, b) -> Integer.compare(likes(s, "Video", Server.num(b.get("id"))), likes(s, "Video", Server.num(a.get("id")))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : ranked) {
                out.add(oddVideo(s, v));
            }
            return page(s, req, out, s.https + "/v1/tabs/second");
        });
        s.route("GET", "/v1/tabs/third", req -> {
            Map<String, Object> serie = s.list("series").get(s.list("series").size() - 1);
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", 1);
            t.put("serie_id", serie.get("id"));
            t.put("account_id", serie.get("account_id"));
            t.put("status", 1);
            t.put("title", serie.get("title"));
            t.put("web_url", s.http + "/about.html");
            t.put("web_image", s.https + "/files/web_1.png");
            t.put("created_at", T);
            t.put("updated_at", T);
            List<Object> videos = new ArrayList<>();
            for (Map<String, Object> v : videosOf(s, Server.num(serie.get("id")))) {
                videos.add(oddVideo(s, v));
            }
            t.put("videos", videos);
            t.put("serie", serie(s, serie));
            return Server.Res.json(200, t);
        });

        // series and videos
        s.route("GET", "/v1/series", req -> {
            String ids = req.param("ids");
            String tag = req.param("tag");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> serie : s.list("series")) {
                boolean wanted = (ids == null || ids.isEmpty() || List.of(ids.split(",")).contains(String.valueOf(serie.get("id"))))
                        && (tag == null || tag.isEmpty() || tag.equals(serie.get("tag")));
                if (wanted) {
                    out.add(serie(s, serie));
                }
            }
            return Server.Res.json(200, out);
        });
        s.route("GET", "/v1/series/(\\d+)", req -> {
            Map<String, Object> serie = s.find("series", Integer.parseInt(req.match.group(1)));
            return serie == null ? Api.message(404, "404") : Server.Res.json(200, List.of(serie(s, serie)));
        });
        s.route("GET", "/v1/series/(\\d+)/videos", req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : videosOf(s, Integer.parseInt(req.match.group(1)))) {
                out.add(video(s, v));
            }
            return Server.Res.json(200, out);
        });
        s.route("GET", "/v1/series/(\\d+)/account_series", req -> {
            int serieId = Integer.parseInt(req.match.group(1));
            Map<String, Object> serie = s.find("series", serieId);
            Map<String, Object> as = new LinkedHashMap<>();
            as.put("id", serieId);
            as.put("account_id", serie.get("account_id"));
            as.put("serie_id", serieId);
            as.put("duty", "导演");
            as.put("role", 1);
            as.put("display_order", 1);
            as.put("created_at", T);
            as.put("updated_at", T);
            as.put("operator_id", serie.get("account_id"));
            as.put("series_status", 1);
            as.put("deleted", false);
            as.put("online", true);
            return Server.Res.json(200, List.of(withAccount(s, as)));
        });
        s.route("GET", "/v1/videos/(\\d+)", req -> {
            Map<String, Object> v = s.find("videos", Integer.parseInt(req.match.group(1)));
            return v == null ? Api.message(404, "404") : Server.Res.json(200, withAccount(s, video(s, v)));
        });

        // posts and replies
        s.route("GET", "/v1/videos/(\\d+)/posts", req -> {
            int videoId = Integer.parseInt(req.match.group(1));
            int limit = req.intParam("limit", Integer.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> posts = s.list("posts");
            for (int i = posts.size() - 1; i >= 0 && out.size() < limit; i--) {
                // this list holds the post types the app's feed shows: posts (0) and toys (1);
                // inferences (2) are the v3 API's
                if (Server.num(posts.get(i).get("video_id")) == videoId && Server.num(posts.get(i).get("post_type")) < 2) {
                    out.add(post(s, posts.get(i), req.account));
                }
            }
            return Server.Res.json(200, out);
        });
        s.route("POST", "/v1/posts", req -> {
            if (req.account == null) {
                return signInFirst();
            }
            String body = req.param("post[body]");
            if (body == null || body.trim().isEmpty()) {
                return Api.message(422, "内容不能为空");
            }
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", s.nextId("posts"));
            p.put("title", "");
            p.put("body", body);
            p.put("post_type", 0);
            p.put("serie_id", req.intParam("post[serie_id]", 0));
            p.put("account_id", req.account.get("id"));
            p.put("created_at", T);
            p.put("updated_at", T);
            p.put("video_id", req.intParam("post[post_for_id]", 0));
            p.put("post_for_type", req.param("post[post_for_type]"));
            p.put("post_for_id", req.intParam("post[post_for_id]", 0));
            p.put("ontop", false);
            p.put("is_feed", true);
            s.list("posts").add(p);
            return Server.Res.json(200, post(s, p, req.account));
        });
        s.route("GET", "/v1/posts/(\\d+)/replies", req -> {
            int postId = Integer.parseInt(req.match.group(1));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : s.list("replies")) {
                if (Server.num(r.get("post_id")) == postId) {
                    out.add(withAccount(s, r));
                }
            }
            return Server.Res.json(200, out);
        });
        s.route("POST", "/v1/replies", req -> {
            if (req.account == null) {
                return signInFirst();
            }
            String body = req.param("reply[body]");
            if (body == null || body.trim().isEmpty()) {
                return Api.message(422, "内容不能为空");
            }
            int postId = req.intParam("reply[replyable_id]", 0);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", s.nextId("replies"));
            r.put("replyable_id", postId);
            r.put("account_id", req.account.get("id"));
            r.put("body", body);
            r.put("created_at", T);
            r.put("updated_at", T);
            r.put("replyable_type", req.param("reply[replyable_type]"));
            r.put("post_id", postId);
            r.put("floor_num", count(s, "replies", "post_id", postId) + 1);
            r.put("deleted", false);
            s.list("replies").add(r);
            return Server.Res.json(200, withAccount(s, r));
        });

        // likes: like[likeable_type] and like[likeable_id] in the query or the form
        Server.Handler like = req -> {
            if (req.account == null) {
                return signInFirst();
            }
            String type = req.param("like[likeable_type]");
            int id = req.intParam("like[likeable_id]", 0);
            Map<String, Object> l = findLike(s, req.account, type, id);
            if (l == null) {
                l = new LinkedHashMap<>();
                l.put("id", s.nextId("likes"));
                l.put("account_id", req.account.get("id"));
                l.put("status", 1);
                l.put("likeable_id", id);
                l.put("likeable_type", type);
                l.put("created_at", T);
                l.put("updated_at", T);
                s.list("likes").add(l);
            }
            return done(Server.num(l.get("id")));
        };
        Server.Handler unlike = req -> {
            if (req.account == null) {
                return signInFirst();
            }
            Map<String, Object> l = findLike(s, req.account, req.param("like[likeable_type]"), req.intParam("like[likeable_id]", 0));
            if (l == null) {
                return Api.message(404, "404");
            }
            s.list("likes").remove(l);
            return done(Server.num(l.get("id")));
        };
        s.route("POST", "/v1/likes", like);
        s.route("DELETE", "/v1/likes", unlike);
        s.route("PATCH", "/v1/likes", unlike);

        // follows of series
        s.route("GET", "/v1/follows", req -> {
            if (req.account == null) {
                return signInFirst();
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : s.list("follows")) {
                if (Server.num(f.get("account_id")) == Server.num(req.account.get("id"))) {
                    out.add(withAccount(s, f));
                }
            }
            return Server.Res.json(200, out);
        });
        s.route("POST", "/v1/follows", req -> {
            if (req.account == null) {
                return signInFirst();
            }
            int serieId = req.intParam("follow[followable_id]", 0);
            if (s.find("series", serieId) == null) {
                return Api.message(404, "404");
            }
            Map<String, Object> f = findFollow(s, req.account, serieId);
            if (f == null) {
                f = new LinkedHashMap<>();
                f.put("id", s.nextId("follows"));
                f.put("account_id", req.account.get("id"));
                f.put("status", 1);
                f.put("followable_id", serieId);
                f.put("followable_type", "Serie");
                f.put("created_at", T);
                f.put("updated_at", T);
                s.list("follows").add(f);
            }
            return Server.Res.json(200, withAccount(s, f));
        });
        s.route("DELETE", "/v1/follows", req -> {
            if (req.account == null) {
                return signInFirst();
            }
            Map<String, Object> f = findFollow(s, req.account, req.intParam("follow[followable_id]", 0));
            if (f == null) {
                return Api.message(404, "404");
            }
            s.list("follows").remove(f);
            return done(Server.num(f.get("id")));
        });
        s.route("DELETE", "/v1/follows/(\\d+)", req -> {
            Map<String, Object> f = s.find("follows", Integer.parseInt(req.match.group(1)));
            if (req.account == null || f == null || Server.num(f.get("account_id")) != Server.num(req.account.get("id"))) {
                return Api.message(404, "404");
            }
            s.list("follows").remove(f);
            return done(Server.num(f.get("id")));
        });

        // discovery and search
        s.route("GET", "/v1/discoveries", req -> {
            Map<String, Object> d = new LinkedHashMap<>();
            List<Object> slider = new ArrayList<>();
            // the blocks hold the series' other episodes by the series' tag, as the category screens list them
            Map<String, List<Object>> blocks = new LinkedHashMap<>();
            for (String tag : new String[]{"Get", "神剧院", "拒绝宅"}) {
                blocks.put(tag, new ArrayList<>());
            }
            List<Object> watching = new ArrayList<>();
            for (Map<String, Object> v : s.list("videos")) {
                int id = Server.num(v.get("id"));
                Map<String, Object> serie = s.find("series", Server.num(v.get("serie_id")));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", id);
                item.put("video_id", id);
                item.put("serie_id", v.get("serie_id"));
                item.put("title", v.get("title"));
                item.put("episode", v.get("episode"));
                item.put("serie_title", serie.get("title"));
                item.put("account_id", v.get("account_id"));
                item.put("status", 1);
                item.put("display_order", id);
                item.put("created_at", T);
                item.put("updated_at", T);
                item.put("cover", cover(s, "discovery_" + id));
                if (Server.num(v.get("episode")) == 1) {
                    slider.add(item);
                } else if (blocks.containsKey(serie.get("tag"))) {
                    blocks.get(serie.get("tag")).add(item);
                }
                Map<String, Object> watched = video(s, v);
                watched.put("serie_title", serie.get("title"));
                watching.add(watched);
            }
            d.put("slider", slider);
            d.put("serial", blocks.get("神剧院"));
            d.put("sports", blocks.get("拒绝宅"));
            d.put("get", blocks.get("Get"));
            d.put("watching", watching);
            return Server.Res.json(200, d);
        });
        s.route("GET", "/v1/search/recommended", req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> serie : s.list("series")) {
                out.add(serie.get("title"));
            }
            return Server.Res.json(200, out);
        });
        s.route("GET", "/v1/search/auto_complete", req -> {
            // completions of the key: the titles of the series a search for it finds, save the key itself
            String key = req.param("key");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> serie : s.list("series")) {
                String title = (String) serie.get("title");
                if (key != null && !key.isEmpty() && !title.equals(key)
                        && (title.contains(key) || ((String) serie.get("description")).contains(key))) {
                    out.add(title);
                }
            }
            return Server.Res.json(200, out);
        });
        s.route("GET", "/v1/search", req -> {
            String key = req.param("key") == null ? "" : req.param("key");
            List<Object> series = new ArrayList<>();
            List<Object> videos = new ArrayList<>();
            for (Map<String, Object> serie : s.list("series")) {
                if (!key.isEmpty() && (((String) serie.get("title")).contains(key) || ((String) serie.get("description")).contains(key))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String k : new String[]{"title", "id", "description", "update_to", "account_id", "status"}) {
                        m.put(k, serie.get(k));
                    }
                    m.put("follows_count", count(s, "follows", "followable_id", Server.num(serie.get("id"))));
                    m.put("type", "Serie");
                    m.put("composers", List.of());
                    m.put("cover_16x9_hash", s.expand(serie.get("cover_16x9")));
                    m.put("cover_16x6_hash", s.expand(serie.get("cover_16x6")));
                    series.add(m);
                }
            }
            for (Map<String, Object> v : s.list("videos")) {
                if (!key.isEmpty() && ((String) v.get("title")).contains(key)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String k : new String[]{"id", "account_id", "title", "description", "created_at"}) {
                        m.put(k, v.get(k));
                    }
                    m.put("type", "Video");
                    m.put("status", 10);
                    videos.add(m);
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("series", series);
            r.put("account_series", new ArrayList<>());
            r.put("videos", videos);
            return Server.Res.json(200, r);
        });
    }
}
