// Part of the replacement for the app's backend server (stubs/server): WeChat's web API as the
// app's share wrappers call it (sign-in code -> access token -> user info), and the share page
// the app's server makes for a WeChat supporter of a video.
package com.lorvotor.elementary.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WeChat {

    private WeChat() {
    }

    static void register(Server s) {
        // WeChat's sign-in service (api.weixin.qq.com): an authorization code gives a token for a
        // WeChat user of its own, the token gives that user's profile
        s.route("GET", "/sns/oauth2/access_token", req -> {
            String code = req.param("code");
            if (code == null || code.isEmpty()) {
                return Server.Res.json(200, Map.of("errcode", 40029, "errmsg", "invalid code"));
            }
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("access_token", "wx-" + UUID.randomUUID());
            t.put("expires_in", 7200);
            t.put("openid", "openid-" + Integer.toHexString(code.hashCode()));
            t.put("scope", "snsapi_userinfo");
            s.list("weixin_tokens").add(t);
            return Server.Res.json(200, t);
        });
        s.route("GET", "/sns/userinfo", req -> {
            for (Map<String, Object> t : s.list("weixin_tokens")) {
                if (t.get("access_token").equals(req.param("access_token")) && t.get("openid").equals(req.param("openid"))) {
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("openid", t.get("openid"));
                    u.put("nickname", "微信用户" + ((String) t.get("openid")).substring(7, 11));
                    u.put("sex", 1);
                    u.put("headimgurl", s.https + "/files/weixin_head.png");
                    return Server.Res.json(200, u);
                }
            }
            return Server.Res.json(200, Map.of("errcode", 40001, "errmsg", "invalid credential"));
        });
        // a WeChat user supports a video: stored, answered with the page to share
        s.route("POST", "/weixin_supporters/create", req -> {
            if (req.account == null) {
                return Api.message(401, "请先登录");
            }
            Map<String, Object> video = s.find("videos", req.intParam("video_id", 0));
            if (video == null || req.param("openid") == null || req.param("openid").isEmpty()) {
                return Api.message(422, "参数错误");
            }
            Map<String, Object> sup = new LinkedHashMap<>();
            sup.put("id", s.nextId("weixin_supporters"));
            sup.put("account_id", req.account.get("id"));
            sup.put("video_id", video.get("id"));
            for (String k : new String[]{"openid", "unionid", "nickname", "sex", "province", "city", "country", "headimgurl"}) {
                sup.put(k, req.param(k));
            }
            s.list("weixin_supporters").add(sup);
            return Server.Res.json(200, Map.of("url", s.http + "/serie/" + Server.num(video.get("serie_id"))
                    + "/videos/show/" + Server.num(video.get("id"))));
        });
        // the shared page: the video and the WeChat users who support it
        s.route("GET", "/serie/(\\d+)/videos/show/(\\d+)", req -> {
            Map<String, Object> video = s.find("videos", Integer.parseInt(req.match.group(2)));
            if (video == null || Server.num(video.get("serie_id")) != Integer.parseInt(req.match.group(1))) {
                return Api.message(404, "404");
            }
            StringBuilder html = new StringBuilder("<html><body><h1>").append(video.get("title")).append("</h1><ul>");
            List<Map<String, Object>> supporters = s.list("weixin_supporters");
            for (Map<String, Object> sup : supporters) {
                if (Server.num(sup.get("video_id")) == Server.num(video.get("id"))) {
                    html.append("<li>").append(sup.get("nickname")).append("</li>");
                }
            }
            Server.Res r = new Server.Res();
            r.type = "text/html; charset=utf-8";
            r.body = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            return r;
        });
    }
}
