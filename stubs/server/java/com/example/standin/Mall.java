package com.example.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The mall data server's endpoints (iData/iForCustomer/inter*.aspx?flag=...) and its state: seeded
 * from the data files, then changed in memory by registrations, profile edits, follows, sign-ins,
 * claimed coupons, comments, feedback and car spots. Replies use the app's envelope
 * {"flag":"success"|"failure","result":...,"errorMessage":...}.
 */
final class Mall {
    private static final String[] SHOP_ROW = {"idx", "shopName", "shopTypeIdx", "shopTypeName", "meiShiTypeName",
            "floorName", "floorNo", "roomNumb", "aveConsumption", "shopLogo", "ShopDiTuWei",
            "isYuDing", "isWaiMai", "isPai", "isCu", "isQuan", "isTuan", "QuanTitle", "tuanTitle"};
    private static final String[] SHOP_DETAIL = {"shopDetail", "shopPhone", "Recommend", "previewImage",
            "shopIntroductionImg", "YuDingTitle", "waimaiTitle", "paiTitle",
            "yudingUrl", "waimaiUrl", "quanUrl", "paiURL", "tuanUrl"};
    private static final String[] PROFILE = {"nickName", "birthday", "phone", "IDCard", "carNumber", "email",
            "gender", "isChild", "headerImg"};
    private static final String[] COUPON = {"idx", "couponTitle", "couponCategoryName", "coupunContentSub_Short",
            "displayAmount", "effectiveDate", "expiredDate", "couponAddress", "couponSmallImg", "couponLargeImg"};

    private final List<Map<String, String>> floors, shopTypes, foodTypes, orderWays, shops, ads, appointments,
            coupons, news, members, comments;
    private final Map<String, String> version;
    /** upload/ pictures by lower-case name: {bytes, content type}. */
    private final Map<String, byte[][]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sessions = new HashMap<>(), carSpots = new HashMap<>();
    private final Map<String, List<String>> signIns = new HashMap<>();
    /** uidx -> shop idx -> date followed. */
    private final Map<String, Map<String, String>> follows = new HashMap<>();
    private final List<Map<String, String>> claims = new ArrayList<>(), advice = new ArrayList<>();
    private final Random random = new Random();
    private int uploads;

    Mall(File dir) {
        floors = load(dir, "floors.txt");
        shopTypes = load(dir, "shoptypes.txt");
        foodTypes = load(dir, "foodtypes.txt");
        orderWays = load(dir, "orderways.txt");
        shops = load(dir, "shops.txt");
        ads = load(dir, "ads.txt");
        appointments = load(dir, "appointments.txt");
        coupons = load(dir, "coupons.txt");
        news = load(dir, "news.txt");
        members = load(dir, "members.txt");
        comments = load(dir, "comments.txt");
        version = load(dir, "version.txt").get(0);
        for (List<Map<String, String>> table : Arrays.asList(shops, ads, appointments, coupons, news, members))
            for (Map<String, String> rec : table)
                for (String v : rec.values())
                    for (String name : v.split(","))
                        if (name.trim().matches("(?i)[\\w.-]+\\.(png|jpg|jpeg|gif)")) addImage(name.trim());
    }

    /** A data file: records of key=value lines, separated by blank lines; '#' starts a comment line. */
    private static List<Map<String, String>> load(File dir, String name) {
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> rec = null;
        try {
            for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#")) continue;
                int e = line.indexOf('=');
                if (line.trim().isEmpty() || e < 0) {
                    rec = null;
                    continue;
                }
                if (rec == null) out.add(rec = new LinkedHashMap<>());
                rec.put(line.substring(0, e).trim(), line.substring(e + 1).trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private void addImage(String name) {
        images.putIfAbsent(name.toLowerCase(Locale.ROOT),
                new byte[][]{StandInServer.placeholderPng(name), "image/png".getBytes(StandardCharsets.UTF_8)});
    }

    synchronized byte[][] image(String name) {
        return images.get(name.toLowerCase(Locale.ROOT));
    }

    /** The SMS code last sent to mobile and not yet used, or null. */
    synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** One call: page is the lower-case file name (e.g. "interuserinfo.aspx"), p the lower-cased parameters. */
    synchronized Object call(String page, Map<String, String> p, Map<String, byte[]> files, String base) {
        String flag = p.getOrDefault("flag", "").toLowerCase(Locale.ROOT);
        String uidx = p.get("uidx");
        switch (page + "?" + flag) {
            // home ads, appointments, news
            case "interadinfo.aspx?listhomeadinfo":
                return ok(pick(filter(ads, "place", "top"), "idx", "adName", "adNameSub", "adURL", "adImage"));
            case "interadinfo.aspx?listhomeadinfo_bottom":
                return ok(pick(filter(ads, "place", "bottom"), "idx", "adName", "adNameSub", "adURL", "adImage"));
            case "interdictappointment3subject.aspx?list":
                return ok(pick(appointments, "prvImgSmall", "goURL", "AppiontmentSubject", "appiontTypeSub", "AppiontmentIntro"));
            case "intercustomernewspush.aspx?list":
                return ok(pick(news, "idx", "newsTitle", "sendDate", "newsContentSub", "newsImageSmall", "isRead"));

            // shops
            case "intershopinfo.aspx?getfloorlist":
                return ok(pick(floors, "idx", "floorName", "floorDisplayHu"));
            case "intershopinfo.aspx?getshoptypelist":
                return ok(pick(shopTypes, "shopTypeIdx", "shopTypeName"));
            case "intershopinfo.aspx?getshoptypelist_nomeishi":
                return ok(pick(filter(shopTypes, "meishi", ""), "shopTypeIdx", "shopTypeName"));
            case "intershopinfo.aspx?getshoptypelistmeishi":
                return ok(pick(foodTypes, "idx", "meiShiTypeName"));
            case "intershopinfo.aspx?getshoporderwaylist":
                return ok(pick(orderWays, "orderKey"));
            case "intershopinfo.aspx?searchbykeywords":
                return ok(search(p, null, base));
            case "intershopinfo.aspx?showalllingshoushoplist":
                return ok(search(p, false, base));
            case "intershopinfo.aspx?showallmeishishoplist":
                return ok(search(p, true, base));
            case "intershopinfo.aspx?showshopinfodetail":
                return shopDetail(find(shops, "idx", p.get("idx")), base);
            case "intershopinfo.aspx?showshopinfodetailbydituwei": {
                String area = p.getOrDefault("shopdituwei", "");
                for (Map<String, String> s : shops)
                    if (area.equalsIgnoreCase(s.get("ShopDiTuWei"))) return shopDetail(s, base);
                return fail("该位置暂无商户信息");
            }
            case "intershopinfo_product.aspx?list": {
                Map<String, String> s = find(shops, "idx", p.get("shopidx"));
                if (s == null) return failList("商户不存在");
                List<Object> rows = new ArrayList<>();
                for (String img : s.getOrDefault("products", "").split(","))
                    if (!img.trim().isEmpty()) rows.add(row("productImg", img.trim()));
                return ok(rows);
            }

            // follows, sign-in, QR
            case "interzhelper.aspx?getmycustomerguanzhushop": {
                List<Object> rows = new ArrayList<>();
                for (Map.Entry<String, String> e : follows.getOrDefault(uidx, new HashMap<>()).entrySet()) {
                    Map<String, String> r = shopRow(find(shops, "idx", e.getKey()), false, base);
                    r.put("guanZhuObjectIdx_fx", e.getKey());
                    r.put("createdate", e.getValue());
                    rows.add(r);
                }
                return rows.isEmpty() ? failList("您还没有关注店铺") : ok(rows);
            }
            case "interzhelper.aspx?getcustomerguanzhushopstatus":
                return ok(follows.getOrDefault(uidx, new HashMap<>()).containsKey(p.get("shopidx")) ? "yes" : "no");
            case "interzhelper.aspx?clickcustomerguanzhu": {
                String shopIdx = p.get("shopidx");
                Map<String, Object> r;
                if (member(uidx) == null || find(shops, "idx", shopIdx) == null) {
                    r = fail(member(uidx) == null ? "请先登录" : "商户不存在");
                    r.put("isGuanZhu", "no");
                    return r;
                }
                Map<String, String> mine = follows.computeIfAbsent(uidx, k -> new LinkedHashMap<>());
                boolean on = mine.remove(shopIdx) == null;
                if (on) mine.put(shopIdx, now());
                r = ok(on ? "关注成功" : "已取消关注");
                r.put("isGuanZhu", on ? "yes" : "no");
                return r;
            }
            case "interzhelper.aspx?appqiandaologin": {
                if (member(uidx) == null) return fail("请先登录");
                List<String> mine = signIns.computeIfAbsent(uidx, k -> new ArrayList<>());
                if (!mine.isEmpty() && mine.get(0).startsWith(now().substring(0, 10))) return fail("您今天已经签到过了");
                mine.add(0, now());
                return ok("签到成功");
            }
            case "interzhelper.aspx?showcustomerqiandaolist": {
                List<Object> rows = new ArrayList<>();
                for (String d : signIns.getOrDefault(uidx, new ArrayList<>())) rows.add(row("createdate", d));
                return rows.isEmpty() ? failList("暂无签到记录") : ok(rows);
            }
            case "interzhelper.aspx?getuserqrimg": {
                Map<String, String> m = member(uidx);
                if (m == null) return failList("用户不存在");
                Map<String, String> r = row("nickname", m.get("nickName"));
                r.put("QrImg", m.getOrDefault("QrImg", ""));
                r.put("imgHeader", m.getOrDefault("headerImg", ""));
                return ok(list(r));
            }

            // coupons
            case "intercouponinfo.aspx?list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> c : coupons) rows.add(couponRow(c, base));
                return ok(rows);
            }
            case "intercouponinfo.aspx?couponinfodetail": {
                Map<String, String> c = find(coupons, "idx", p.get("idx"));
                return c == null ? failList("优惠券不存在") : ok(list(couponRow(c, base)));
            }
            case "intercouponinfo.aspx?getticket": {
                Map<String, String> c = find(coupons, "idx", p.get("couponidx"));
                String member = p.get("memberidx");
                if (member(member) == null) return fail("请先登录");
                if (c == null) return fail("优惠券不存在");
                if (!"3".equals(couponState(c))) return fail("该优惠券不在领取时间内");
                for (Map<String, String> claim : claims)
                    if (claim.get("uidx").equals(member) && claim.get("couponIdx").equals(c.get("idx")))
                        return fail("您已经领取过该优惠券");
                Map<String, String> claim = row("uidx", member);
                claim.put("couponIdx", c.get("idx"));
                claim.put("couponNo", now().substring(0, 10).replace("-", "") + String.format("%04d", claims.size() + 1));
                claim.put("warehouseOutDate", now());
                claim.put("isUse", "未使用");
                claims.add(claim);
                return ok("领取成功");
            }
            case "intercouponinfo.aspx?mycouponinfolist": {
                String want = p.getOrDefault("isuse", "");
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> claim : claims) {
                    Map<String, String> c = find(coupons, "idx", claim.get("couponIdx"));
                    if (!claim.get("uidx").equals(uidx)) continue;
                    String use = "已使用".equals(claim.get("isUse")) ? "已使用" : "2".equals(couponState(c)) ? "已过期" : "未使用";
                    if (!any(want) && !want.equals(use)) continue;
                    Map<String, String> r = couponRow(c, base);
                    r.put("couponNo", claim.get("couponNo"));
                    r.put("warehouseOutDate", claim.get("warehouseOutDate"));
                    r.put("isUse", use);
                    rows.add(r);
                }
                return rows.isEmpty() ? failList("暂无优惠券") : ok(rows);
            }

            // comments and feedback
            case "interusercomment.aspx?list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> c : comments)
                    if (c.get("shopIdx").equals(p.get("shopidx"))) rows.add(pick(c, "Column1", "commentContent", "createdate"));
                return rows.isEmpty() ? failList("暂无评论") : ok(rows);
            }
            case "interusercomment.aspx?add": {
                String text = p.getOrDefault("comment", "").trim();
                if (find(shops, "idx", p.get("shopidx")) == null) return fail("商户不存在");
                if (text.isEmpty()) return fail("请输入评论内容");
                Map<String, String> m = member(uidx);
                String name = m == null ? "游客" : m.get("nickName").isEmpty() ? m.get("phone") : m.get("nickName");
                Map<String, String> c = row("shopIdx", p.get("shopidx"));
                c.put("Column1", name);
                c.put("commentContent", text);
                c.put("createdate", now());
                c.put("grade", p.getOrDefault("grade", ""));
                comments.add(0, c);
                return ok("评论成功");
            }
            case "interadviceinfo.aspx?add": {
                String text = p.getOrDefault("content", "").trim();
                if (text.isEmpty()) return fail("请填写意见内容");
                Map<String, String> a = row("uidx", String.valueOf(uidx));
                a.put("content", text);
                a.put("contact", p.getOrDefault("contact", ""));
                a.put("createdate", now());
                advice.add(a);
                return ok("提交成功");
            }

            // members
            case "interuserinfo.aspx?getcurrentversion2": {
                Map<String, Object> r = ok("");
                r.put("versionName", version.get("versionName"));
                r.put("versionUpdate", version.get("versionUpdate"));
                r.put("versionUrl", absolute(version.get("versionUrl"), base));
                return r;
            }
            case "interuserinfo.aspx?login2": {
                Map<String, String> m = find(members, "phone", p.get("phone"));
                if (m == null || !m.get("pwd").equals(p.get("pwd"))) return fail("手机号或密码错误");
                String token = UUID.randomUUID().toString();
                sessions.put(m.get("uidx"), token);
                Map<String, String> r = row("uidx", m.get("uidx"));
                r.put("token", token);
                r.put("userName", m.get("phone"));
                return ok(list(r));
            }
            case "interuserinfo.aspx?getcode":
            case "interuserinfo.aspx?getresetcode": {
                String mobile = p.getOrDefault("mobile", "").trim();
                if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
                if (flag.equals("getresetcode") && find(members, "phone", mobile) == null) return fail("该手机号尚未注册");
                // the code goes to the phone by SMS only (smsCode); the register and reset calls check it
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                return ok("验证码已发送");
            }
            case "interuserinfo.aspx?regmemberinfo":
            case "interuserinfo.aspx?resetpwd3":
            case "interuserinfo.aspx?resetpwd2": {
                String phone = p.getOrDefault("phone", "").trim(), pwd = p.getOrDefault("pwd", "");
                Map<String, String> m = find(members, "phone", phone);
                if (p.get("code") == null || !p.get("code").equals(codes.get(phone))) return fail("验证码错误");
                if (flag.equals("resetpwd2") && !pwd.equals(p.get("tpwd"))) return fail("两次输入的密码不一致");
                if (pwd.length() < 6) return fail("密码至少6位");
                if (flag.equals("regmemberinfo")) {
                    if (m != null) return fail("该手机号已注册");
                    m = new LinkedHashMap<>();
                    int next = 1;
                    for (Map<String, String> o : members) next = Math.max(next, Integer.parseInt(o.get("uidx")) + 1);
                    m.put("uidx", String.valueOf(next));
                    for (String k : PROFILE) m.put(k, "");
                    m.put("phone", phone);
                    m.put("QrImg", "qr_" + next + ".png");
                    addImage(m.get("QrImg"));
                    members.add(m);
                } else if (m == null) {
                    return fail("该手机号还不是会员");
                }
                m.put("pwd", pwd);
                codes.remove(phone);
                return ok(flag.equals("regmemberinfo") ? "注册成功" : flag.equals("resetpwd3") ? "验证成功" : "密码已重置");
            }
            case "interuserinfo.aspx?userinfo": {
                Map<String, String> m = member(uidx);
                return m == null ? fail("用户不存在") : ok(list(pick(m, PROFILE)));
            }
            case "interuserinfo.aspx?perfectinfo": {
                Map<String, String> m = member(uidx);
                if (m == null) return fail("用户不存在");
                byte[] img = files.get("img");
                if (img != null) {
                    boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
                    String name = "head_" + uidx + "_" + (++uploads) + (png ? ".png" : ".jpg");
                    images.put(name, new byte[][]{img, (png ? "image/png" : "image/jpeg").getBytes(StandardCharsets.UTF_8)});
                    m.put("headerImg", name);
                }
                for (String k : PROFILE) {
                    String v = p.get(k.toLowerCase(Locale.ROOT));
                    // the profile screen always sends the text "null" for headerImg (and for an unloaded birthday)
                    if (v != null && !v.equals("null") && !(img != null && k.equals("headerImg"))) m.put(k, v);
                }
                return ok("更新成功");
            }
            case "interuserinfo.aspx?logout":
                if (member(uidx) == null) return fail("用户不存在");
                sessions.remove(uidx);
                return ok("您已退出登录");
            case "interuserinfo.aspx?getcarstoplocation":
                return ok(carSpots.getOrDefault(uidx, "您还未停车"));
            case "interuserinfo.aspx?remembercarstoplocation":
                if (member(uidx) == null) return fail("请先登录");
                carSpots.put(uidx, p.get("taofloornumb") + "_" + p.get("taox") + "_" + p.get("taoy"));
                return ok("车位已记录");
            case "interuserinfo.aspx?endfindcar":
                // the car is found: the spot is given up (dituWei is where the search ended)
                carSpots.remove(uidx);
                return ok("找车结束");
            default:
                return fail("未知请求: " + page + " flag=" + flag);
        }
    }

    private Map<String, Object> shopDetail(Map<String, String> s, String base) {
        return s == null ? fail("商户不存在") : ok(list(shopRow(s, true, base)));
    }

    private List<Object> search(Map<String, String> p, Boolean food, String base) {
        String kw = p.getOrDefault("keywords", "").trim(), floor = p.getOrDefault("floorname", "");
        String type = p.getOrDefault("shoptypeidx", ""), foodType = p.getOrDefault("meishitypeidx", "");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> s : shops) {
            boolean isFood = "yes".equals(find(shopTypes, "shopTypeIdx", s.get("shopTypeIdx")).get("meishi"));
            if (food != null && food != isFood) continue;
            if (!kw.isEmpty() && !(s.get("shopName").contains(kw) || shopValue(s, "shopTypeName", base).contains(kw)
                    || shopValue(s, "meiShiTypeName", base).contains(kw))) continue;
            if (!any(floor) && !floor.equalsIgnoreCase(s.get("floorName"))) continue;
            if (!any(type) && !type.equals(s.get("shopTypeIdx"))) continue;
            if (!any(foodType) && !foodType.equals(s.get("meiShiTypeIdx"))) continue;
            hits.add(s);
        }
        Map<String, String> way = find(orderWays, "orderKey", p.get("orderway"));
        if (way != null) {
            String f = way.get("sort");
            Comparator<Map<String, String>> c = (a, b) -> compare(a.get(f), b.get(f));
            hits.sort("yes".equals(way.get("desc")) ? c.reversed() : c);
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> s : hits) rows.add(shopRow(s, false, base));
        return rows;
    }

    private Map<String, String> shopRow(Map<String, String> s, boolean detail, String base) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : SHOP_ROW) r.put(k, shopValue(s, k, base));
        if (detail) for (String k : SHOP_DETAIL) r.put(k, shopValue(s, k, base));
        return r;
    }

    /** A shop field as the app reads it: names looked up, flags default "no", titles and links "#". */
    private String shopValue(Map<String, String> s, String k, String base) {
        if (k.equals("shopTypeName")) return field(find(shopTypes, "shopTypeIdx", s.get("shopTypeIdx")), k);
        if (k.equals("meiShiTypeName")) return field(find(foodTypes, "idx", s.get("meiShiTypeIdx")), k);
        if (k.equals("floorNo")) return s.getOrDefault("floorName", "");
        String v = s.get(k);
        if (k.startsWith("is")) return v == null || v.isEmpty() ? "no" : v;
        if (k.endsWith("Title")) return v == null || v.isEmpty() ? "#" : v;
        if (k.toLowerCase(Locale.ROOT).endsWith("url")) return absolute(v, base);
        return v == null ? "" : v;
    }

    private static Map<String, String> couponRow(Map<String, String> c, String base) {
        Map<String, String> r = pick(c, COUPON);
        r.put("coupunState", couponState(c));
        r.put("html5Url", absolute(c.get("html5Url"), base));
        return r;
    }

    /** 1 not started, 2 expired, 3 ongoing (dates yyyy-MM-dd compare as text). */
    private static String couponState(Map<String, String> c) {
        String today = now().substring(0, 10);
        return today.compareTo(c.get("effectiveDate")) < 0 ? "1" : today.compareTo(c.get("expiredDate")) > 0 ? "2" : "3";
    }

    private Map<String, String> member(String uidx) {
        return find(members, "uidx", uidx);
    }

    private static String absolute(String v, String base) {
        return v == null || v.isEmpty() || v.equals("#") ? "#" : v.startsWith("http") ? v : base + v;
    }

    /** An empty filter, 0 or 全部 means "all". */
    private static boolean any(String v) {
        return v.isEmpty() || v.equals("0") || v.equals("全部") || v.equals("null");
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (RuntimeException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static Map<String, String> find(List<Map<String, String>> table, String key, String value) {
        for (Map<String, String> r : table) if (value != null && value.trim().equals(r.get(key))) return r;
        return null;
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table) if (value.equals(r.getOrDefault(key, ""))) out.add(r);
        return out;
    }

    private static String field(Map<String, String> rec, String key) {
        return rec == null ? "" : rec.getOrDefault(key, "");
    }

    private static Map<String, String> pick(Map<String, String> rec, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, rec.getOrDefault(k, ""));
        return r;
    }

    private static List<Object> pick(List<Map<String, String>> table, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> rec : table) out.add(pick(rec, keys));
        return out;
    }

    private static Map<String, String> row(String key, String value) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put(key, value);
        return r;
    }

    private static List<Object> list(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Map<String, Object> reply(String flag, Object result, String error) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("flag", flag);
        r.put("result", result);
        r.put("errorMessage", error);
        return r;
    }

    private static Map<String, Object> ok(Object result) {
        return reply("success", result, "");
    }

    private static Map<String, Object> fail(String message) {
        return reply("failure", message, message);
    }

    private static Map<String, Object> failList(String message) {
        return reply("failure", new ArrayList<>(), message);
    }
}
