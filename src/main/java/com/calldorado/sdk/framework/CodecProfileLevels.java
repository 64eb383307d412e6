/*
 * Turns numeric codec descriptors into readable names. getMimeTypeCode first reduces a video
 * mime-type string to a small code from 1 to 8, or 0 when it is null or unrecognised. That code
 * then picks the table in which getProfileName and getLevelName look up the profile or level
 * value. Both lookups are stateless and share only the two fallback constants. They return a
 * fallback instead of throwing for any code or value they do not list, so callers can pass raw
 * values without checking them first.
 */
package com.calldorado.sdk.framework;

/**
 * Utility functions that map codec mime types, profiles and levels to their names.
 */
final class CodecProfileLevels {
    /**
     * Returned by getProfileName whenever the mime code or the profile value has no entry; it is
     * read once from SdkConfig at class initialization, so it stays fixed afterwards.
     */
    private static final String UNKNOWN_PROFILE = SdkConfig.getLowSentinelString();
    /**
     * Fallback for getLevelName, filled from the same SdkConfig call as UNKNOWN_PROFILE at class
     * initialization.
     */
    private static final String UNKNOWN_LEVEL = SdkConfig.getLowSentinelString();

    /**
     * Looks up a name in two steps: the outer switch picks a table by mime code, and the inner
     * switch must match the profile value exactly. Most profile values are single bit flags, so a
     * combined mask such as 3 (1 | 2) matches nothing and yields UNKNOWN_PROFILE rather than the
     * name of one of its bits. For example, getProfileName(1, 8) returns "AVCProfileHigh", while
     * getProfileName(1, 3) returns the fallback.
     */
    static String getProfileName(int mimeType, int codecProfile) {

        // Every inner switch returns on all of its branches, including default, so control never
        // falls from one mime case into the next even though there are no break statements.
        switch (mimeType) {
            case 1:  // AVC (H.264) Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "AVCProfileBaseline";
                    case 2:
                        return "AVCProfileMain";
                    case 4:
                        return "AVCProfileExtended";
                    case 8:
                        return "AVCProfileHigh";
                    case 16:
                        return "AVCProfileHigh10";
                    case 32:
                        return "AVCProfileHigh422";
                    case 64:
                        return "AVCProfileHigh444";
                    // The constrained AVC profiles sit on high bits (65536 is bit 16, 524288 is
                    // bit 19), so values between 64 and 65536 fall to the default.
                    case 65536:
                        return "AVCProfileConstrainedBaseline";
                    case 524288:
                        return "AVCProfileConstrainedHigh";
                    default:
                        return UNKNOWN_PROFILE;
                }
            case 2:  // H.263 Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "H263ProfileBaseline";
                    case 2:
                        return "H263ProfileH320Coding";
                    case 4:
                        return "H263ProfileBackwardCompatible";
                    case 8:
                        return "H263ProfileISWV2";
                    case 16:
                        return "H263ProfileISWV3";
                    case 32:
                        return "H263ProfileHighCompression";
                    case 64:
                        return "H263ProfileInternet";
                    case 128:
                        return "H263ProfileInterlace";
                    case 256:
                        return "H263ProfileHighLatency";
                    default:
                        return UNKNOWN_PROFILE;
                }
            case 3: // MPEG-4 Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "MPEG4ProfileSimple";
                    case 2:
                        return "MPEG4ProfileSimpleScalable";
                    case 4:
                        return "MPEG4ProfileCore";
                    case 8:
                        return "MPEG4ProfileMain";
                    // There is no entry for 16, so a profile value of 16 returns the fallback even
                    // though it lies between Main (8) and ScalableTexture (32).
                    case 32:
                        return "MPEG4ProfileScalableTexture";
                    case 64:
                        return "MPEG4ProfileSimpleFace";
                    case 128:
                        return "MPEG4ProfileSimpleFBA";
                    case 256:
                        return "MPEG4ProfileBasicAnimated";
                    case 512:
                        return "MPEG4ProfileHybrid";
                    case 1024:
                        return "MPEG4ProfileAdvancedRealTime";
                    case 2048:
                        return "MPEG4ProfileCoreScalable";
                    case 4096:
                        return "MPEG4ProfileAdvancedCoding";
                    case 8192:
                        return "MPEG4ProfileAdvancedCore";
                    case 16384:
                        return "MPEG4ProfileAdvancedScalable";
                    case 32768:
                        return "MPEG4ProfileAdvancedSimple";
                    default:
                        return UNKNOWN_PROFILE;
                }
            // Only profile value 1 is named for VP8; any other value, including 0, returns the
            // fallback.
            case 4: // VP8 Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "VP8ProfileMain";
                    default:
                        return UNKNOWN_PROFILE;
                }
            case 5:// VP9 Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "VP9Profile0";
                    case 2:
                        return "VP9Profile1";
                    case 4:
                        return "VP9Profile2";
                    case 8:
                        return "VP9Profile3";
                    // The HDR variants jump from 8 to 4096 (bit 12), so the values 16 through 2048
                    // have no name.
                    case 4096:
                        return "VP9Profile2HDR";
                    case 8192:
                        return "VP9Profile3HDR";
                    default:
                        return UNKNOWN_PROFILE;
                }
            // Unlike the other tables, MPEG-2 profiles are consecutive integers 0 to 5 rather than
            // bit flags, so 3 is a single profile (SNR) here instead of a combination.
            case 6:  // MPEG-2 Supported Profiles that android supports:
                switch (codecProfile) {
                    case 0:
                        return "MPEG2ProfileSimple";
                    case 1:
                        return "MPEG2ProfileMain";
                    case 2:
                        return "MPEG2Profile422";
                    case 3:
                        return "MPEG2ProfileSNR";
                    case 4:
                        return "MPEG2ProfileSpatial";
                    case 5:
                        return "MPEG2ProfileHigh";
                    default:
                        return UNKNOWN_PROFILE;
                }
            // HEVC profiles use 1, 2 and 4, then 4096 for HDR10; the values 8 to 2048 have no
            // entry.
            case 7: // HEVC Supported Profiles that android supports:
                switch (codecProfile) {
                    case 1:
                        return "HEVCProfileMain";
                    case 2:
                        return "HEVCProfileMain10";
                    case 4:
                        return "HEVCProfileMainStill";
                    case 4096:
                        return "HEVCProfileMain10HDR10";
                    default:
                        return UNKNOWN_PROFILE;
                }
            // Dolby Vision profiles occupy bits 0 to 9 (1 to 512); this inner switch closes before
            // the outer one, so its default returns before the final statement is reached.
            case 8: // Dolby Vision Supported Profiles that android supports:
                switch (codecProfile) {
                case 1:
                        return "DolbyVisionProfileDvavPer";
                case 2:
                        return "DolbyVisionProfileDvavPen";
                case 4:
                        return "DolbyVisionProfileDvheDer";
                case 8:
                        return "DolbyVisionProfileDvheDen";
                case 16:
                        return "DolbyVisionProfileDvheDtr";
                case 32:
                        return "DolbyVisionProfileDvheStn";
                case 64:
                        return "DolbyVisionProfileDvheDth";
                case 128:
                        return "DolbyVisionProfileDvheDtb";
                case 256:
                        return "DolbyVisionProfileDvheSt";
                case 512:
                        return "DolbyVisionProfileDvavSe";
                default:
                        return UNKNOWN_PROFILE;
            }
        }
        // Reached only when mimeType is outside 1 to 8, including the 0 that getMimeTypeCode
        // returns for a null or unknown mime string.
        return UNKNOWN_PROFILE;
    }

    /**
     * Works like getProfileName: the mime code selects a table, and the level value must match one
     * entry exactly, otherwise UNKNOWN_LEVEL is returned. Nothing checks that the two arguments
     * belong together, so a level meant for another codec gives a name from the wrong table or the
     * fallback. Example: getLevelName(5, 256) returns "VP9Level5".
     */
    static String getLevelName(int mimeType, int codecLevel) {
        switch (mimeType) {
            // AVC levels run over consecutive bits from 1 (bit 0) to 65536 (bit 16), one bit per
            // level, giving 17 named values.
            case 1:  // AVC (H.264) Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 1:
                        return "AVCLevel1";
                    case 2:
                        return "AVCLevel1b";
                    case 4:
                        return "AVCLevel11";
                    case 8:
                        return "AVCLevel12";
                    case 16:
                        return "AVCLevel13";
                    case 32:
                        return "AVCLevel2";
                    case 64:
                        return "AVCLevel21";
                    case 128:
                        return "AVCLevel22";
                    case 256:
                        return "AVCLevel3";
                    case 512:
                        return "AVCLevel31";
                    case 1024:
                        return "AVCLevel32";
                    case 2048:
                        return "AVCLevel4";
                    case 4096:
                        return "AVCLevel41";
                    case 8192:
                        return "AVCLevel42";
                    case 16384:
                        return "AVCLevel5";
                    case 32768:
                        return "AVCLevel51";
                    case 65536:
                        return "AVCLevel52";
                    default:
                        return UNKNOWN_LEVEL;
                }
            case 2: // H.263 Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 1:
                        return "H263Level10";
                    case 2:
                        return "H263Level20";
                    case 4:
                        return "H263Level30";
                    case 8:
                        return "H263Level40";
                    case 16:
                        return "H263Level45";
                    case 32:
                        return "H263Level50";
                    case 64:
                        return "H263Level60";
                    case 128:
                        return "H263Level70";
                    default:
                        return UNKNOWN_LEVEL;
                }
            // MPEG-4 levels are bit flags from 1 to 256, with one exception further down.
            case 3:
                switch (codecLevel) {// MPEG-4 Supported Levels that Android Supports:
                    case 1:
                        return "MPEG4Level0";
                    case 2:
                        return "MPEG4Level0b";
                    case 4:
                        return "MPEG4Level1";
                    case 8:
                        return "MPEG4Level2";
                    case 16:
                        return "MPEG4Level3";
                    // 24 is the only value in this table that is not a power of two; it equals 16
                    // + 8, so a value carrying both the Level3 and the Level2 bits is reported as
                    // "MPEG4Level3b" instead of the fallback.
                    case 24:
                        return "MPEG4Level3b";
                    case 32:
                        return "MPEG4Level4";
                    case 64:
                        return "MPEG4Level4a";
                    case 128:
                        return "MPEG4Level5";
                    case 256:
                        return "MPEG4Level6";
                    default:
                        return UNKNOWN_LEVEL;
                }
            // VP8 levels cover bits 0 to 3 (1 to 8); 0 and any larger value return the fallback.
            case 4:
                switch (codecLevel) { // VP8 Supported Levels that Android Supports:
                    case 1:
                        return "VP8Level_Version0";
                    case 2:
                        return "VP8Level_Version1";
                    case 4:
                        return "VP8Level_Version2";
                    case 8:
                        return "VP8Level_Version3";
                    default:
                        return UNKNOWN_LEVEL;
                }
            case 5: // VP9 Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 1:
                        return "VP9Level1";
                    case 2:
                        return "VP9Level11";
                    case 4:
                        return "VP9Level2";
                    case 8:
                        return "VP9Level21";
                    case 16:
                        return "VP9Level3";
                    case 32:
                        return "VP9Level31";
                    case 64:
                        return "VP9Level4";
                    case 128:
                        return "VP9Level41";
                    case 256:
                        return "VP9Level5";
                    case 512:
                        return "VP9Level51";
                    case 1024:
                        return "VP9Level52";
                    case 2048:
                        return "VP9Level6";
                    case 4096:
                        return "VP9Level61";
                    case 8192:
                        return "VP9Level62";
                    default:
                        return UNKNOWN_LEVEL;
                }
            // As with MPEG-2 profiles, the levels are plain indices 0 to 4, so 0 is a valid level
            // ("MPEG2LevelLL") here, while 0 has no entry in the other level tables.
            case 6:  // MPEG-2 Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 0:
                        return "MPEG2LevelLL";
                    case 1:
                        return "MPEG2LevelML";
                    case 2:
                        return "MPEG2LevelH14";
                    case 3:
                        return "MPEG2LevelHL";
                    case 4:
                        return "MPEG2LevelHP";
                    default:
                        return UNKNOWN_LEVEL;
                }
            // HEVC alternates tiers bit by bit: even bit positions (1, 4, 16, ...) are Main tier
            // and odd positions (2, 8, 32, ...) are High tier of the same level. So 4096 (bit 12)
            // maps to "HEVCMainTierLevel41" and 8192 (bit 13) to "HEVCHighTierLevel41". The table
            // stops at 33554432 (bit 25).
            case 7: // HEVC Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 1:
                        return "HEVCMainTierLevel1";
                    case 2:
                        return "HEVCHighTierLevel1";
                    case 4:
                        return "HEVCMainTierLevel2";
                    case 8:
                        return "HEVCHighTierLevel2";
                    case 16:
                        return "HEVCMainTierLevel21";
                    case 32:
                        return "HEVCHighTierLevel21";
                    case 64:
                        return "HEVCMainTierLevel3";
                    case 128:
                        return "HEVCHighTierLevel3";
                    case 256:
                        return "HEVCMainTierLevel31";
                    case 512:
                        return "HEVCHighTierLevel31";
                    case 1024:
                        return "HEVCMainTierLevel4";
                    case 2048:
                        return "HEVCHighTierLevel4";
                    case 4096:
                        return "HEVCMainTierLevel41";
                    case 8192:
                        return "HEVCHighTierLevel41";
                    case 16384:
                        return "HEVCMainTierLevel5";
                    case 32768:
                        return "HEVCHighTierLevel5";
                    case 65536:
                        return "HEVCMainTierLevel51";
                    case 131072:
                        return "HEVCHighTierLevel51";
                    case 262144:
                        return "HEVCMainTierLevel52";
                    case 524288:
                        return "HEVCHighTierLevel52";
                    case 1048576:
                        return "HEVCMainTierLevel6";
                    case 2097152:
                        return "HEVCHighTierLevel6";
                    case 4194304:
                        return "HEVCMainTierLevel61";
                    case 8388608:
                        return "HEVCHighTierLevel61";
                    case 16777216:
                        return "HEVCMainTierLevel62";
                    case 33554432:
                        return "HEVCHighTierLevel62";
                    default:
                        return UNKNOWN_LEVEL;
                }
            case 8: // Dolby Vision Supported Levels that Android Supports:
                switch (codecLevel) {
                    case 1:
                        return "DolbyVisionLevelHd24";
                    case 2:
                        return "DolbyVisionLevelHd30";
                    case 4:
                        return "DolbyVisionLevelFhd24";
                    case 8:
                        return "DolbyVisionLevelFhd30";
                    case 16:
                        return "DolbyVisionLevelFhd60";
                    case 32:
                        return "DolbyVisionLevelUhd24";
                    case 64:
                        return "DolbyVisionLevelUhd30";
                    case 128:
                        return "DolbyVisionLevelUhd48";
                    case 256:
                        return "DolbyVisionLevelUhd60";
                    default:
                        return UNKNOWN_LEVEL;
                }
        }
        // Reached only for mime codes outside 1 to 8, such as the 0 that comes from an
        // unrecognised mime string.
        return UNKNOWN_LEVEL;
    }

    /**
     * Converts a mime-type string to the code that the two lookups above switch on. Matching is
     * exact and case-sensitive, so "video/AVC", or a string with extra parameters, gets 0. The
     * codes do not follow the order of the cases: "video/avc" is 1, "video/3gpp" is 2 and
     * "video/mp4v-es" is 3. Example: getMimeTypeCode("video/hevc") returns 7, and getLevelName(7,
     * 4096) then returns "HEVCMainTierLevel41".
     */
    static int getMimeTypeCode(String mimeTypeString) {
        // Needed because a switch on a null String throws NullPointerException; with this check,
        // null falls through to the 0 result.
        if (mimeTypeString != null) {
            switch (mimeTypeString) {
                case "video/mp4v-es":
                    return 3;
                case "video/x-vnd.on2.vp8":
                    return 4;
                case "video/x-vnd.on2.vp9":
                    return 5;
                case "video/avc":
                    return 1;
                case "video/mpeg2":
                    return 6;
                case "video/hevc":
                    return 7;
                case "video/3gpp":
                    return 2;
                case "video/dolby-vision":
                    return 8;
            }
        }
        // 0 has no case in getProfileName or getLevelName, so it always leads to their fallback
        // strings.
        return 0;
    }
}
