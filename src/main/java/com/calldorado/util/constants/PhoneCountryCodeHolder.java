package com.calldorado.util.constants;

import java.util.HashMap;
import java.util.Locale;

/**
 * Country calling codes (ITU-T E.164) by ISO 3166 country code. Every table keys or values the
 * country by its lowercase two-letter code; callers lowercase before looking up.
 * <ul>
 * <li>getCountryCodeTable: "dk" -> 45</li>
 * <li>getCountryNameTable: English country name -> "dk"</li>
 * <li>getMccCodeTable: 45 -> "dk"; a calling code shared by several countries gives the main one
 * (1 -> "us", 7 -> "ru", 44 -> "gb").</li>
 * </ul>
 */
public class PhoneCountryCodeHolder {

    /**
     * "iso:code" pairs. Where one calling code serves several countries, the country listed first
     * is the one getMccCodeTable returns for that code.
     */
    private static final String[] CODES = {
            "us:1", "ca:1", "ag:1", "ai:1", "as:1", "bb:1", "bm:1", "bs:1", "dm:1", "do:1", "gd:1",
            "gu:1", "jm:1", "kn:1", "ky:1", "lc:1", "mp:1", "ms:1", "pr:1", "sx:1", "tc:1", "tt:1",
            "vc:1", "vg:1", "vi:1",
            "ru:7", "kz:7",
            "eg:20", "za:27", "gr:30", "nl:31", "be:32", "fr:33", "es:34", "hu:36", "it:39", "va:39",
            "ro:40", "ch:41", "at:43", "gb:44", "gg:44", "im:44", "je:44", "dk:45", "se:46", "no:47",
            "sj:47", "pl:48", "de:49",
            "pe:51", "mx:52", "cu:53", "ar:54", "br:55", "cl:56", "co:57", "ve:58",
            "my:60", "au:61", "cx:61", "cc:61", "id:62", "ph:63", "nz:64", "sg:65", "th:66",
            "jp:81", "kr:82", "vn:84", "cn:86", "tr:90", "in:91", "pk:92", "af:93", "lk:94", "mm:95",
            "ir:98",
            "ss:211", "ma:212", "eh:212", "dz:213", "tn:216", "ly:218", "gm:220", "sn:221",
            "mr:222", "ml:223", "gn:224", "ci:225", "bf:226", "ne:227", "tg:228", "bj:229",
            "mu:230", "lr:231", "sl:232", "gh:233", "ng:234", "td:235", "cf:236", "cm:237",
            "cv:238", "st:239", "gq:240", "ga:241", "cg:242", "cd:243", "ao:244", "gw:245",
            "io:246", "sc:248", "sd:249", "rw:250", "et:251", "so:252", "dj:253", "ke:254",
            "tz:255", "ug:256", "bi:257", "mz:258", "zm:260", "mg:261", "re:262", "yt:262",
            "zw:263", "na:264", "mw:265", "ls:266", "bw:267", "sz:268", "km:269", "sh:290",
            "er:291", "aw:297", "fo:298", "gl:299",
            "gi:350", "pt:351", "lu:352", "ie:353", "is:354", "al:355", "mt:356", "cy:357",
            "fi:358", "ax:358", "bg:359", "lt:370", "lv:371", "ee:372", "md:373", "am:374",
            "by:375", "ad:376", "mc:377", "sm:378", "ua:380", "rs:381", "me:382", "xk:383",
            "hr:385", "si:386", "ba:387", "mk:389", "cz:420", "sk:421", "li:423",
            "fk:500", "bz:501", "gt:502", "sv:503", "hn:504", "ni:505", "cr:506", "pa:507",
            "pm:508", "ht:509", "gp:590", "bl:590", "mf:590", "bo:591", "gy:592", "ec:593",
            "gf:594", "py:595", "mq:596", "sr:597", "uy:598", "cw:599", "bq:599",
            "tl:670", "nf:672", "bn:673", "nr:674", "pg:675", "to:676", "sb:677", "vu:678",
            "fj:679", "pw:680", "wf:681", "ck:682", "nu:683", "ws:685", "ki:686", "nc:687",
            "tv:688", "pf:689", "tk:690", "fm:691", "mh:692",
            "kp:850", "hk:852", "mo:853", "kh:855", "la:856", "bd:880", "tw:886",
            "mv:960", "lb:961", "jo:962", "sy:963", "iq:964", "kw:965", "sa:966", "ye:967",
            "om:968", "ps:970", "ae:971", "il:972", "bh:973", "qa:974", "bt:975", "mn:976",
            "np:977", "tj:992", "tm:993", "az:994", "ge:995", "kg:996", "uz:998"
    };

    /**
     * Lowercase ISO country code to calling code, e.g. "dk" -> 45.
     */
    public HashMap<String, Integer> getCountryCodeTable() {
        HashMap<String, Integer> table = new HashMap<>();
        for (String pair : CODES) {
            String[] parts = pair.split(":");
            table.put(parts[0], Integer.valueOf(parts[1]));
        }
        return table;
    }

    /**
     * English country name to lowercase ISO country code, e.g. "Denmark" -> "dk".
     */
    public HashMap<String, String> getCountryNameTable() {
        HashMap<String, String> table = new HashMap<>();
        for (String pair : CODES) {
            String iso = pair.split(":")[0];
            table.put(new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH), iso);
        }
        return table;
    }

    /**
     * Calling code to lowercase ISO country code, e.g. 45 -> "dk". For a shared code the first
     * country listed in CODES wins.
     */
    public HashMap<Integer, String> getMccCodeTable() {
        HashMap<Integer, String> table = new HashMap<>();
        for (String pair : CODES) {
            String[] parts = pair.split(":");
            Integer code = Integer.valueOf(parts[1]);
            if (!table.containsKey(code)) {
                table.put(code, parts[0]);
            }
        }
        return table;
    }
}
