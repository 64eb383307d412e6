/*
 * Decides for each incoming call whether to block or allow it, using the feature config.
 * onScreenCall first checks that screening is active and settles calls with no handle by the
 * hidden-number setting, then decodes and normalizes the number into parts, blocks by
 * international prefix or by a block-database lookup, and otherwise allows. blockCall either
 * rejects the call outright or mutes it while letting it through. Exceptions in each stage are
 * printed and lead either to allowing the call or to moving on toward allowCall.
 */
package com.calldorado.android.blocking

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi
import app.core.AppLog
import app.core.CallController
import com.calldorado.CalldoradoApplication
import com.calldorado.blocking.BlockDbHandler
import com.calldorado.blocking.BlockFromContactsActivity
import com.calldorado.blocking.CallLogAdapter
import com.calldorado.configs.Configs
import com.calldorado.configs.FeatureConfig
import java.net.URLDecoder

/**
 * Class for handling Call Screening on android versions from Nougat and up
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
class CalldoradoCallScreening : CallScreeningService() {

    companion object {
        private val TAG: String = CalldoradoCallScreening::class.java.simpleName
    }

    /**
     * Method to block the incoming call depending on blockMethod
     *
     * @param callDetails call details
     * @param blockMethod how to block the call
     */
    private fun blockCall(callDetails: Call.Details, blockMethod: String) {
        // HangUp rejects the call and keeps it out of the call log; any other method allows the
        // call but mutes it and flags it as blocked.
        if (blockMethod == "HangUp") {
            val response = CallScreeningService.CallResponse.Builder()
            response.setRejectCall(true)
            response.setDisallowCall(true)
            response.setSkipCallLog(true)
            respondToCall(callDetails, response.build())
        } else {
            val phoneState = CalldoradoApplication.getInstance(applicationContext).phoneState
            phoneState.setMutePressed(true)
            CallController.getInstance(applicationContext).muteCall(true)
            allowCall(callDetails)
        }
    }

    private fun allowCall(callDetails: Call.Details) {
        // A builder with nothing set leaves reject, disallow and skip-log all false, which lets
        // the call proceed normally.
        respondToCall(callDetails, CallScreeningService.CallResponse.Builder().build())
    }

    /**
     * Method to deem which calls to block depending on set preferences
     *
     * @param callDetails call details
     */
    override fun onScreenCall(callDetails: Call.Details) {
        // Stays empty unless normalization succeeds; the size check below then skips both
        // number-based rules.
        var phoneNumber: Array<String> = arrayOf()
        // Assigned only inside the first try, whose failure paths all return, so the later
        // blockCall calls see it set.
        val blockMethod: String
        var willBlockInternationals = false
        var willBlockHidden: Boolean

        try {
            if (applicationContext == null) {
                AppLog.logd(TAG, "onScreenCall: getApplicationContext is null")
                allowCall(callDetails)
                return
            }

            val calldorado = CalldoradoApplication.getInstance(applicationContext)

            // Missing configs or feature config means no screening rules are available, so the
            // call is allowed.
            val allconf: Configs? = calldorado?.getConfigs()
            val conf: FeatureConfig? = allconf?.getFeaturesConfig();
            if (conf == null) {
                allowCall(callDetails)
                return
            }
            if (!conf.isCallScreeningBlockingActivated()) {
                allowCall(callDetails)
                return
            }

            willBlockHidden = conf.isWillBlockHidden()
            willBlockInternationals = conf.isWillBlockInternationals()

            blockMethod = conf.getHowToBlock()

            // A null handle carries no number, so only the hidden-number setting decides the call,
            // before any number parsing.
            if (callDetails.handle == null) {
                if (willBlockHidden) {
                    blockCall(callDetails, blockMethod)
                    return
                } else {
                    allowCall(callDetails)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            allowCall(callDetails)
            return
        }
        try {
            // The handle string is URL-decoded before the scheme is stripped; for example
            // "tel:%2B4512345678" becomes "+4512345678".
            val number = URLDecoder.decode(callDetails.handle.toString(), "UTF-8")
                .replace("tel:", "")

            val normalizedNumber: String? = CallLogAdapter.normalizeNumber(
                applicationContext,
                number
            )
            if (normalizedNumber != null) {
                // The normalized result is split on ';', e.g. "A;B" gives ["A", "B"]; index 1 is
                // the part compared with the device prefix and both parts feed the block lookup.
                phoneNumber = normalizedNumber.split(";").toTypedArray()
            }
        } catch (e: Exception) {
            // A decode or normalization failure leaves phoneNumber empty, so the call ends up
            // allowed.
            e.printStackTrace()
        }
        try {
            // With fewer than two parts index 1 would not exist, so both rules are skipped and the
            // call falls through to allowCall.
            if (phoneNumber.size > 1) {
                // The prefix rule runs before the database, so an international block applies even
                // to numbers absent from the block list.
                val shouldBlockCallByNumberPrefix = shouldBlockCallByNumberPrefix(
                    phoneNumber,
                    willBlockInternationals
                )

                if (shouldBlockCallByNumberPrefix) {
                    blockCall(callDetails, blockMethod)
                    return
                }

                val dbHandler = BlockDbHandler.getInstance(applicationContext)
                // Arguments are passed as index 1 then index 0, the reverse of the array order.
                val shouldBlockNumber = dbHandler.shouldBlockNumber(
                    phoneNumber[1],
                    phoneNumber[0]
                )

                if (shouldBlockNumber) {
                    blockCall(callDetails, blockMethod)
                    return
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        allowCall(callDetails)
    }

    /**
     * Returns true when internationals are blocked and the number's prefix differs from the device's
     */
    private fun shouldBlockCallByNumberPrefix(
        phoneNumber: Array<String>,
        willBlockInternationals: Boolean
    ): Boolean {
        // Example: device prefix "45" and call part "45" gives false, call part "1" gives true; a
        // null device prefix never equals the part, so every call with two or more parts is
        // blocked then.
        if (willBlockInternationals) {
            val devicePrefix: String? = BlockFromContactsActivity.getDevicePhonePrefix(
                applicationContext
            )

            return devicePrefix != phoneNumber[1]
        }
        return false
    }
}
