/*
 * Answers the decrypted requests that Backend hands to call(), which Backend does while holding
 * its own lock, keeping all state in plain lists and maps. app/init, user/login, ad/request,
 * ad/log and g1/callback need no user. Every other service first resolves one through current(),
 * from the device's pending entry or the x-app-usertoken header, and answers 4010 when neither
 * matches. gate() runs on login, refresh and pay/cash. While a required realname, phone or notice
 * is missing, it answers 3003/3004/3002 and parks the user under the device uuid. That lets the
 * follow-up user/realname or user/bindPhone from the same device work without a token, since those
 * replies carry none; a 3002 marks the notice seen, so it is sent only once. Invitation binding
 * and cash withdrawal answer 3001 through roundTrip(). Each order waits until /notify hands out
 * its notifyToken and g1/callback brings that token back; only then is the inviter set or the
 * withdrawal kept.
 */
package com.ml.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the SDK's account/ad/withdrawal backend: the services behind Backend's one URL,
 * with users, verify codes, pending 3001 orders and the kept ad logs, feedback and withdrawals in
 * memory. The WeChat sign-in is a stand-in too: code "wx-code-<n>" is WeChat user "wx-openid-<n>".
 */
public class BackendServices {

    /** One account. Guests are found by device (x-app-uuid), WeChat users by openId. */
    public static class User {
        public String userId;
        public String userCode;
        public String token = "";
        public String imei = "";
        public String openId = "";
        public String nickName = "";
        public String userName = "";
        public String avatar = "";
        public String sourceId = "";
        public String fullname = "";
        public String idCard = "";
        public String phoneCode = "";
        public String phoneNumber = "";
        public String inviter = "";
        public boolean noticeSeen;
    }

    final List<User> users = new ArrayList<>();
    final List<Map<String, String>> adLogs = new ArrayList<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final List<Map<String, String>> withdrawals = new ArrayList<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, User> pending = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Random random = new Random();
    private final Backend backend;

    BackendServices(Backend backend) {
        this.backend = backend;
    }

    JSONObject call(String service, JSONObject headers, JSONObject data) throws Exception {
        switch (service) {
            case "app/init":
                return init();
            case "user/login":
                return login(headers, data);
            case "ad/request":
                return adRequest(data);
            case "ad/log":
                adLogs.add(toMap(data));
                return Backend.reply(200, "ok", null);
            case "g1/callback":
                return callback(data);
        }
        User user = current(headers);
        if (user == null) {
            return Backend.reply(4010, "请先登录", null);
        }
        String uuid = headers.optString("x-app-uuid");
        switch (service) {
            case "user/refresh":
                return loggedIn(user, uuid);
            case "user/bind": {
                String openId = openId(data.optString("ch_code"));
                if (!"WeChat".equals(data.optString("channel")) || openId == null) {
                    return Backend.reply(4002, "微信授权失败", null);
                }
                User other = byOpenId(openId);
                if (other != null && other != user) {
                    return Backend.reply(4003, "该微信已绑定其他账号", null);
                }
                user.openId = openId;
                return Backend.reply(200, "绑定成功", new JSONObject().put("channelUserId", openId));
            }
            case "user/realname":
                if (data.optString("fullname").isEmpty() || !data.optString("idCard").matches("[0-9]{17}[0-9Xx]")) {
                    return Backend.reply(4004, "身份信息有误", null);
                }
                user.fullname = data.optString("fullname");
                user.idCard = data.optString("idCard");
                return Backend.reply(200, "认证成功", null);
            case "g1/sendVerifyCode": {
                if (data.optString("sendTo").isEmpty()) {
                    return Backend.reply(4005, "手机号码有误", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(phoneKey(data.optString("sendTo")), code);
                System.out.println("[backend] verify code for " + data.optString("sendTo") + ": " + code);
                return Backend.reply(200, "验证码已发送", null);
            }
            case "user/bindPhone": {
                String key = phoneKey(data.optString("phoneNumber"));
                if (key.isEmpty() || !data.optString("verifyCode").equals(verifyCodes.get(key))) {
                    return Backend.reply(4006, "验证码错误", null);
                }
                verifyCodes.remove(key);
                user.phoneNumber = data.optString("phoneNumber");
                user.phoneCode = data.optString("phoneCode");
                return Backend.reply(200, "绑定成功", null);
            }
            case "user/setInvitationCode": {
                User inviter = null;
                for (User u : users) {
                    if (u.userCode.equals(data.optString("code"))) inviter = u;
                }
                if (inviter == null || inviter == user) {
                    return Backend.reply(4007, "邀请码无效", null);
                }
                if (!user.inviter.isEmpty()) {
                    return Backend.reply(4008, "已绑定过邀请码", null);
                }
                Map<String, String> order = new HashMap<>();
                order.put("kind", "invite");
                order.put("userId", user.userId);
                order.put("inviter", inviter.userId);
                order.put("source", data.optString("source"));
                return roundTrip(order);
            }
            case "pay/cash": {
                if (!"WeChat".equals(data.optString("gateway"))) {
                    return Backend.reply(4009, "暂不支持该提现方式", null);
                }
                if (user.openId.isEmpty()) {
                    return Backend.reply(4011, "请先绑定微信", null);
                }
                if (!data.optString("money").matches("[0-9]+(\\.[0-9]+)?") || Double.parseDouble(data.optString("money")) <= 0) {
                    return Backend.reply(4012, "提现金额有误", null);
                }
                JSONObject gate = gate(user, uuid);
                if (gate != null) return gate;
                Map<String, String> order = toMap(data);
                order.put("kind", "cash");
                order.put("userId", user.userId);
                order.put("openId", user.openId);
                return roundTrip(order);
            }
            case "user/feedback": {
                Map<String, String> feedback = toMap(data);
                feedback.put("userId", user.userId);
                feedbacks.add(feedback);
                return Backend.reply(200, "感谢您的反馈", null);
            }
        }
        return Backend.reply(4040, "未知服务 " + service, null);
    }

    private JSONObject init() throws Exception {
        JSONObject data = new JSONObject();
        data.put("publicKey", Base64.getEncoder().encodeToString(backend.keyPair.getPublic().getEncoded()));
        data.put("Ad", new JSONObject()
                .put("ByteDance", new JSONObject().put("AppId", backend.setting("ByteDance.AppId")))
                .put("GDT", new JSONObject().put("AppId", backend.setting("GDT.AppId"))));
        data.put("Channels", new JSONObject()
                .put("WeChat", new JSONObject().put("AppId", backend.setting("WeChat.AppId"))));
        data.put("flag", Integer.parseInt(backend.setting("flag")));
        data.put("extInfo", backend.setting("extInfo"));
        return Backend.reply(200, "ok", data);
    }

    private JSONObject login(JSONObject headers, JSONObject data) throws Exception {
        String uuid = headers.optString("x-app-uuid");
        User user;
        if ("Local".equals(data.optString("channel"))) {
            String guest;
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, backend.keyPair.getPrivate());
                byte[] encoded = cipher.doFinal(Base64.getDecoder().decode(data.optString("ch_password")));
                guest = new String(Base64.getDecoder().decode(new String(encoded, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                guest = null;
            }
            if (!("guest@" + uuid).equals(guest)) {
                return Backend.reply(4013, "游客信息有误", null);
            }
            user = null;
            for (User u : users) {
                if (u.imei.equals(uuid)) user = u;
            }
            if (user == null) user = guest(uuid);
        } else if ("WeChat".equals(data.optString("channel"))) {
            String openId = openId(data.optString("ch_code"));
            if (openId == null) {
                return Backend.reply(4002, "微信授权失败", null);
            }
            user = byOpenId(openId);
            if (user == null) {
                user = newUser();
                user.openId = openId;
                user.nickName = "微信用户" + openId.substring(openId.lastIndexOf('-') + 1);
                user.userName = "wx_" + user.userId;
            }
        } else {
            return Backend.reply(4014, "不支持的登录方式", null);
        }
        if (user.sourceId.isEmpty()) user.sourceId = headers.optString("x-app-packid");
        user.token = UUID.randomUUID().toString().replace("-", "");
        return loggedIn(user, uuid);
    }

    /** 3003/3004/3002 while the settings ask for what the user lacks, else the login data. */
    private JSONObject loggedIn(User user, String uuid) throws Exception {
        JSONObject gate = gate(user, uuid);
        if (gate != null) return gate;
        JSONObject userResult = new JSONObject();
        userResult.put("userId", user.userId);
        userResult.put("appId", Integer.parseInt(backend.setting("AppId")));
        userResult.put("avatar", user.avatar);
        userResult.put("nickName", user.nickName);
        userResult.put("userName", user.userName);
        userResult.put("userCode", user.userCode);
        JSONObject data = new JSONObject();
        data.put("userToken", user.token);
        data.put("userId", user.userId);
        data.put("userResult", userResult.toString());
        data.put("resultSign", backend.sign(userResult.toString()));
        data.put("sourceId", user.sourceId);
        data.put("avatar", user.avatar);
        data.put("userName", user.userName);
        data.put("nickName", user.nickName);
        data.put("userCode", user.userCode);
        JSONObject bindInfo = new JSONObject();
        if (!user.openId.isEmpty()) bindInfo.put("WeChat", user.openId);
        data.put("bindInfo", bindInfo);
        JSONObject realname = new JSONObject();
        if (!user.fullname.isEmpty()) realname.put("fullname", user.fullname).put("idCard", user.idCard);
        data.put("realname", realname);
        JSONObject phone = new JSONObject();
        if (!user.phoneNumber.isEmpty()) phone.put("phoneCode", user.phoneCode).put("phoneNumber", user.phoneNumber);
        data.put("phone", phone);
        return Backend.reply(200, "登录成功", data);
    }

    private JSONObject gate(User user, String uuid) throws Exception {
        JSONObject data = new JSONObject().put("closeFlag", Integer.parseInt(backend.setting("closeFlag")));
        pending.put(uuid, user);
        if (backend.on("requireRealname") && user.fullname.isEmpty()) {
            return Backend.reply(3003, "请先实名认证", data);
        }
        if (backend.on("requirePhone") && user.phoneNumber.isEmpty()) {
            return Backend.reply(3004, "请先绑定手机", data);
        }
        if (backend.on("requireNotice") && !user.noticeSeen) {
            user.noticeSeen = true;
            return Backend.reply(3002, "请阅读公告", data.put("url", backend.url() + "/notice"));
        }
        pending.remove(uuid);
        return null;
    }

    private JSONObject adRequest(JSONObject data) throws Exception {
        String spaceName = data.optString("spaceName");
        String space = backend.setting("space." + spaceName);
        if (space.isEmpty()) {
            return Backend.reply(4015, "广告位不存在", null);
        }
        String[] parts = space.split("\\|");
        JSONArray configs = new JSONArray();
        for (String item : parts[2].split(",")) {
            String name = item.substring(0, item.indexOf(':'));
            boolean byteDance = name.equals("ByteDance");
            JSONObject channel = new JSONObject();
            channel.put("Id", byteDance ? "1" : "2");
            channel.put("AppId", backend.setting(name + ".AppId"));
            channel.put("Name", name);
            channel.put("CName", byteDance ? "穿山甲" : "优量汇");
            channel.put("ChannelClass", name);
            channel.put("ChannelConfig", "{}");
            channel.put("Description", "");
            JSONObject config = new JSONObject();
            config.put("CodeId", item.substring(item.indexOf(':') + 1));
            config.put("Orientation", "0");
            configs.put(new JSONObject().put("configId", parts[1] + "-" + (configs.length() + 1))
                    .put("channel", channel).put("config", config));
        }
        JSONObject reply = new JSONObject();
        reply.put("adType", parts[0]);
        reply.put("spaceId", parts[1]);
        reply.put("spaceName", spaceName);
        reply.put("adRequestId", UUID.randomUUID().toString());
        reply.put("adConfigList", configs);
        return Backend.reply(200, "ok", reply);
    }

    /** 3001: the client posts postData to url, then sends that answer and extData to g1/callback. */
    private JSONObject roundTrip(Map<String, String> order) throws Exception {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        order.put("notifyToken", UUID.randomUUID().toString());
        orders.put(orderId, order);
        JSONObject data = new JSONObject();
        data.put("url", backend.url() + "/notify");
        data.put("postData", "orderId=" + orderId);
        data.put("extData", new JSONObject().put("orderId", orderId).toString());
        return Backend.reply(3001, "处理中", data);
    }

    JSONObject notifyOrder(Map<String, String> form) throws Exception {
        Map<String, String> order = orders.get(form.get("orderId"));
        JSONObject answer = new JSONObject();
        if (order != null) answer.put("notifyToken", order.get("notifyToken"));
        return answer;
    }

    private JSONObject callback(JSONObject data) throws Exception {
        Map<String, String> order = orders.get(data.optString("orderId"));
        if (order == null || !order.get("notifyToken").equals(data.optString("notifyToken"))) {
            return Backend.reply(4016, "订单不存在", null);
        }
        orders.remove(data.optString("orderId"));
        if (order.get("kind").equals("invite")) {
            for (User u : users) {
                if (u.userId.equals(order.get("userId"))) u.inviter = order.get("inviter");
            }
            return Backend.reply(200, "绑定成功", null);
        }
        order.put("orderId", data.optString("orderId"));
        withdrawals.add(order);
        return Backend.reply(200, "提现成功", new JSONObject().put("orderId", order.get("orderId")).put("money", order.get("money")));
    }

    User guest(String uuid) {
        User user = newUser();
        user.imei = uuid;
        user.nickName = "游客" + user.userId;
        user.userName = "guest_" + user.userId;
        return user;
    }

    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(10001 + users.size());
        user.userCode = "ML" + user.userId;
        users.add(user);
        return user;
    }

    /** The token's user, or the one whose login is waiting on 3003/3004 on this device. */
    private User current(JSONObject headers) {
        User user = pending.get(headers.optString("x-app-uuid"));
        String token = headers.optString("x-app-usertoken");
        for (User u : users) {
            if (user == null && !token.isEmpty() && u.token.equals(token)) user = u;
        }
        return user;
    }

    private User byOpenId(String openId) {
        for (User u : users) {
            if (u.openId.equals(openId)) return u;
        }
        return null;
    }

    /** The WeChat sign-in stand-in: "wx-code-<n>" is WeChat user "wx-openid-<n>". */
    private static String openId(String code) {
        return code.startsWith("wx-code-") && code.length() > 8 ? "wx-openid-" + code.substring(8) : null;
    }

    static String phoneKey(String sendTo) {
        return sendTo.substring(sendTo.lastIndexOf('-') + 1);
    }

    private static Map<String, String> toMap(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        return map;
    }
}
