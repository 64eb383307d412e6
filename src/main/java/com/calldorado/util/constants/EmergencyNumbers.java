/*
 * Turns a fixed table of text entries into a lookup map of emergency numbers by country, once,
 * when the class is first loaded. Each entry is split first at its colon and then at its commas,
 * and callers read only the resulting static map.
 */
package com.calldorado.util.constants;

import java.util.HashMap;

/**
 * Emergency numbers by lowercase ISO 3166 country code, e.g. "dk" -> {"112"}. TelephonyUtil
 * looks up the network country (StatsUtils.getCountryCode) and compares the dialled number with
 * each entry exactly; a country not listed has no emergency numbers here.
 */
public class EmergencyNumbers {

    /**
     * "iso:number,number" entries.
     */
    private static final String[] NUMBERS = {
            "us:911,112", "ca:911,112", "mx:911", "ar:911,100,101,107", "br:190,192,193",
            "cl:131,132,133", "co:123", "pe:105,116", "ve:911",
            "gb:999,112", "ie:999,112", "dk:112", "se:112", "no:112,110,113", "fi:112", "is:112",
            "de:112,110", "at:112,122,133,144", "ch:112,117,118,144", "li:112,117,118,144",
            "fr:112,15,17,18", "be:112,100,101", "nl:112", "lu:112,113", "es:112,091",
            "pt:112", "it:112,113,115,118", "gr:112,100,166,199", "pl:112,997,998,999",
            "cz:112,150,155,158", "sk:112,150,155,158", "hu:112,104,105,107", "ro:112", "bg:112",
            "hr:112,192,193,194", "si:112,113", "ee:112", "lv:112", "lt:112", "cy:112,199",
            "mt:112", "ru:112,101,102,103", "ua:112,101,102,103", "tr:112",
            "il:100,101,102", "sa:911,997,998,999", "ae:999,997,998", "qa:999", "kw:112",
            "eg:122,123,180", "za:10111,10177,112", "ng:112,199", "ke:999,112",
            "in:112,100,101,102,108", "pk:15,115,1122", "bd:999", "lk:119,110",
            "np:100,101,102", "cn:110,119,120,122", "hk:999,112", "tw:110,119", "jp:110,119",
            "kr:112,119", "sg:999,995", "my:999,112", "th:191,199,1669", "id:112,110,113,118",
            "ph:911", "vn:113,114,115", "au:000,112", "nz:111"
    };

    /**
     * Filled completely by the static block below during class initialisation, before any caller
     * can read it.
     */
    public static final HashMap<String, String[]> emergencyMap = new HashMap<>();

    static {
        for (String entry : NUMBERS) {
            // Each entry holds exactly one colon, so "dk:112" splits into the key "dk" and the
            // list "112".
            String[] parts = entry.split(":");
            // "at:112,122,133,144" maps "at" to four numbers. They stay strings so leading zeros
            // survive, as in "000" or "091".
            emergencyMap.put(parts[0], parts[1].split(","));
        }
    }
}
