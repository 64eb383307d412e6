/*
 * Reads Android system properties through reflection to describe the device's SIM slots and radio:
 * multi-SIM detection, per-slot SIM state, MCC and MNC, operator names, network type and DNS
 * servers. Every reader goes through getSystemProperty, which yields an empty string for an unset
 * property and throws on reflection failure. On multi-SIM devices one property may pack both slots
 * as comma-separated values, while the single-SIM path reads a second property with a 2 suffix.
 * Failures are logged and the caller gets defaults, the low sentinel string or 0. getSimMccMnc and
 * getSimOperatorName expect a two-slot state array in the format getSimStates returns, where 1
 * means absent.
 */
package com.calldorado.sdk.framework;

import android.os.Build;

import java.lang.reflect.Method;

final class PhoneProperties {
   // -1 = not yet checked, 0 = sim state holds two values, 1 = it does not
   private static int dualSimStateCache = -1;
   // -1 = not yet checked, 0 = single SIM, 1 = multi SIM
   private static int multiSimCache = -1;

   /**
    * Answers from multiSimCache when set; otherwise probes vendor properties and caches 1 on the
    * first hit or 0 when none match. A reflection failure returns false without caching, so the
    * next call probes again.
    */
   protected static boolean isMultiSimLegacy() {
      int cached;
      if ((cached = multiSimCache) == 0) {
         return false;
      }
      if (cached == 1) {
         return true;
      }

      try {
         // One match is enough: gsm.sim.state of READY,ABSENT contains a comma and marks multi
         // SIM, and the config and phone-type2 properties count when they hold any non-empty
         // value.
         if (getSystemProperty("ro.multisim.simslotcount").equals("2")
               || getSystemProperty("ro.telephony.sim.count").equals("2")
               || !getSystemProperty("persist.radio.multisim.config").equals("")
               || getSystemProperty("persist.gemini.sim_num").equals("2")
               || getSystemProperty("gsm.sim.state").contains(",")
               || getSystemProperty("ro.hw.dualsim").equals("true")
               || !getSystemProperty("gsm.current.phone-type2").equals("")) {
            multiSimCache = 1;
            return true;
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.ERROR.lowCode, "TUPhoneProperty", "Error trying to define pre API22 multi SIM phone.", e);
         return false;
      }

      multiSimCache = 0;
      return false;
   }

   /**
    * Same caching pattern as isMultiSimLegacy, but with the codes inverted: a cached 0 means true.
    * A failure returns true and leaves the cache unset.
    */
   protected static boolean isMultiSimStateLegacy() {
      int cached;
      if ((cached = dualSimStateCache) == 0) {
         return true;
      }
      if (cached == 1) {
         return false;
      }

      try {
         if (getSystemProperty("gsm.sim.state").contains(",")) {
            dualSimStateCache = 0;
            return true;
         }

         dualSimStateCache = 1;
         return false;
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * Calls the hidden static SystemProperties.get(String) by reflection; the receiver argument is
    * ignored for a static method. A null result becomes an empty string, and lookup or invoke
    * failures propagate to the caller.
    */
   protected static String getSystemProperty(String name) throws Exception {
      String value = "";
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Method getMethod = systemProperties.getMethod("get", String.class);
      Object result;
      if (getMethod != null && (result = getMethod.invoke(systemProperties, name)) != null) {
         value = result.toString();
      }

      return value;
   }

   /**
    * Returns {slot0, slot1} codes, 0 when unknown. In multi-SIM mode both come from one value that
    * must split into exactly two parts, so READY,ABSENT gives {5, 1} while a lone value leaves
    * both 0.
    */
   protected static int[] getSimStates(boolean multiSim) {
      int state1 = 0;
      int state2 = 0;

      try {
         String simState = getSystemProperty("gsm.sim.state");
         if (multiSim) {
            String[] parts;
            if ((parts = simState.split(",")).length == 2) {
               state1 = parseSimState(parts[0]);
               state2 = parseSimState(parts[1]);
            }
         } else {
            state1 = parseSimState(simState);
            state2 = parseSimState(getSystemProperty("gsm.sim.state" + "2"));
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.ERROR.lowCode, "TUPhoneProperty", "Error trying to getSimState.", e);
      }

      return new int[]{state1, state2};
   }

   /**
    * Codes match TelephonyManager SIM_STATE_* numbers, with 0 for unknown or empty input.
    * NOT_READY must be tested before READY because it contains READY; swapped, it would yield 5
    * instead of 6.
    */
   private static int parseSimState(String simState) {
      if (simState.toUpperCase().contains("ABSENT")) {
         return 1;
      } else if (simState.toUpperCase().contains("PIN_REQUIRED")) {
         return 2;
      } else if (simState.toUpperCase().contains("PUK_REQUIRED")) {
         return 3;
      } else if (simState.toUpperCase().contains("NETWORK_LOCKED")) {
         return 4;
      } else if (simState.toUpperCase().contains("NOT_READY")) {
         return 6;
      } else if (simState.toUpperCase().contains("READY")) {
         return 5;
      } else if (simState.toUpperCase().contains("LOADED")) {
         return 5;
      } else {
         return 0;
      }
   }

   /**
    * Returns {mcc1, mnc1, mcc2, mnc2}, each at the low sentinel when not found. simStates needs
    * two entries in multi-SIM mode and is not read otherwise.
    */
   protected static String[] getSimMccMnc(boolean multiSim, int[] simStates) {
      String mcc1 = SdkConfig.getLowSentinelString();
      String mnc1 = SdkConfig.getLowSentinelString();
      String mcc2 = SdkConfig.getLowSentinelString();
      String mnc2 = SdkConfig.getLowSentinelString();
      String firstValue = null;
      String secondValue = null;

      try {
         String numeric1 = getSystemProperty("gsm.sim.operator.numeric");
         String numeric2;
         if (multiSim) {
            if (!numeric1.contains(",")) {
               // a single value belongs to the slot whose SIM is not absent
               if (simStates[0] != 1 && simStates[1] == 1) {
                  firstValue = numeric1;
               }

               // If both slots are present or both absent, a lone value cannot be placed and both
               // stay unset; for states {1, 5} and value 310260 the value moves to slot 2 and slot
               // 1 becomes null.
               secondValue = null;
               if (simStates[0] == 1 && simStates[1] != 1) {
                  numeric2 = numeric1;
                  numeric1 = null;
               } else {
                  numeric2 = secondValue;
                  numeric1 = firstValue;
               }
            } else {
               String[] parts;
               // A value with a trailing comma splits into one part, because split drops trailing
               // empty strings, so both slots stay null.
               if ((parts = numeric1.split(",")).length == 2) {
                  firstValue = parts[0];
                  secondValue = parts[1];
               }

               numeric2 = secondValue;
               numeric1 = firstValue;
            }
         } else {
            numeric2 = getSystemProperty("gsm.sim.operator.numeric" + "2");
         }

         // Only 4 to 6 characters are accepted: the first three are the MCC and the remaining one
         // to three the MNC, so 310260 gives 310 and 260.
         if (numeric1 != null && numeric1.length() > 3 && numeric1.length() < 7 && !numeric1.contains(",")) {
            mcc1 = numeric1.substring(0, 3);
            mnc1 = numeric1.substring(3);
         }

         if (numeric2 != null && numeric2.length() > 3 && numeric2.length() < 7 && !numeric2.contains(",")) {
            mcc2 = numeric2.substring(0, 3);
            mnc2 = numeric2.substring(3);
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #1", e);
      }

      return new String[]{mcc1, mnc1, mcc2, mnc2};
   }

   /**
    * Returns {name1, name2}, each the low sentinel when missing or empty; a lone name in multi-SIM
    * mode goes to the only present slot, by the same simStates rule as getSimMccMnc.
    */
   protected static String[] getSimOperatorName(boolean multiSim, int[] simStates) {
      String name1 = SdkConfig.getLowSentinelString();
      String name2 = SdkConfig.getLowSentinelString();

      try {
         String alpha = getSystemProperty("gsm.sim.operator.alpha");
         if (multiSim) {
            if (alpha.contains(",")) {
               String[] parts;
               // A leading empty part survives the split, so ,Carrier gives an empty name1, later
               // turned into the sentinel, and name2 Carrier.
               if ((parts = alpha.split(",")).length == 2) {
                  name1 = parts[0];
                  name2 = parts[1];
               } else if (parts.length == 1) {
                  // only trailing commas: drop the last character
                  name1 = alpha.substring(0, alpha.length() - 1);
               }
            } else {
               if (simStates[0] != 1 && simStates[1] == 1) {
                  name1 = alpha;
               }

               if (simStates[0] == 1 && simStates[1] != 1) {
                  name2 = alpha;
               }
            }
         } else {
            name1 = alpha;
            name2 = getSystemProperty("gsm.sim.operator.alpha" + "2");
         }

         if (name1.equals("")) {
            name1 = SdkConfig.getLowSentinelString();
         }

         if (name2.equals("")) {
            name2 = SdkConfig.getLowSentinelString();
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #2", e);
      }

      return new String[]{name1, name2};
   }

   /**
    * A negative index returns the sentinel without reading anything; index 0 picks the first name
    * and any other index the second. Multi-SIM without a comma reads gsm.operator.alpha.2, whereas
    * the single-SIM path reads gsm.operator.alpha2.
    */
   protected static String getOperatorName(int index, boolean multiSim) {
      String name1 = SdkConfig.getLowSentinelString();
      String name2 = SdkConfig.getLowSentinelString();
      if (index < 0) {
         return name1;
      }

      try {
         String alpha = getSystemProperty("gsm.operator.alpha");
         if (multiSim) {
            if (alpha.contains(",")) {
               String[] parts;
               if ((parts = alpha.split(",")).length == 2) {
                  name1 = parts[0];
                  name2 = parts[1];
               }
            } else {
               name1 = alpha;
               name2 = getSystemProperty("gsm.operator.alpha.2");
            }
         } else {
            name1 = alpha;
            name2 = getSystemProperty("gsm.operator.alpha" + "2");
         }

         if (name1.equals("")) {
            name1 = SdkConfig.getLowSentinelString();
         }

         if (name2.equals("")) {
            name2 = SdkConfig.getLowSentinelString();
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #3", e);
      }

      if (index == 0) {
         return name1;
      } else {
         return name2;
      }
   }

   /**
    * Returns a TelephonyManager network type number, 0 for unknown, negative index or failure. In
    * multi-SIM mode the value must split into exactly two parts; an index above 1 throws out of
    * bounds, which the catch turns into 0.
    */
   protected static int getNetworkType(int index, boolean multiSim) {
      if (index < 0) {
         return 0;
      }

      try {
         String networkType = getSystemProperty("gsm.network.type");
         if (multiSim) {
            if (!networkType.contains(",")) {
               return 0;
            }

            String[] parts;
            if ((parts = networkType.split(",")).length != 2) {
               return 0;
            }

            // Text after a colon is dropped, so for LTE,HSPA:x and index 1 the part HSPA parses to
            // 10.
            if (!parts[index].contains(":")) {
               return parseNetworkType(parts[index]);
            }

            return parseNetworkType(parts[index].split(":")[0]);
         } else {
            if (index != 0) {
               networkType = getSystemProperty("gsm.network.type" + "2");
            }

            if (networkType.contains(":")) {
               return parseNetworkType(networkType.split(":")[0]);
            }

            return parseNetworkType(networkType);
         }
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #4", e);
         return 0;
      }
   }

   /**
    * Returns {mcc, mnc} for the config's slot or two sentinels. In multi-SIM mode a comma list is
    * indexed by slot and a list too short for the slot empties the value; a value without a comma
    * is used for any slot.
    */
   static String[] getDataSimMccMnc(SimConfig dataSIM, boolean multiSim) {
      String[] mccMnc = new String[2];
      mccMnc[0] = SdkConfig.getLowSentinelString();
      mccMnc[1] = SdkConfig.getLowSentinelString();
      if (dataSIM.getSlotIndex() < 0) {
         return mccMnc;
      }

      try {
         String numeric = getSystemProperty("gsm.operator.numeric");
         if (multiSim) {
            if (numeric.contains(",")) {
               String[] parts;
               if ((parts = numeric.split(",")).length < dataSIM.getSlotIndex() + 1) {
                  numeric = "";
               } else {
                  numeric = parts[dataSIM.getSlotIndex()];
               }
            }
         } else if (dataSIM.getSlotIndex() != 0) {
            numeric = getSystemProperty("gsm.operator.numeric" + "2");
         }

         if (numeric == null) {
            return mccMnc;
         }

         // Fewer than four characters cannot hold a three-digit MCC plus an MNC; unlike
         // getSimMccMnc, there is no upper length limit here.
         if (numeric.length() < 4) {
            return mccMnc;
         }

         if (numeric.equals("null")) {
            return mccMnc;
         }

         String mcc = numeric.substring(0, 3);
         String mnc = numeric.substring(3);
         if (mcc.equals(dataSIM.getMcc())) {
            if (!mcc.equals(dataSIM.getMcc())) {
               return mccMnc;
            }

            if (!mnc.equals(dataSIM.getMnc())) {
               return mccMnc;
            }
         }

         mccMnc[0] = mcc;
         mccMnc[1] = mnc;
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #5", e);
      }

      return mccMnc;
   }

   /**
    * Reads net.dns plus the index, so index 1 reads net.dns1; an unset property yields an empty
    * string, and null comes back only when reflection fails.
    */
   static String getDnsServer(int index) {
      try {
         return getSystemProperty("net.dns" + index);
      } catch (Exception e) {
         SdkRegistry.log(LogLevel.INFO.lowCode, "TUPhoneProperty", "Exception in get properties #6", e);
         return null;
      }
   }

   // maps a network type property value to the TelephonyManager NETWORK_TYPE_* number
   private static int parseNetworkType(String rawType) {
      String type = rawType.toUpperCase();
      // Input is upper-cased, so lte maps to 13. Codes 16 to 20 are mapped only when SDK_INT is 25
      // or higher; below that NR falls through the second switch and returns 0.
      if (Build.VERSION.SDK_INT >= 25) {
         switch (type) {
            case "LTE_CA":
               return 19;
            case "TD_SCDMA":
               return 17;
            case "NR":
            case "NR_SA":
               return 20;
            case "GSM":
               return 16;
            case "IWLAN":
               return 18;
            default:
               break;
         }
      }

      switch (type) {
         case "EVDO-REV.0":
         case "EVDO_0":
            return 5;
         case "EVDO-REV.A":
         case "EVDO_A":
            return 6;
         case "EVDO-REV.B":
         case "EVDO_B":
            return 12;
         case "LTE":
            return 13;
         case "CDMA":
         case "CDMA-IS95A":
         case "CDMA-IS95B":
            return 4;
         case "EDGE":
            return 2;
         case "GPRS":
            return 1;
         case "HSPA":
            return 10;
         case "IDEN":
            return 11;
         case "UMTS":
            return 3;
         case "XRTT":
         case "1XRTT":
            return 7;
         case "EHRPD":
            return 14;
         case "HSDPA":
            return 8;
         case "HSPAP":
            return 15;
         case "HSUPA":
            return 9;
         default:
            return 0;
      }
   }
}
