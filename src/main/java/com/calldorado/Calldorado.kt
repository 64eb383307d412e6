package com.calldorado

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import app.core.Logger
import com.applovin.sdk.AppLovinPrivacySettings
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.permissions.CalldoradoPermissionHandler
import com.calldorado.search.manual_search.CDOPhoneNumber
import com.calldorado.search.manual_search.CDOSearchProcessListener
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.data_models.Setting
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView
import com.calldorado.ui.views.custom.CalldoradoCustomView
import com.calldorado.util.CampaignUtil
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.calldorado.util.third_party.ThirdPartyListener

object Calldorado {
    /**
     * This resolves to "Calldorado" and is the log tag for every error logged in this object.
     */
    private val TAG: String = Calldorado::class.java.simpleName
    /**
     * Passed as the import argument of ReplaceWith, so an IDE quick-fix that applies a replacement
     * also adds the import of this object.
     */
    const val import: String = "com.calldorado.Calldorado"

    const val NATIVE_FIELD_ACTIVITY_RESULT = 2880

    const val deprecatedSettingsMessage: String =
        "This is the legacy function, please use createSettingsActivity instead"
    const val deprecatedStartMessage: String =
        "This is the legacy function, please use start instead"
    const val messageDeprecatedReenagagement: String =
        "Use a customview instead on the Aftercall by setting setAftercallCustomView"


    /**
     * Deprecated at WARNING level, unlike the start, colors-reset and settings-activity aliases
     * marked ERROR, so Kotlin callers of this alias still compile.
     */
    @JvmStatic
    @Deprecated(
        "Use new function: setSettings",
        ReplaceWith("setSettings"),
        level = DeprecationLevel.WARNING
    )
    fun setCalldoradoSettings(context: Context, settingsMap: MutableMap<SettingsToggle, Boolean>?) {
        setSettings(context, settingsMap)
    }

    // This function takes a map and sets the settings choices directly.
    @JvmStatic
    fun setSettings(context: Context, settingsMap: MutableMap<SettingsToggle, Boolean>?) {
        DeveloperFeatureHelper.applySettingsToggles(context, settingsMap)
    }

    @JvmStatic
    fun isOrganicUser(context: Context, organicListener: OrganicListener) {
        CampaignUtil.isOrganicUser(context, organicListener)
    }


    // This function takes a map and sets the consent choices from the host app.
    @JvmStatic
    fun acceptConditions(context: Context, conditionsMap: MutableMap<Condition, Boolean>?) {
        DeveloperFeatureHelper.applyConditions(context, conditionsMap)
    }

    @JvmStatic
    // This function returns a map with the host app's consent choices.
    fun getAcceptedConditions(context: Context): MutableMap<Condition, Boolean> {
        return DeveloperFeatureHelper.getConditions(context)
    }


    // Returns true when the Calldorado user is in EEA mode.
    @JvmStatic
    fun isEEAMode(context: Context): Boolean {
        // Not wrapped in try/catch, so an exception from getInstance reaches the caller.
        return CalldoradoApplication.getInstance(context).isEeaMode()
    }

    @JvmStatic
    @Deprecated(
        "Use new function: setFeatureView",
        ReplaceWith("setFeatureView"),
        level = DeprecationLevel.WARNING
    )
    fun setCalldoradoFeatureView(context: Context, view: CalldoradoFeatureView) {
        setFeatureView(context, view)
    }

    // Use this function to add a custom native view in Calldorado's feature viewpager.
    @JvmStatic
    fun setFeatureView(context: Context, view: CalldoradoFeatureView) {
        // The view is kept on the application instance; showLastCallScreen(context, nativeView)
        // goes through this same setter.
        CalldoradoApplication.getInstance(context).setFeatureView(view)
    }

    // Call this method to pass a custom view to the Wic.
    @JvmStatic
    fun setWicActionCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setWicActionCustomView(view)
    }

    // Call this method to pass a custom view to the after-call screen.
    @JvmStatic
    fun setAftercallCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setAftercallCustomView(view)
    }

    // Returns the options chosen by the user, or null if they can't be read.
    @JvmStatic
    fun getUserSettings(mContext: Context): Setting? {
        // Only RuntimeException is caught; an Error still propagates. On failure the message and
        // stack trace are logged and null is returned.
        try {
            return CalldoradoApplication.getInstance(mContext).getConfigs().getHostAppConfig()
                .getSettings()
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
        return null
    }


    // This function passes the user's `Data Sell` choice from the host app to the Calldorado SDK. Set `enabled` to `true` or `false` based on what the user has chosen.
    @JvmStatic
    fun enableDataSell(context: Context?, enabled: Boolean) {
        // Nothing is caught here, unlike most calls in this object. A RuntimeException from any of
        // the three steps reaches the caller, and steps already done stay done.
        CalldoradoApplication.getInstance(context).getConfigs().getPermissionsConfig()
            .setCcpaHostAppConfig(enabled)
        // The same "CCPA ENABLED" key is sent for true and for false, so the stat does not carry
        // the chosen value.
        StatsReceiver.broadcastStats(context, "CCPA ENABLED", null)
        // AppLovin's flag is the inverse of `enabled`. With enabled=true (selling allowed)
        // do-not-sell becomes false, and with enabled=false it becomes true. It runs last, so if
        // it throws, the CCPA component and the stat have already been updated.
        AppLovinPrivacySettings.setDoNotSell(!enabled, context)
    }

    // Enables Customer Support under Settings with the given e-mail address; an invalid address disables it.
    @JvmStatic
    fun enableSettingsSupport(context: Context?, enabled: Boolean, address: String) {
        // Three cases take the disabling branch: enabled=false, an empty address, or an address
        // that fails Android's EMAIL_ADDRESS pattern. The empty check short-circuits, so the
        // matcher only sees non-empty text.
        if (!enabled || TextUtils.isEmpty(address)
            || !Patterns.EMAIL_ADDRESS.matcher(address).matches()
        ) {
            // Disabling always stores "" as the address, so a previously stored valid address does
            // not survive. The error below is logged in every disabling case, including a plain
            // enabled=false with a valid address.
            DeveloperFeatureHelper.setSupportEmail(context, false, "")
            Logger.logError(TAG, "Not a valid Email address.")
        } else {
            // `enabled` is always true on this branch.
            DeveloperFeatureHelper.setSupportEmail(context, enabled, address)
        }
    }

    // This function starts the Calldorado SDK.
    @JvmStatic
    @Deprecated(deprecatedStartMessage, ReplaceWith("start(context)", import), DeprecationLevel.ERROR)
    fun startCalldorado(context: Context) {
        start(context)
    }

    /**
     * Same as start(mContext, null): both extras and callback are null. A RuntimeException during
     * init is logged and swallowed, so only the FullCallback overloads give the caller a result
     * through onInitDone.
     */
    @JvmStatic
    fun start(mContext: Context) {
        try {
            CalldoradoPermissionHandler.initCalldorado(mContext, null, null)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // You can pass a bundle as a second parameter and use it for triggering custom behavior in your SDK.
    @JvmStatic
    @Deprecated(deprecatedStartMessage, ReplaceWith("start(mContext, extras)", import), DeprecationLevel.ERROR)
    fun startCalldorado(mContext: Context, extras: Bundle?) {
        start(mContext, extras)
    }

    // This is used to provide a callback to the initializer, which will be called upon the Calldorado SDK initializing.
    @JvmStatic
    @Deprecated(deprecatedStartMessage, ReplaceWith("start(mContext, fullCallback)", import), DeprecationLevel.ERROR)
    fun startCalldorado(mContext: Context, fullCallback: FullCallback) {
        start(mContext, fullCallback)
    }

    /**
     * Extras are null here; use the three-argument overload to pass both extras and a callback.
     */
    @JvmStatic
    fun start(mContext: Context, fullCallback: FullCallback) {
        try {
            CalldoradoPermissionHandler.initCalldorado(mContext, null, fullCallback)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // As above, create a bundle and add extras onto it that you can use for triggering custom behavior in your SDK.
    @JvmStatic
    @Deprecated(deprecatedStartMessage, ReplaceWith("start(mContext, extras, fullCallback)", import), DeprecationLevel.ERROR)
    fun startCalldorado(mContext: Context, extras: Bundle, fullCallback: FullCallback) {
        start(mContext, extras, fullCallback)
    }

    /**
     * Here `extras` is non-null, unlike start(mContext, extras), which also accepts null.
     */
    @JvmStatic
    fun start(context: Context, extras: Bundle, fullCallback: FullCallback) {
        try {
            CalldoradoPermissionHandler.initCalldorado(context, extras, fullCallback)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * A RuntimeException while applying the bundle is logged and swallowed; a null bundle is
     * passed through to the helper.
     */
    @JvmStatic
    fun setBundle(mContext: Context, extras: Bundle?) {
        try {
            DeveloperFeatureHelper.applyBundleConfig(mContext, extras)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * An empty deprecation message with the default level is a warning only, so existing callers
     * still compile.
     */
    @Deprecated("")
    @JvmStatic
    fun setCalldoradoAftercallColors(
        mContext: Context,
        textAndIconColor: Int,
        bgLeftLightColor: Int,
        bgRightDarkColor: Int
    ) {
        try {
            DeveloperFeatureHelper.applyColors(
                mContext,
                textAndIconColor,
                bgLeftLightColor,
                bgRightDarkColor
            )
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    @Deprecated("")
    @JvmStatic
    fun setCalldoradoWICColors(mContext: Context, textAndIconColor: Int, bgColor: Int) {
        try {
            DeveloperFeatureHelper.applyWicColors(mContext, textAndIconColor, bgColor)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function passes targeting options, keyed by `TargetingOption`, to the Calldorado SDK.
    @JvmStatic
    fun setTargetingOptions(
        context: Context,
        devTargetingOptions: HashMap<TargetingOption, String>
    ) {
        try {
            DeveloperFeatureHelper.setTargeting(context, devTargetingOptions)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Deprecated(
        "Use new function: setCustomColors",
        ReplaceWith("setCustomColors(context, colorMap)", import),
        level = DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomColors(context: Context, colorMap: HashMap<ColorElement, Int?>?) {
        setCustomColors(context, colorMap)
    }

    // This function is used to enable or disable caller ID as per the host app's choice.
    @JvmStatic
    fun enableCallerId(context: Context, enabled: Boolean) {
        // This catch takes any Exception, wider than the RuntimeException caught by the other
        // wrappers.
        try {
            DeveloperFeatureHelper.setCallerIdEnabled(context, enabled)
        } catch (e: Exception) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function takes a HashMap representing the host app's color dictionary, with keys as `ColorElement` and integer color values.
    @JvmStatic
    fun setCustomColors(context: Context, colorMap: HashMap<ColorElement, Int?>?) {
        try {
            DeveloperFeatureHelper.applyColorMap(context, colorMap)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function provides a means to set a custom brand logo in Calldorado post-call screen.
    @JvmStatic
    fun setAftercallBrand(context: Context, resourceName: String?) {
        // A null resource name is passed through to the helper unchanged.
        try {
            DeveloperFeatureHelper.setLogoDrawable(context, resourceName)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Deprecated(
        "Use new function: setCustomIcons",
        ReplaceWith("setCustomIcons(context, iconMap)", import),
        level = DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomIcons(context: Context, iconMap: HashMap<IconElement, String?>?) {
        setCustomIcons(context, iconMap)
    }

    // This function takes a HashMap representing the icon dictionary for the post-call screen, with `IconElement` as keys.
    @JvmStatic
    fun setCustomIcons(context: Context, iconMap: HashMap<IconElement, String?>?) {
        try {
            DeveloperFeatureHelper.applyIconMap(context, iconMap)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function removes the post-call card icons.
    @JvmStatic
    fun removeAftercallCardIcons(context: Context) {
        // This calls clearIcons, a different helper from the clearIconPaths call in
        // resetAftercallCardIcons.
        try {
            DeveloperFeatureHelper.clearIcons(context)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function resets the post-call card icons.
    @JvmStatic
    fun resetAftercallCardIcons(context: Context) {
        try {
            // This calls clearIconPaths, a different helper from the clearIcons call in
            // removeAftercallCardIcons.
            DeveloperFeatureHelper.clearIconPaths(context)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function can be used to reset all icons from the icon dictionary for Calldorado SDK.
    @JvmStatic
    @Deprecated(
        "Please use new function resetIcons",
        ReplaceWith("resetIcons(context)", import),
        level = DeprecationLevel.ERROR
    )
    fun resetCalldoradoIcons(context: Context) {
        resetIcons(context)
    }

    @JvmStatic
    fun resetIcons(context: Context) {
        try {
            // A null map is what expresses the reset, so setCustomIcons(context, null) takes
            // exactly the same path as this call.
            DeveloperFeatureHelper.applyIconMap(context, null)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function resets the colors configuration for Calldorado SDK.
    @JvmStatic
    @Deprecated(
        "Please use new function resetColors",
        ReplaceWith("resetColors(context)", import),
        level = DeprecationLevel.ERROR
    )
    fun resetCalldoradoColors(context: Context) {
        resetColors(context)
    }

    @JvmStatic
    fun resetColors(context: Context) {
        try {
            // A null map is what expresses the reset, so setCustomColors(context, null) takes
            // exactly the same path as this call.
            DeveloperFeatureHelper.applyColorMap(context, null)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function opens the Calldorado settings screen.
    @JvmStatic
    @Deprecated(
        deprecatedSettingsMessage,
        ReplaceWith("createSettingsActivity(mActivity)", import),
        DeprecationLevel.ERROR
    )
    fun createCalldoradoSettingsActivity(mContext: Activity) {
        createSettingsActivity(mContext)
    }

    @JvmStatic
    fun createSettingsActivity(mContext: Activity) {
        try {
            DeveloperFeatureHelper.openSettings(mContext)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // Use this function for requesting permissions through the Calldorado SDK. Use `devPermissions` for specifying any extra permissions; results come back through `initCallback`.
    @Deprecated("")
    @JvmStatic
    fun requestPermissions(
        mContext: Context,
        devPermissions: ArrayList<String?>?,
        willIncludeCdoPermissions: Boolean,
        initCallback: FullCallback?
    ) {
        try {
            CalldoradoPermissionHandler.requestPermissions(
                mContext,
                devPermissions,
                willIncludeCdoPermissions,
                initCallback
            )
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This is used to request the overlay permission from the user.
    @JvmStatic
    fun requestOverlayPermission(context: Context, overlayCallback: OverlayCallback?) {
        try {
            CalldoradoPermissionHandler.handleOverlayPermission(context, overlayCallback)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This is a helper function allowing the host app to check whether any given permission has been allowed by the user or not. Returns false on error.
    @JvmStatic
    fun hasPermission(mContext: Context, permission: String?): Boolean {
        try {
            return CalldoradoPermissionHandler.hasPermission(mContext, permission)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
        return false
    }


    // This function accepts a phone number as a CDOPhoneNumber and starts a search for it. Set cdoSearchProcessListener to null if not needed.
    @JvmStatic
    fun search(
        context: Context,
        cdoPhoneNumber: CDOPhoneNumber,
        cdoSearchProcessListener: CDOSearchProcessListener?
    ) {
        try {
            // Both public search overloads always pass false as the last argument.
            DeveloperFeatureHelper.startSearch(
                context,
                cdoPhoneNumber,
                cdoSearchProcessListener,
                false
            )
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // See the above function.
    @JvmStatic
    fun search(context: Context, cdoPhoneNumber: CDOPhoneNumber) {
        try {
            // Equivalent to the three-argument search with a null listener.
            DeveloperFeatureHelper.startSearch(context, cdoPhoneNumber, null, false)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function deletes the application data and closes the app.
    @JvmStatic
    fun deleteApplicationDataAndCloseApp(context: Activity) {
        try {
            // This only shows a dialog through the helper; no data is deleted directly in this
            // call.
            DeveloperFeatureHelper.showDeleteDataDialog(context)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }


    // Returns whether ad personalization is enabled; returns true on error.
    @JvmStatic
    fun isAdPersonalizationEnabled(context: Context): Boolean {
        try {
            return DeveloperFeatureHelper.isShowAds(context)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
        return true
    }

    // This function is used to take the user to the ad personalization settings.
    @JvmStatic
    fun takeUserToGoogleAdSettings(activity: Activity) {
        try {
            DeveloperFeatureHelper.openAdSettings(activity)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // This function activates or deactivates call blocking. `localActivityToHandleBlocking` refers to the activity that handles the blocking.
    @JvmStatic
    fun activateCallBlocking(
        context: Context,
        isBlockingActivated: Boolean,
        localActivityToHandleBlocking: String?
    ) {
        DeveloperFeatureHelper.setCallBlocking(
            context,
            isBlockingActivated,
            localActivityToHandleBlocking
        )
    }

    // Returns a String array that contains 2 elements: the country code prefix and the number. By default, the array is {"", ""}, which is also returned for an empty number.
    @JvmStatic
    fun getSplitNumber(context: Context, number: String): Array<String?> {
        var splitNumber = arrayOf<String?>("", "")
        // Only the empty string skips the helper; a blank such as " " has length 1 and is still
        // passed on. For non-empty input the helper's array is returned as is, so its elements may
        // be null, as the return type allows.
        if (number.length > 0) {
            splitNumber = DeveloperFeatureHelper.splitNumber(context, number)
        }
        return splitNumber
    }

    // This function adds a block entry unless it is already present.
    @JvmStatic
    fun addBlockEntryIfNotPresent(
        context: Context,
        numberPrefix: String?,
        baseNumber: String?,
        name: String?
    ) {
        DeveloperFeatureHelper.blockNumber(context, numberPrefix, baseNumber, name)
    }

    // Similar to adding a block entry, this function deletes a blocked number if it is present.
    @JvmStatic
    fun deleteBlockEntryIfPresent(context: Context, numberPrefix: String?, baseNumber: String?) {
        DeveloperFeatureHelper.unblockNumber(context, numberPrefix, baseNumber)
    }

    // This function blocks numbers starting with the given prefix and base number.
    @JvmStatic
    fun addBlockNumberStartingWith(
        context: Context,
        numberPrefix: String?,
        baseNumber: String?
    ) {
        DeveloperFeatureHelper.blockNumbersStartingWith(context, numberPrefix, baseNumber)
    }

    // This function sets whether blocked calls are hung up or muted.
    @JvmStatic
    fun setBlockType(context: Context, blockType: BlockType?) {
        DeveloperFeatureHelper.setBlockMethod(context, blockType)
    }

    // This function sets whether international numbers are blocked.
    @JvmStatic
    fun setBlockInternationalNumbers(
        context: Context,
        willBlockInternationalNumbers: Boolean
    ) {
        DeveloperFeatureHelper.setBlockInternationalNumbers(context, willBlockInternationalNumbers)
    }

    // This function sets whether private numbers are blocked.
    @JvmStatic
    fun setBlockPrivateNumbers(context: Context, willBlockPrivateNumbers: Boolean) {
        DeveloperFeatureHelper.setBlockHiddenNumbers(context, willBlockPrivateNumbers)
    }

    // This function returns the stored block entries.
    @JvmStatic
    fun getBlockEntries(context: Context): ArrayList<String?> {
        return DeveloperFeatureHelper.getBlockedNumbers(context)
    }

    // This function mutes or hangs up the current call.
    @JvmStatic
    fun muteOrHangupCall(context: Context) {
        DeveloperFeatureHelper.executeBlockAction(context)
    }

    // This function toggles whitelist blocking, optionally including contacts.
    @JvmStatic
    fun setWhitelistBlocking(
        context: Context,
        activateWhitelist: Boolean,
        includeContacts: Boolean
    ) {
        DeveloperFeatureHelper.setBlockingState(context, activateWhitelist, includeContacts)
    }

    // This function checks whether a number is blocked based on the blocking rules.
    @JvmStatic
    fun isNumberBlocked(context: Context, number: String?): Boolean {
        return DeveloperFeatureHelper.isNumberBlocked(context, number)
    }

    // This function adds a whitelist entry unless it is already present.
    @JvmStatic
    fun addWhitelistEntryIfNotPresent(
        context: Context,
        numberPrefix: String?,
        baseNumber: String?,
        name: String?,
        isWhitelist: Boolean,
        profile: Int,
        itemId: Int
    ) {
        DeveloperFeatureHelper.addBlockRule(
            context,
            numberPrefix,
            baseNumber,
            name,
            isWhitelist,
            profile,
            itemId
        )
    }

    // This function deletes a whitelist entry if it is present.
    @JvmStatic
    fun deleteWhitelistEntryIfPresent(
        context: Context,
        numberPrefix: String?,
        baseNumber: String?,
        isWhitelist: Boolean,
        profile: Int,
        itemId: Int
    ) {
        DeveloperFeatureHelper.removeBlockRule(
            context,
            numberPrefix,
            baseNumber,
            isWhitelist,
            profile,
            itemId
        )
    }

    // This function returns the whitelist entries for the given profile.
    @JvmStatic
    fun getBlockWhitelistEntries(context: Context, profile: Int): ArrayList<String?> {
        return DeveloperFeatureHelper.getBlockRules(context, profile)
    }

    // This function sets the active whitelist profile.
    @JvmStatic
    fun setWhitelistActiveProfile(context: Context, profile: Int) {
        DeveloperFeatureHelper.setWhitelistActiveProfile(context, profile)
    }

    // This function returns the active whitelist profile.
    @JvmStatic
    fun getWhitelistActiveProfile(context: Context): Int {
        return DeveloperFeatureHelper.getWhitelistActiveProfile(context)
    }

    // This function deletes the given whitelist profile.
    @JvmStatic
    fun deleteWhitelistProfile(context: Context, profile: Int) {
        DeveloperFeatureHelper.removeBlockRulesForProfile(context, profile)
    }

    // This function adds a blacklist entry for numbers starting with `baseNumber`.
    @JvmStatic
    fun addBlaclistEntryStartingWith(
        context: Context,
        baseNumber: String?,
        name: String?,
        profile: Int,
        itemId: Int
    ) {
        DeveloperFeatureHelper.addWhitelistRule(context, baseNumber, name, profile, itemId)
    }

    // This function deletes a blacklist entry for numbers starting with `baseNumber`.
    @JvmStatic
    fun deleteBlacklistEntryStartingWith(
        context: Context,
        baseNumber: String?,
        name: String?,
        profile: Int,
        itemId: Int
    ) {
        DeveloperFeatureHelper.removeWhitelistRule(context, baseNumber, name, profile, itemId)
    }

    // This function sends an in-app stat event for the given key.
    @JvmStatic
    fun sendStat(context: Context, key: String) {
        DeveloperFeatureHelper.broadcastInAppStats(context, key)
    }

    // This function edits an existing whitelist entry.
    @JvmStatic
    fun editWhitelistEntry(
        context: Context,
        numberPrefix: String?,
        baseNumber: String?,
        name: String?,
        isExactNumber: Boolean,
        profile: Int,
        itemId: Int
    ) {
        DeveloperFeatureHelper.updateBlockRule(
            context,
            numberPrefix,
            baseNumber,
            name,
            isExactNumber,
            profile,
            itemId
        )
    }

    //Returns cldrd sdk version
    @JvmStatic
    fun getVersion(context: Context): String {
        return DeveloperFeatureHelper.getVersionName(context)
    }

    // This function applies the given config bundle.
    @JvmStatic
    fun setConfig(context: Context, bundle: Bundle?, isSecured: Boolean) {
        // `isSecured` is forwarded unchanged to the helper; no exception is caught.
        DeveloperFeatureHelper.saveBundleSettings(context, bundle, isSecured)
    }

    // This function sets the log level for the given key.
    @JvmStatic
    fun setLogLevelConfig(context: Context, key: String, logLevel: String) {
        // The log level is stored as a plain string under the given key; it is not validated here.
        DeveloperFeatureHelper.applyStringSettingFromHost(context, key, logLevel)
    }

    // This function can be used in order to launch the AfterCall Screen with the last available call.
    @JvmStatic
    fun showLastCallScreen(context: Context) {
        DeveloperFeatureHelper.showLastCallScreen(context)
    }

    // This function sets the given feature view and then launches the AfterCall Screen with the last available call.
    @JvmStatic
    fun showLastCallScreen(
        context: Context,
        nativeView: CalldoradoFeatureView
    ) {
        // The view is stored first and the launch comes second, so the screen is started with this
        // view already set. Swapping the two calls would launch with whatever feature view was set
        // before.
        setFeatureView(context, nativeView)
        DeveloperFeatureHelper.showLastCallScreen(context)
    }

    // Returns the config for the given bundle.
    @JvmStatic
    fun getConfig(context: Context, bundle: Bundle?): Bundle {
        // The return type is non-null, so a Bundle comes back even when `bundle` is null.
        return DeveloperFeatureHelper.getBundleSettings(context, bundle)
    }

    // Returns whether test ads are forced.
    @JvmStatic
    fun getIsForceTestAd(context: Context): Boolean {
        return DeveloperFeatureHelper.isTestAdServerForced(context)
    }

    // Sends new host app data to the server.
    @JvmStatic
    fun sendNewHostAppDataToServer(
        context: Context,
        newHostAppDataConfig: HostAppDataConfig?
    ) {
        DeveloperFeatureHelper.setHostAppConfig(context, newHostAppDataConfig)
    }

    @JvmStatic
    fun getHostAppDataFromServer(context: Context): HostAppDataConfig {
        // The return type is non-null, so callers get a HostAppDataConfig rather than null.
        return DeveloperFeatureHelper.getHostAppConfig(context)
    }

    @JvmStatic
    fun updatePremiumUsers(context: Context) {
        DeveloperFeatureHelper.startGoogleSync(context)
    }

    //Use this function for cleaning third party data
    @JvmStatic
    fun cleanThirdParties(context: Context, thirdPartyListener: ThirdPartyListener) {
        DeveloperFeatureHelper.runThirdPartyCleanup(context, thirdPartyListener)
    }

    @JvmStatic
    fun setDeleteMyData(
        context: Context, calldoradoThirdPartyCleaner:
        CalldoradoThirdPartyCleaner
    ) {
        DeveloperFeatureHelper.setThirdPartyCleaner(context, calldoradoThirdPartyCleaner)
    }


    @JvmStatic
    fun setDarkTheme(context: Context, darkTheme: Boolean) {
        DeveloperFeatureHelper.setDarkMode(context, darkTheme)
    }


    @JvmStatic
    fun isCcpaAccepted(context: Context): Boolean {
        return DeveloperFeatureHelper.isCcpaAccepted(context)
    }

    @JvmStatic
    fun start(mContext: Context, extras: Bundle?) {
        try {
            CalldoradoPermissionHandler.initCalldorado(mContext, extras, null)
        } catch (e: RuntimeException) {
            Logger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    // A list of all available toggles on the in-app Settings screen.
    enum class SettingsToggle {
        REAL_TIME_CALLER_ID, MISSED_CALL, COMPLETED_CALL, NO_ANSWER_CALL, UNKNOWN_CALL, CALLER_ID_FOR_CONTACTS, LOCATION_ENABLED, TUTORIALS_ENABLED, NOTIFICATION_REMINDERS
    }

    // OptinSource tells from which view the user has reached the optin screen.
    enum class OptinSource {
        APP_OPEN, RE_OPTIN_DIALOG, RE_OPTIN_NOTIFICATION, SETTINGS
    }

    // A list of all possible conditions that the host app can pass to the Calldorado SDK.
    enum class Condition {
        EULA, PRIVACY_POLICY
    }

    // Keys for the targeting options.
    enum class TargetingOption {
        BirthDate, Gender, Education, MaritalStatus, HouseholdIncome, ParentalStatus, Interests
    }

    // All available colors that can be changed in the host app.
    enum class ColorElement {
        /**
         * setCustomColors takes these as keys with Int? values, so an entry may be present with a
         * null color.
         */
        AftercallBgColor, AftercallStatusBarColor, AftercallAdSeparatorColor, CardBgColor, CardTextColor, CardSecondaryColor, DialogBgColor, DialogHeaderTextColor, DialogSummaryTextColor, DialogButtonTextColor, InfoTopTextIconColor, InfoTopBgColor, InfoBottomTextIconColor, InfoBottomRightBgColor, InfoBottomLeftBgColor, InfoCircleBorderColor, InfoCircleBgColor, InfoCircleImageColor, WICTextAndIconColor, WICBgColor, ThemeColor, TabIconColor, TabIconSelectedColor, MainColor, ToolbarColor, FeatureBgColor, MainTextColor, NavigationColor, AccentColor, TabIconButtonTextColor, SelectedTabIconColor, FeatureViewCloseColor, NativeFieldToolbarColor, NativeFieldCloseColor, DarkAccentColor, FeatureButtonColor
    }


    // Use this enum for specifying supported Calldorado SDK icons.
    enum class IconElement {
        GreetingsCard, SummaryCard, AddressCard, MissedCallCard, EmailCard, HistoryCard, FavouriteCard, RateBusinessCard, HelpUsIdentifyCard, SearchOnGoogleCard, WarnYourFriendsCard, AlternativeBusinessCard, CallAction, SaveContactAction, EditContactAction, MessageAction, QuickMessageAction, SettingsAction, BackToAftercallAction
    }

    interface AutorunCallback {
        fun onActivityReturned()
    }

    @Deprecated(
        "Please use new name OverlayCallback",
        ReplaceWith("OverlayCallback(mActivity)", import),
        level = DeprecationLevel.ERROR
    )
    /**
     * This has the same shape as OverlayCallback but is a separate type. requestOverlayPermission
     * only accepts OverlayCallback.
     */
    interface CalldoradoOverlayCallback {
        fun onPermissionFeedback(granted: Boolean)
    }

    /**
     * The callback may be null when passed to requestOverlayPermission; in that case the caller
     * gets no feedback object.
     */
    interface OverlayCallback {
        fun onPermissionFeedback(granted: Boolean)
    }

    @Deprecated(
        "Please use new name AutorunCallback",
        ReplaceWith("AutorunCallback"),
        level = DeprecationLevel.ERROR
    )
    /**
     * This has the same shape as AutorunCallback but is a separate type, so implementations are
     * not interchangeable.
     */
    interface CalldoradoAutorunCallback {
        fun onActivityReturned()
    }

    @Deprecated(
        "Please use new name FullCallback",
        ReplaceWith("FullCallback"),
        level = DeprecationLevel.ERROR
    )
    interface CalldoradoFullCallback {
        fun onInitDone(
            success: Boolean,
            permissions: Array<String>?,
            grantResults: IntArray?
        )
    }

    /**
     * FullCallback and the deprecated CalldoradoFullCallback declare the same method but are
     * unrelated types. An object implementing only the old interface cannot be passed where
     * FullCallback is expected.
     */
    interface FullCallback {

        /**
         * Defines a callback for the SDK initializer, which is called
         * when the SDK is finished initializing
         */
        fun onInitDone(
            success: Boolean,
            permissions: Array<String>?,
            grantResults: IntArray?
        )
    }

    // Tells the host app whether the user is organic.
    interface OrganicListener {
        fun isUserOrganic(isUserOrganic: Boolean)
    }

    interface OnPhoneReadyCallback {
        /**
         * Called when a valid phone number was retrieved.
         *
         *  @param phoneNumber - the retrieved phone number
         */
        fun onPhoneReady(phoneNumber: String?)
    }

    interface OnActivityResultCallback {
        fun onActivityResult(requestCode: Int, data: Intent?)
    }

    enum class BlockType {
        /**
         * setBlockType accepts null as well as these two values.
         */
        HangUp, Mute
    }
}
