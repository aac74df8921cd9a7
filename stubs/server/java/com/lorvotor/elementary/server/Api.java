// Part of the replacement for the app's backend server (stubs/server): the endpoints the app calls,
// working on the server's in-memory state.
package com.lorvotor.elementary.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {

    private Api() {
    }

    /** An account as the app's User model reads it (no password, no token). */
    static Map<String, Object> user(Server s, Map<String, Object> a) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "email", "phone", "gender", "level", "autograph", "tourist"}) {
            u.put(k, a.get(k));
        }
        // an uploaded avatar once there is one, else the default picture
        String avatar = a.get("avatar") != null ? s.https + "/avatars/" + a.get("avatar")
                : s.https + "/files/avatar_" + Server.num(a.get("id")) + ".png";
        u.put("profile_image_url", avatar);
        Map<String, Object> sizes = new LinkedHashMap<>();
        for (String k : new String[]{"x300", "x200", "x150", "x100", "x50", "x25"}) {
            sizes.put(k, avatar + "?size=" + k);
        }
        u.put("profile_image_urls", sizes);
        return u;
    }

    /** The ids the account likes and follows, as the app's JsonPersonalIDs reads them. */
    static Map<String, Object> personalIds(Server s, Map<String, Object> a) {
        List<String> likeVideos = new ArrayList<>();
        List<String> followSeries = new ArrayList<>();
        int id = Server.num(a.get("id"));
        for (Map<String, Object> l : s.list("likes")) {
            if (Server.num(l.get("account_id")) == id && "Video".equals(l.get("likeable_type"))) {
                likeVideos.add(String.valueOf(l.get("likeable_id")));
            }
        }
        for (Map<String, Object> f : s.list("follows")) {
            if (Server.num(f.get("account_id")) == id && "Serie".equals(f.get("followable_type"))) {
                followSeries.add(String.valueOf(f.get("followable_id")));
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("account_id", id);
        p.put("like_videos", likeVideos);
        p.put("purchase_videos", new ArrayList<>());
        p.put("follow_series", followSeries);
        p.put("purchase_series", new ArrayList<>());
        return p;
    }

    /** The answer to a sign-in or sign-up: a new token for the account. */
    static Server.Res signedIn(Server s, Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", s.newToken(Server.num(a.get("id"))));
        r.put("account", user(s, a));
        r.put("personal_ids", personalIds(s, a));
        return Server.Res.json(200, r);
    }

    static Server.Res message(int status, String text) {
        return Server.Res.json(status, Map.of("message", text));
    }

    static Server.Res file(File f, String type) throws java.io.IOException {
        if (!f.isFile()) {
            return message(404, "404");
        }
        Server.Res r = new Server.Res();
        r.type = type;
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    static Map<String, Object> newAccount(Server s, String email, String name, String password, boolean tourist) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", s.nextId("accounts"));
        a.put("name", name);
        a.put("email", email);
        a.put("password", password);
        a.put("gender", "");
        a.put("level", 1);
        a.put("autograph", "");
        a.put("tourist", tourist);
        s.list("accounts").add(a);
        return a;
    }

    static void register(Server s) {
        // start flow: the config with the version whitelist, the start picture, files and pages
        s.route("GET", "/v1/configures", req -> Server.Res.json(200, s.expand(s.data.get("config"))));
        s.route("GET", "/v1/startup_pics", req -> Server.Res.json(200, s.expand(s.data.get("startup"))));
        s.route("GET", "/files/(\\w+)(\\.png)?", req -> file(new File(s.dir, "picture.png"), "image/png"));
        s.route("GET", "/(\\w+)\\.html", req -> file(new File(s.dir, req.match.group(1) + ".html"), "text/html; charset=utf-8"));
        s.route("GET", "/v1/app_downloads/show", req -> file(new File(s.dir, "picture.png"), "application/vnd.android.package-archive"));

        // sign-in, sign-up, guest
        s.route("POST", "/v1/sessions", req -> {
            String login = req.param("account[login]");
            for (Map<String, Object> a : s.list("accounts")) {
                if (login != null && (login.equals(a.get("email")) || login.equals(a.get("phone")) || login.equals(a.get("name")))) {
                    if (String.valueOf(a.get("password")).equals(req.param("account[password]"))) {
                        return signedIn(s, a);
                    }
                    return message(401, "密码错误");
                }
            }
            return message(404, "账号不存在");
        });
        // the app reads a refusal from a successful answer that carries a message
        s.route("POST", "/v1/accounts", req -> {
            String email = req.param("account[email]");
            String name = req.param("account[name]");
            String password = req.param("account[password]");
            if (email == null || email.isEmpty() || name == null || name.isEmpty() || password == null || password.isEmpty()) {
                return message(200, "信息不完整");
            }
            for (Map<String, Object> a : s.list("accounts")) {
                if (email.equals(a.get("email"))) {
                    return message(200, "邮箱已被注册");
                }
            }
            return signedIn(s, newAccount(s, email, name, password, false));
        });
        s.route("GET", "/v1/accounts/random", req -> {
            Map<String, Object> a = newAccount(s, null, "游客" + s.nextId("accounts"), null, true);
            return signedIn(s, a);
        });
        registerProfile(s);
    }

    /** The signed-in account when its token names the account of the path, else null. */
    static Map<String, Object> own(Server.Req req) {
        return req.account != null && Server.num(req.account.get("id")) == Integer.parseInt(req.match.group(1)) ? req.account : null;
    }

    /** Profile edits, the avatar upload and the WeChat binding of the signed-in account (WeChat itself: WeChat.java). */
    static void registerProfile(Server s) {
        s.route("PUT", "/v1/accounts/(\\d+)", req -> {
            Map<String, Object> a = own(req);
            if (a == null) {
                return message(401, "请先登录");
            }
            String name = req.param("account[name]");
            if (name != null && name.trim().isEmpty()) {
                return message(422, "名字不能为空");
            }
            for (String k : new String[]{"name", "gender", "autograph"}) {
                String v = req.param("account[" + k + "]");
                if (v != null) {
                    a.put(k, v);
                }
            }
            return Server.Res.json(200, user(s, a));
        });
        s.route("PUT", "/v1/accounts/(\\d+)/avatar", req -> {
            Map<String, Object> a = own(req);
            if (a == null) {
                return message(401, "请先登录");
            }
            String filename = req.param("filename");
            String data = req.param("data");
            if (filename == null || !filename.matches("[\\w.-]+") || data == null || data.isEmpty()) {
                return message(422, "图片不完整");
            }
            java.util.Base64.getMimeDecoder().decode(data);
            a.put("avatar", filename);
            a.put("avatar_data", data);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("access_token", req.param("token"));
            r.put("account", user(s, a));
            return Server.Res.json(200, r);
        });
        s.route("GET", "/avatars/([\\w.-]+)", req -> {
            for (Map<String, Object> a : s.list("accounts")) {
                if (req.match.group(1).equals(a.get("avatar"))) {
                    Server.Res r = new Server.Res();
                    r.type = "image/jpeg";
                    r.body = java.util.Base64.getMimeDecoder().decode((String) a.get("avatar_data"));
                    return r;
                }
            }
            return message(404, "404");
        });

        // with a token: binds the WeChat user to that account; without: signs in the account bound to it
        s.route("POST", "/v1/accounts/weixin_login", req -> {
            String openid = req.param("openid");
            if (openid == null || openid.isEmpty()) {
                return message(422, "缺少openid");
            }
            Map<String, Object> a = req.account;
            for (Map<String, Object> other : s.list("accounts")) {
                if (openid.equals(other.get("weixin_openid"))) {
                    if (a != null && a != other) {
                        return message(422, "该微信已绑定其他账号");
                    }
                    a = other;
                }
            }
            if (a == null) {
                a = newAccount(s, null, req.param("nickname"), null, false);
            }
            if (Boolean.TRUE.equals(a.get("tourist")) && req.param("nickname") != null && !req.param("nickname").isEmpty()) {
                a.put("name", req.param("nickname"));
            }
            a.put("weixin_openid", openid);
            a.put("tourist", false);
            return signedIn(s, a);
        });
    }
}
