// Part of the replacement for the app's backend server (stubs/server): series on sale and the card
// codes that unlock them. The videos of a series on sale play only for the accounts that redeemed
// a code for it. Putting a series on sale and issuing codes is the operator's business, which no
// app screen does: those routes need the operator key, of which the server keeps only the SHA-256.
// No code is issued at start, so every code the app sends is answered as not valid.
package com.lorvotor.elementary.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

final class Sales {

    private static final String OPERATOR_KEY_SHA256 = "aa225fbd53d70055e8d01fb082704a19ab0f99f8fa632833dcececd3828e8802";

    private Sales() {
    }

    /** Whether the video plays for the account of the request being served. */
    static boolean playable(Server s, Map<String, Object> v) {
        Map<String, Object> serie = s.find("series", Server.num(v.get("serie_id")));
        if (serie == null || !Boolean.TRUE.equals(serie.get("on_sale"))) {
            return !Boolean.FALSE.equals(v.get("can_play_video"));
        }
        for (Map<String, Object> u : s.list("unlocks")) {
            if (s.caller != null && Server.num(u.get("account_id")) == Server.num(s.caller.get("id"))
                    && Server.num(u.get("serie_id")) == Server.num(serie.get("id"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean operator(Server.Req req) {
        String key = req.param("key");
        if (key == null) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return OPERATOR_KEY_SHA256.equals(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Server s) {
        // the app redeems a card code; the answer is read from its message
        s.route("PUT", "/v1/card_codes", req -> {
            if (req.account == null) {
                return Api.message(401, "请先登录");
            }
            for (Map<String, Object> code : s.list("card_codes")) {
                if (code.get("card_num").equals(req.param("card_num")) && code.get("used_by") == null) {
                    code.put("used_by", req.account.get("id"));
                    Map<String, Object> unlock = new LinkedHashMap<>();
                    unlock.put("account_id", req.account.get("id"));
                    unlock.put("serie_id", code.get("serie_id"));
                    s.list("unlocks").add(unlock);
                    return Api.message(200, "兑换码兑换成功");
                }
            }
            return Api.message(200, "不合法的兑换码");
        });
        // the operator puts a series on sale (on_sale=true) or gives it free again
        s.route("POST", "/operator/series/(\\d+)", req -> {
            Map<String, Object> serie = s.find("series", Integer.parseInt(req.match.group(1)));
            if (!operator(req) || serie == null) {
                return Api.message(403, "403");
            }
            serie.put("on_sale", Boolean.parseBoolean(req.param("on_sale")));
            return Api.message(200, "ok");
        });
        // the operator issues a card code for a series
        s.route("POST", "/operator/card_codes", req -> {
            if (!operator(req) || s.find("series", req.intParam("serie_id", 0)) == null || req.param("card_num") == null) {
                return Api.message(403, "403");
            }
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("card_num", req.param("card_num"));
            code.put("serie_id", req.intParam("serie_id", 0));
            code.put("used_by", null);
            s.list("card_codes").add(code);
            return Api.message(200, "ok");
        });
    }
}
