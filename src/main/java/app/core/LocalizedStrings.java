/*
 * Picks and caches one table of UI texts for the device language. getInstance reads the locale
 * from the context's configuration, builds the matching StringsBase subclass through forLanguage,
 * runs join() on it, and keeps it together with the locale it was built for. Later calls reuse
 * that table until the locale differs. StringsBase holds the fields the app reads, many of them
 * starting in English, plus a large set of alternative names that language tables assign. join()
 * copies the first non-null alternative into each read field and ends with an English literal.
 */
package app.core;

import android.content.Context;

import java.util.Locale;

/**
 * The UI texts in the device language. getInstance, from and getStrings all give the same table:
 * the one for the device language, or English (the texts StringsBase itself holds) for a language
 * without a table. The table is built again when the device language changes.
 */
public class LocalizedStrings {
    /**
     * The cached table and the locale it belongs to. Both are written only inside the synchronized
     * getInstance, so they change together and never describe different languages.
     */
    private static StringsBase instance;
    private static Locale instanceLocale;

    /**
     * Synchronized on the class, so two threads asking at once cannot both build and join a table;
     * the second caller gets the table the first one cached.
     */
    public static synchronized StringsBase getInstance(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locales are compared with equals, so a new Locale object for the same language and
        // country reuses the cache. Switching from es to pt builds a fresh table.
        if (instance == null || !locale.equals(instanceLocale)) {
            StringsBase strings = forLanguage(locale);
            // join() runs before the table is stored in instance. Callers of getInstance therefore
            // only receive a table whose joined fields already hold text.
            strings.join();
            instance = strings;
            instanceLocale = locale;
        }
        return instance;
    }

    /**
     * Shares the one cache with getInstance and adds nothing else, so any of the three entry
     * points returns the same object for the same locale.
     */
    public static StringsBase from(Context context) {
        return getInstance(context);
    }

    public static StringsBase getStrings(Context context) {
        return getInstance(context);
    }

    /**
     * Chooses by language code only, except Portuguese, where the country also counts. Every code
     * without a case, including languages not listed here, falls to DefaultStrings.
     */
    private static StringsBase forLanguage(Locale locale) {
        switch (locale.getLanguage()) {
            case "pl":
                return new PolishStrings();
            case "fi":
                return new FinnishStrings();
            case "ms":
                return new MalayStrings();
            case "tl":
            // Both codes select the same table, so a device reporting either one gets that table's
            // texts.
            case "fil":
                return new TagalogStrings();
            case "sk":
                return new SlovakStrings();
            case "es":
                return new SpanishStrings();
            case "da":
                return new DanishStrings();
            case "nb":
            // Both codes share one table.
            case "no":
                return new NorwegianStrings();
            case "pt":
                // Only the country BR selects the Brazilian table. pt with any other country, or
                // with no country at all, gets PortugueseStrings.
                return "BR".equals(locale.getCountry()) ? new BrazilianPortugueseStrings() : new PortugueseStrings();
            case "sl":
                return new SloveneTexts();
            case "ro":
                return new RomanianStrings();
            case "it":
                return new ItalianStrings();
            default:
                return new DefaultStrings();
        }
    }

    /**
     * The fields the code reads, holding the English texts, and the fields the language tables
     * assign under their own names. After a table's constructor ran, join() copies each text a
     * table set under its own name into the field the code reads; a text no table gives stays
     * English.
     */
    public static class StringsBase extends LocalizedStrings {
        /**
         * English texts set by field initializers. These run in StringsBase's constructor before a
         * subclass constructor body, so a table that assigns one of these fields replaces the
         * English. join() neither reads nor writes any field in this group, so a table must use
         * these exact names.
         */
        public String anonymousLabel = "Anonymous";
        public String appIconDescription = "App icon";
        public String autoStartButtonText = "Go to settings";
        public String backgroundLocationBody = "To show local information, such as the weather, after calls, the app needs access to your location all the time.";
        public String callButtonDescription = "Call";
        public String callerTitle = "Caller ID";
        public String callPlacedMessage = "Calling...";
        public String ccpaBody = "You can ask us not to sell your personal information. If you continue, your data will no longer be sold to third parties.";
        public String ccpaButton = "Do not sell";
        public String ccpaConfirmation = "Your personal information will no longer be sold.";
        public String ccpaLabel = "Do not sell my data";
        public String contactsPermissionTitle = "Contacts permission";
        public String countryLabel = "Country";
        public String defaultGreeting = "Hello";
        public String defaultScreenName = "Summary";
        public String dialogMessage = "To identify callers, the app needs to be set as your caller ID app. Do you want to change this now?";
        public String dialogTitle = "Caller ID app";
        public String disableButton = "Disable";
        public String disableSettingBody = "If you disable this setting, you will no longer see call information for these calls.";
        public String eula = "End user license agreement";
        public String favouriteCardBodyPrefix = "Add to favourites: ";
        public String favouriteCardTitle = "Favourite";
        public String featureReminderCardBody = "Set a reminder to call back later.";
        public String grantLocationButton = "Allow";
        public String installProtection = "Installation protection";
        public String limitDataCcpa = "Limit location access";
        public String limitDataLabel = "Limit location access";
        public String limitLocationBody = "You can limit location access to while the app is in use. Local information after calls may then be less accurate.";
        public String limitLocationButton = "Limit access";
        public String locationAccessBody = "You can change this at any time in the app settings.";
        public String locationAccessTitle = "Location access";
        public String locationDeniedMessage = "Location permission was denied.";
        public String locationGrantedMessage = "Location permission was granted.";
        public String noNumberName = "Unknown number";
        public String noText = "No";
        public String noticeTitle = "Notice";
        public String notificationMessage = "Missed call from ###";
        public String openAppSettingsButton = "Open settings";
        public String openSettingsButton = "Open settings";
        public String ownNumber = "My number";
        public String permission = "Permissions";
        public String permissionRequiredHint = "Permission required";
        public String positiveButtonText = "Change";
        public String prefCcpa = "Do not sell my data";
        public String primaryScreenName = "Aftercall";
        public String publisher = "Publisher";
        public String realtimeCallerIdOffSummary = "Turn on to see call information during calls.";
        public String realtimeCallerIdOffTitle = "Real-time call information is off";
        public String realtimeCallerIdSummary = "Shows call information while the phone is ringing.";
        public String searchLimitReachedMessage = "You have reached the search limit. Please try again later.";
        public String secondaryScreenName = "Call log";
        public String server = "Server";
        public String skipText = "Skip";
        public String smsErrorPrefix = "Failed to send SMS. Error: ";
        public String smsFailedPrefix = "Failed to send SMS. Error: ";
        public String startText = "Start";
        public String title = "Developer features";
        public String unknownLabel = "Unknown";
        public String unknownNumberText = "Unknown number";
        public String winbackActivatedMessage = "Thank you! Call information is now enabled for your future calls.";
        public String winbackMessage = "Enable call information to see who is calling after every call.";
        public String yesText = "Yes";

        // Filled by join()
        public String aboutCategory;
        public String acceptedButtonText;
        public String acceptedMessage;
        public String acceptText;
        public String addNumberTitle;
        public String sendEmailText;
        public String afternoonGreeting;
        public String alternativeBusinessTitle;
        public String alternativeCallToAction;
        public String appearanceCategory;
        public String autoStartDefaultText;
        public String autoStartHuaweiText;
        public String autoStartLetvText;
        public String autoStartOppoText;
        public String bannerFreeCardTitle;
        public String blockFromCallLogTitle;
        public String blockingSummary;
        public String blockingTitle;
        public String blockPrefixDescription;
        public String blockPrefixHint;
        public String blockPrefixTitle;
        public String blockTitle;
        public String calendarLabel;
        public String callDuration;
        public String callDurationLabel;
        public String callerIdCategory;
        public String callInfoCardTitle;
        public String callLater;
        public String callStarted;
        public String callYouLater;
        public String cancel;
        public String cancelAction;
        public String cancelButton;
        public String cancelLabel;
        public String cancelText;
        public String cantTalkRightNow;
        public String categoryAbout;
        public String categoryAppearance;
        public String categoryCallerIdSettings;
        public String categoryExtra;
        public String categoryOther;
        public String completedCallsSummary;
        public String completedCallsTitle;
        public String confirmButtonText;
        public String contactNameMini;
        public String contactSavedMessage;
        public String createNew;
        public String createNewLabel;
        public String customize;
        public String customSmsHint;
        public String customSmsTitle;
        public String darkModeSummary;
        public String darkModeTitle;
        public String dataDeletedBody;
        public String dataDeletedButton;
        public String dataDeleteFailedBody;
        public String daySpanDescription;
        public String daySpanTitle;
        public String declineButtonText;
        public String defaultContactName;
        public String defaultTitle;
        public String deleteButton;
        public String deleteDataBody;
        public String deleteDataLabel;
        public String deleteDataTitle;
        public String deleteSnackbarText;
        public String disableConfirmBody;
        public String disableConfirmTitle;
        public String durationLabel;
        public String endTimeLabel;
        public String eulaContent;
        public String eulaHeader;
        public String eveningGreeting;
        public String exitConfirmationNegativeText;
        public String exitConfirmationPositiveText;
        public String extraCategory;
        public String featureCallToAction;
        public String featureReminderCardTitle;
        public String feedbackSentText;
        public String feedbackTitle;
        public String helpUsCardBody;
        public String helpUsCardTitle;
        public String hiddenNumberLabel;
        public String hiddenNumbersSummary;
        public String hiddenNumbersTitle;
        public String howToBlockTitle;
        public String identifyDescription;
        public String identifyHint;
        public String identifyTitle;
        public String incomingHeader;
        public String internationalNumbersSummary;
        public String internationalNumbersTitle;
        public String keepEnabledButton;
        public String licensesHeader;
        public String licensesLabel;
        public String loadingText;
        public String locationTitle;
        public String manualNumbersTitle;
        public String message;
        public String messageLabel;
        public String missedCallsSummary;
        public String missedCallsTitle;
        public String missedHeader;
        public String monthSpanDescription;
        public String monthSpanTitle;
        public String myBlockedTitle;
        public String noAnswerInboundTitle;
        public String noAnswerOutboundTitle;
        public String noAnswerSummary;
        public String noAnswerTitle;
        public String notificationTitle;
        public String numberBlockedMessage;
        public String numberHint;
        public String numberUnblockedMessage;
        public String onMyWay;
        public String otherCategory;
        public String otherHasCompletedCalls;
        public String otherHasNoAnswer;
        public String overlayCheckboxText;
        public String overlayNotificationTitle;
        public String overlayPermissionAction;
        public String overlayPermissionMessage;
        public String overlayText;
        public String overlayTitle;
        public String permissionDeniedBody;
        public String permissionSettingsMessage;
        public String personalizationLabel;
        public String personalizedAdsBody;
        public String personalizedAdsHeader;
        public String placeholderName;
        public String popupCancelText;
        public String prefDelete;
        public String prefixLabel;
        public String prefLicenses;
        public String prefPersonalization;
        public String prefPrivacy;
        public String prefReport;
        public String privacyLabel;
        public String privacyLinkText;
        public String privateName;
        public String privateNumber;
        public String quickSmsTitle;
        public String quotesCardTitle;
        public String rateCardTitle;
        public String ratingTitle;
        public String readMore;
        public String realtimeCallerIdTitle;
        public String recentLabel;
        public String remind;
        public String reminder1Hour;
        public String reminder30Min;
        public String reminder5Min;
        public String reminderCancelText;
        public String reminderCardTitle;
        public String reminderCustomize;
        public String reminderOption1;
        public String reminderOption2;
        public String reminderOption3;
        public String reminderOption4;
        public String reminderTitle;
        public String reoptinBody;
        public String reoptinButton;
        public String reoptinButtonAlt;
        public String reoptinButtonText;
        public String reoptinDesc1;
        public String reoptinDesc1Alt;
        public String reoptinDesc2;
        public String reoptinDesc2Alt;
        public String reoptinHeader;
        public String reoptinMessage;
        public String reoptinTitle;
        public String reportBodyEnd;
        public String reportBodyMiddle;
        public String reportBodyStart;
        public String reportLabel;
        public String save;
        public String saveLabel;
        public String saveText;
        public String searchHint;
        public String searching;
        public String searchingText;
        public String searchOnGoogleCardTitle;
        public String searchTitle;
        public String send;
        public String sendReportButton;
        public String sendText;
        public String settingsHeader;
        public String settingsLabel;
        public String showCallerIdTitle;
        public String singleContactLabel;
        public String smsCustomize;
        public String smsOption1;
        public String smsOption2;
        public String smsOption3;
        public String smsSent;
        public String smsSentMessage;
        public String spamCaller;
        public String spamCallerName;
        public String spamMissedCallTitle;
        public String spamName;
        public String startTimeLabel;
        public String statusCompleted;
        public String statusIdentified;
        public String statusMissed;
        public String statusNoAnswer;
        public String statusNotConnected;
        public String submitText;
        public String sunTimeTemplate;
        public String tab1Label;
        public String tab2Label;
        public String timePickerTitle;
        public String titleHint;
        public String toastText;
        public String todayText;
        public String totalCallDurationText;
        public String undo;
        public String unknownCaller;
        public String unknownCallerName;
        public String unknownCallerSummary;
        public String unknownCallerTitle;
        public String unknownName;
        public String unknownNameText;
        public String updateMessage;
        public String updateTitle;
        public String versionLabel;
        public String warnCardTitle;
        public String warnShareSubject;
        public String warnShareText;
        public String webLabel;
        public String weekSpanDescription;
        public String weekSpanTitle;
        public String winbackCardTitle;
        public String writeMessageHint;
        public String yesterdayText;

        // The names the language tables assign
        public String about, aboutLabel, accept, acceptButton, acceptLabel, acceptLower,
                acceptLowercase, acceptLowerLabel, acceptPolicyMessage, acceptPrivacyEulaText,
                acceptYes, activate, activateAction, activateFutureCallInfo, activateLabel,
                activateSettingsInfo, activateSettingsMessage, activateSettingsOff,
                activateSettingsOn, addCallerToContacts, addCallerToContactsLabel,
                addCallerToContactsText, addContactPerson, additionalLabel, addManually,
                addManuallyLabel, adjustAdsQuestion, adjustAdsText, adPersonalization,
                adPersonalization2, adPersonalizationLabel, adPersonalizationNote,
                adPersonalizationTitle, adPreferencesNote, adsPersonalizationLabel,
                afterCallFreeTitle, afterCallOptionsNote, afterCallRequiresFeatureMessage,
                afterCallRequiresOther, afterUnansweredInfoText, alternateCompany,
                alternativeBusiness, alternativeBusinessLabel, alternativeCompany,
                alternativeLabel, alternatives, alternativesLabel, alternativeWorkNumber,
                alwaysShowCallInfo, alwaysShowCallInfoLabel, alwaysShowInfo, appearance,
                appearanceLabel, appointmentOfDay, appOnStartHintNotice, appUpdated,
                appUpdatedFeaturesMessage, appUpdatedMessage, appUpdatedNotice,
                appUpdatedPolicyMessage, appUpdatedPrivacy, appUpdatedTitle, areYouSure,
                autoLaunchHint, autoLaunchHintMessage, autoRunHint, autoStartHint, autostartHint,
                autostartHintMessage, autoStartHintNotice, autostartHintNotice, avoidSpam,
                avoidSpamCalls, avoidSpamCallsLabel, avoidSpamCallsTitle, avoidUnsolicited,
                avoidUnwantedCallsLabel, back, block, blockedNumbers, blockedNumbersLabel,
                blockLabel, blockNumber, blockNumberLabel, blockNumbersStartingText,
                blockNumbersStartingWith, blockNumberTitle, blockPrefix, blockPrefixLabel,
                blockPrefixPrompt, busyCallLaterText, busyMessage, busyMessageText, calendar,
                callBack, callBackLabel, callBackPrefix, callBackTemplate, callBlocking,
                callBlockingLabel, callBlockingTitle, callCompleted, callCompletedDescription,
                callCompletedInfoText, callCompletedLabel, callCompletedSection,
                callCompletedTitle, callCountMonth, callCountToday, callCountWeek, callEnded,
                callEnded2, callEndedDescription, callEndedInfo, callEndedInfoDescription,
                callEndedLabel, callEndedPrefix, callEndedTitle, callEndLabel, callerIdDescription,
                callerInfoFeature, callerInfoFeatureDescription, callHistory, callHistoryLabel,
                callInfoContactsText, callInfoDescription, callInfoFeatureDescription,
                callInfoSettings, callInfoSettingsTitle, callLaterMessage, callLaterQuestion,
                callLaterReply, callLaterReplyInfo, callList, callListPermissionInfo, callLog,
                callLogAltLabel, callLogHeading, callLogLabel, callLogPermissionInfo,
                callLogPermissionMessage, callLogPermissionReason, callLogPermissionText,
                callLogSection, callLogTitle, callMinutesMonth, callMinutesToday, callMinutesTotal,
                callMinutesWeek, callNotAccepted, callNotAnswered, callsCountMonth,
                callsCountToday, callsCountWeek, callSettings, callSettingsTitle, callsMonthCount,
                callsMonthLabel, callStartedLabel, callStartLabel, callsThisMonthLabel,
                callsThisWeekLabel, callsTodayCount, callsTodayLabel, callsWeekCount,
                callsWeekLabel, canCallLater, cancelAlt, cancelAltLabel, cancelDialog,
                cancelFourthLabel, cancelPrompt, cancelSecondLabel, cancelThirdLabel,
                cannotCallNumber, cannotCallNumberText, cannotSeeCallInfoMessage,
                cannotTalkCallLater, cannotTalkCallLaterReply, cannotTalkLaterText, cannotTalkNow,
                cannotTalkNowReply, cannotTalkNowText, cannotTalkSendMessage, cannotTalkSendText,
                cannotTalkSendTextReply, cannotTalkText, cannotTalkWriteMessage, cantTalkCallLater,
                cantTalkSms, cantTalkSmsText, changeAdPersonalizationQuestion, changeAdsQuestion,
                chooseHour, chooseTime, chooseTimeLabel, colorModeDescription, completedCall,
                completedCallInfo, completedCallLabel, completeInstall, completeSetup,
                completeSetupBenefitText, completeSetupButton, completeSetupLabel,
                configUpdatedNotice, configureAds, configureAdsText, confirmBlockContact,
                confirmBlockContactMessage, confirmBlockContactText, confirmDelete,
                confirmNoCallInfoText, confirmNoInfo, consentText, contact, contactLabel,
                contactSaved, contactSavedLabel, contactShareMessage, contactsLabel, continue_,
                continueAction, continueAdPersonalization, continueAlt, continueAltLabel,
                continueButton, continueEmailDataText, continueEmailNotice, continueLabel,
                continueUpper, continueUpperLabel, crashConsent, crashConsentText,
                crashFileDescription, crashFileText, crashReportConsent, crashReportConsentMessage,
                crashReportDescription, crashReportMessage, createReminder, createReminderLabel,
                customizeAdPersonalization, customizeAdPersonalizationText, customizeAdsQuestion,
                customizeAdsText, customMessage, customMessageDeleted, customMessageDeletedText,
                customMessageLabel, customTime, customTimeLabel, darkMode, darkModeAvailable,
                darkModeDescription, darkModeUnavailable, dataDeleted, dataDeletedSuccess, decline,
                declineLabel, delete, deleteAction, deleteAdsLabel, deleteAllWarning,
                deleteConfirmBody, deleteData, deleteDataAltLabel, deleteDataAndContent,
                deleteDataAndContentLabel, deleteDataConfirmMessage, deleteDataConfirmText,
                deleteDataContent2, deleteDataPrompt, deleteFailed, deleteFailedText, deleteLabel,
                deleteSuccessText, deleteUpper, deleteUpperLabel, details, detailsLabel,
                differentPrefixCallers, differentPrefixCallersLabel, differentPrefixCalls,
                disabledSettingsWarning, discard, dismiss, dontAskAgain, dontAskAgainLabel,
                dualAppCallInfoNotice, dualAppNotice, duration, editAdPersonalization, editContact,
                editContactLabel, editContactsLabel, emailAttachment, emailAttachmentMessage,
                emailAttachmentNote, emailDescription, emailIssue, emailIssueLabel, emailProblem,
                enable, enableAfterCallPermissionsMessage, enableButton, enableCallInfo,
                enableCallInfoText, enableLabel, enableSettingsBenefit, enableSettingsBenefitText,
                enableSettingsMessage, enableSettingsNotDone, enableSettingsWarning, endAds,
                englishFeaturesUpdate, englishTermsUpdate, englishUpdateFeatures,
                englishUpdateTerms, enterName, enterNameHint, enterNameLabel, enterNumber,
                enterNumberHint, enterNumberLabel, enterPrefix, enterPrefixHint, enterPrefixLabel,
                eulaRequiredNotice, eulaSettingNotice, exceptionalFeatureText, exit, exitLabel,
                exploitAllFeaturesTitle, extraFeaturesLabel, extras, extrasLabel,
                featureCallerInfo, featureCallerInfoText, featureDescription, featureDescription2,
                featureDescriptionLong, featureDescriptionShort, filterCountry, filterCountryLabel,
                filterCountryOrNumber, filterCountryOrNumberLabel, findNumberLabel, finishSetup,
                finishSetupHint, fiveMinutes, fiveMinutesLabel, foreignCallers,
                foreignPrefixCallers, freeAfterCall, freeAfterCallOptions, freeAfterCallTitle,
                freeCallerIdTitle, freeCallerInfo, freePostCallTitle, functionsNeededNotice,
                getFullBenefitTitle, getMostOfApp, getMostOut, giveUp, goodAfternoon,
                goodAfternoonGreeting, goodEvening, goodEveningGreeting, goodMorning,
                goodMorningGreeting, goToApp, goToAppLabel, greatFeatureDescription,
                greetingAfternoon, greetingDay, greetingEvening, greetingMorning, helpIdentify,
                helpIdentifyText, helpOthersIdentifyMessage, helpOthersText, hiddenCallers,
                hiddenNumbers, hiddenNumbersLabel, howToBlock, howToBlockLabel,
                identifyAnyCallerMessage, identifyCaller, identifyCallers, identifyCallersText,
                identifyCallerText, identifyContact, identifyContactLabel, identifyNumbers, ignore,
                ignoreLabel, incidentFileText, incomingCall, incomingCallLabel,
                incompleteSetupProtectionWarning, incompleteSetupWarning, infoAbout,
                informationLabel, installCompleteMessage, installIncompleteMessage,
                installRequiredMessage, internationalNumbers, internationalNumbersLabel, keep,
                keepIt, keepItLabel, keepLabel, labelAbout, labelAboutTo, labelAccept,
                labelAcceptLower, labelActivate, labelAddCallerContact, labelAdditional,
                labelAlternativeBusiness, labelAlternatives, labelAlwaysShowCallInfo,
                labelAvoidSpam, labelBlock, labelCalendar, labelCallBack, labelCallCountMonth,
                labelCallCountToday, labelCallCountWeek, labelCallDuration, labelCallEnded,
                labelCallEndedAt, labelCallersDifferentPrefix, labelCallersUnknown,
                labelCallHistory, labelCallLog, labelCallStarted, labelCancel, labelCancelAlt,
                labelCancelSecond, labelCancelThird, labelChooseHour, labelContact, labelContinue,
                labelContinueAlt, labelContinueThird, labelContinueUpper, labelCreateReminder,
                labelCustomMessage, labelCustomTime, labelDeleteData, labelDeleteDataAlt,
                labelDeleteUpper, labelDetails, labelDontAskAgain, labelDuration, labelEditContact,
                labelEnterName, labelEnterNumber, labelEnterPrefix, labelExit,
                labelFilterByCountry, labelFiveMinutes, labelFreeAftercall, labelGiveUp,
                labelHiddenNumbers, labelHowToBlock, labelIdentifyContact, labelIncomingCall,
                labelInternationalNumbers, labelJumpToApp, labelKeep, labelLastCall, labelLicenses,
                labelLicensesAlt, labelManual, labelManualAdd, labelMessages, labelMinutesMonth,
                labelMinutesToday, labelMinutesTotal, labelMinutesWeek, labelMissedCall,
                labelMissedCallAt, labelMissedCallShort, labelMyBlockedNumbers, labelMyContacts,
                labelMyList, labelNoAnswerAlt, labelNoResponse, labelOk, labelOneHour,
                labelOptOutAds, labelOther, labelPersonalizeAds, labelPleaseWait, labelPrefix,
                labelPrivateNumber, labelPrivateNumberDots, labelQuoteOfDay, labelRateCompany,
                labelReadMore, labelReadMoreAlt, labelRealtimeCallInfo, labelRecent, labelRemindMe,
                labelReportProblem, labelSave, labelSaveAlt, labelSaveUpper, labelSearchGoogle,
                labelSearching, labelSearchNumber, labelSearchResult, labelSend, labelSendEmail,
                labelSetupComplete, labelShowForContacts, labelShowReminderNotif, labelSms,
                labelSpamCaller, labelSpamCallerUpper, labelSummary, labelThirtyMinutes,
                labelThisCall, labelToday, labelTomorrow, labelUnanswered, labelUnknownCaller,
                labelUnknownContact, labelUntitled, labelVersion, labelWarnFriends, labelWeb,
                labelWhatBlocked, labelWriteReview, labelWriteReviewOptional, labelYesAccept,
                labelYourLocation, lastCall, lastCallLabel, latestLabel, learnMoreLabel,
                leaveButton, licenseLabel, licenses, licenses2, licensesAlt, licensesAltLabel,
                licenseSection, manageBlocked, manageBlockedNumbers, manageBlockedNumbersLabel,
                manual, manualLabel, messages, messageSent, messageSentLabel, messagesLabel,
                micMuted, micMutedLabel, micOn, micOnLabel, micUnmuted, minutesMonth,
                minutesMonthCount, minutesMonthLabel, minutesOverallLabel, minutesToday,
                minutesTodayCount, minutesTodayLabel, minutesTotal, minutesTotalCount,
                minutesTotalLabel, minutesWeek, minutesWeekCount, minutesWeekLabel, missedCall,
                missedCall2, missedCallAbout, missedCallAt, missedCallAtLabel,
                missedCallAtTemplate, missedCallAtText, missedCallDescription, missedCallInfo,
                missedCallInfoDescription, missedCallInfoText, missedCallInfoTitle,
                missedCallLabel, missedCallNoAnswer, missedCallTitle, missedCallUnanswered,
                missedUnansweredLabel, missingPermission, missingPermissionTitle,
                modifyAdsQuestion, msgAcceptPolicies, msgActivateSettingsInfo, msgAddProtectedApps,
                msgAdsPersonalizeInfo, msgAftercallRequiresOther, msgAppUpdated,
                msgBlockPrefixStart, msgCallEndedDescription, msgCallerInfoFeature,
                msgCallInfoDescription, msgCallInfoLongDescription, msgCallLaterQuestion,
                msgCallLogPermission, msgCantTalkCallLater, msgCantTalkNow, msgCantTalkSendText,
                msgConfirmBlockContact, msgConfirmDelete, msgContactSaved,
                msgContinueAdPersonalization, msgCrashConsent, msgCrashFileDescription,
                msgEmailDescription, msgEnableAutoLaunch, msgEnableAutostart, msgEnableQuickStart,
                msgEulaRequired, msgFinishSetup, msgGrantAllPermissions, msgHelpIdentify,
                msgIdentifyCallers, msgIfNotActivated, msgMissedCallDescription,
                msgNeedSettingsActivated, msgNeedSetupFinish, msgNumberBlocked, msgNumberUnblocked,
                msgOnMyWay, msgOverlayPermission, msgReadTermsPrivacy, msgSent, msgSettingsUpdated,
                msgSetupIncomplete, msgShareContact, msgSpamWarning, msgSunriseSunset,
                msgSureNoCallInfo, msgTermsUpdate, msgThanksHelp, msgTwoAppsPriority,
                msgUnansweredDescription, msgUpdateFeatures, msgUsedPreferences, msgWelcomeFormat,
                msgWritePersonal, myBlockedNumbers, myBlockedNumbersLabel, myContacts,
                myContactsLabel, myList, myListLabel, neverAskAgain, neverAskAgainLabel,
                newFeature, newFeatureLabel, newsWeatherFeaturesText, nightModeAvailableText,
                nightModeTitle, noAnswer, noAnswer2, noAnswerAlt, noAnswerAltLabel,
                noAnswerDescription, noAnswerFeatureTitle, noAnswerInfo, noAnswerInfoDescription,
                noAnswerInfoLabel, noAnswerInfoText, noAnswerLabel, noAnswerSection, noAnswerShort,
                noCallInfoConfirm, noResponse, noResponse2, notAcceptedCallInfo, notActivatedInfo,
                notActivatedWarning, notEnabledSettingsMessage, notifyFriends, notifyFriendsLabel,
                noTitle, noTitleLabel, numberBlocked, numberBlockedLabel, numberUnblocked,
                numberUnblockedLabel, NyuletBtnCancel, NyuletBtnExit, ok, okay, okLabel, oneHour,
                oneHourLabel, onMyWayDotsText, onMyWayReply, onTheWay, onTheWayDots,
                onTheWayEllipsis, onTheWayLabel, onTheWayReply, onTheWayText, options, other,
                otherActivitiesLabel, otherLabel, overlayPermission, overlayPermissionLabel,
                overlayPermissionText, overlayPermissionTitle, overview, overwritePermissionNotice,
                overwritePermissions, page, perks, permissionMissing, permissions,
                permissionsNeededMessage, permissionsRequired, permissionsRequiredPrompt,
                personalAdsTitle, personalizeAds, personalizeAdsBody, personalizeAdsMessage,
                personalizeAdsQuestion, personalizedAdsLabel, personalMessage, pickTimeLabel,
                pleaseWait, pleaseWaitLabel, postCallNeedsFeatureNotice, postCallOverlayNotice,
                postCallPermissionsNotice, preceder, preferencesNotice, prefix, prefsUpdatedNotice,
                prefsUpdateNotice, prefsUsedNotice, priorityAppNotice, privacyAcceptPrompt,
                privacyAgreementText, privateNumberDots, privateNumberDotsLabel,
                privateNumberEllipsis, privateNumberLabel, privateNumberPending,
                privateNumberReply, proceed, proceedLabel, protectedAppsHint,
                protectedAppsHintMessage, protectedAppsHintNotice, quoteLabel, quoteOfDay,
                quoteOfDayLabel, rateCompany, rateCompanyLabel, readMore2, readMoreAltLabel,
                readMoreEnglish, readMoreLabel, readTermsAndPrivacy, readTermsPrivacy,
                readTermsPrivacyMessage, readTermsPrivacyText, realtimeCallInfo,
                realtimeCallInfoLabel, realtimeCallInfoTitle, realTimeCallInfoTitle,
                reasonOptional, recent, reject, remindMe, remindMeAboutLabel, remindMeLabel,
                removeAds, removeAdsLabel, removeAlerts, removeAllDataText, removeButton,
                removeDataAndContent, removeDataConfirm, removeDataLabel, replyLater, replyText,
                reportIssue, reportIssueLabel, reportProblem, reportProblemByEmail,
                requestBusiness, ringerMutedLabel, ringerOnLabel, ringtoneMuted, ringtoneOn,
                ringtoneUnmuted, save2, saveAction, saveAlt, saveAltLabel, saveButton, saveUpper,
                saveUpperLabel, searchGoogle, searchGoogleLabel, searchingDots, searchingDotsLabel,
                searchingInProgressLabel, searchingLabel, searchNumber, searchNumberLabel,
                searchOnGoogleLabel, searchResult, searchResultLabel, searchResultsLabel, seeMore,
                selectTime, sendEmail, sendEmailLabel, sendingSms, sendingSmsText, sendLabel,
                sendMail, sendMailLabel, sendProblemEmail, setReminder, setReminderLabel,
                settingRequiresEula, settings, settingsCall, settingsCallsTitle,
                settingsNeedEulaNotice, settingsUpdatedNotice, setupBenefit, setupBenefitMessage,
                setupCompleteMessage, setupCompleteTitle, setupIncompleteHint,
                setupIncompleteMessage, setupIncompleteWarning, setupNotCompleteHint, setupNotDone,
                setupRequiredWarning, shareContactMessage, shareExperience, shareExperienceLabel,
                shareSpamMessage, showCallInfoForContacts, showCallInfoForContactsLabel,
                showInfoForContacts, showInfoForContactsLabel, showReminderNotificationLabel,
                showReminderNotifLabel, showReminders, showRemindersInNotifications,
                showRemindersLabel, showRemindersNotifications, skip, sms, smsFailed,
                smsFailedText, smsLabel, sorryCannotTalk, sorryCannotTalkNow, sorryCannotTalkText,
                sorryCantTalkReply, spamCall, spamCallerLabel, spamCallerTitle, spamCallerUpper,
                spamCallLabel, spammerLabel, spamNumber, spamNumberUpper, spamShareMessage,
                spamWarningShareMessage, startupAppsHint, startupAppsHintMessage, submitLabel,
                summary, summaryLabel, sunriseSunsetMessage, sunTimes, sunTimesText,
                talkMinutesMonthLabel, talkMinutesTodayLabel, talkMinutesTotalLabel,
                talkMinutesWeekLabel, termsAndPrivacyLink, termsUpdated, termsUpdatedMessage,
                termsUpdatedText, thanksForHelp, thanksForHelpingMessage, thanksForHelpText,
                themeSwitchText, thirtyMinutes, thirtyMinutesLabel, thisCall, thisCallLabel,
                titleAppUpdated, titleBlockCalls, titleBlockNumber, titleBlockPrefix,
                titleCallEnded, titleCallInfoSettings, titleCallSettings, titleEmailProblem,
                titleGetMost, titleManageBlocked, titleMissedCall, titleModifyAdPersonalization,
                titleModifyAdsQuestion, titleOverlayPermission, titlePermissionMissing,
                titlePersonalizeAds, titleSetReminder, titleSettings, today, todayLabel,
                todayQuoteLabel, tomorrow, tomorrowLabel, totalCallsMonthLabel,
                totalCallsTodayLabel, totalCallsWeekLabel, tryIt, tryItLabel,
                twoAppsCallInfoNotice, twoAppsPriorityNotice, twoCallerIdAppsNotice,
                unansweredCall, unansweredCallInfo, unansweredTitle, undoLabel,
                unfinishedSetupHint, unknownCallerLabel, unknownCallersHidden, unknownCallersLabel,
                unknownCallLabel, unknownContact, unknownContactLabel, unknownNumber,
                unknownNumberCallers, unknownNumberCallersLabel, unknownNumberCalls,
                unsolicitedCaller, unsolicitedCallerLabel, untitled, untitledLabel,
                unwantedCallLabel, unwantedCallTitle, updatedFeatures, updatedFeaturesEnglish,
                updatedFeaturesMessage, updatedFeaturesText, updatedTermsEnglish, useAppFully,
                useAppFullyTitle, usedPreferencesNotice, version, viewCallInfo, viewCallInfoLabel,
                waiting, waitLabel, waitPlease, warnFriends, warnFriendsLabel, web, welcomeFormat,
                welcomeTemplate, welcomeTo, welcomeToFormat, whatToBlock, whatToBlockLabel,
                whitelistHint, writePersonalMessage, writePrivateMessage, writeReason, writeReview,
                writeReviewHint, writeReviewLabel, writeReviewOptional, writeReviewOptionalHint,
                yes, yesAccept, yesAcceptLabel, yourLocation, yourLocationLabel, yourPosition;

        /**
         * Protected, so tables are created only by subclasses and code in this package.
         * getInstance reaches one through forLanguage, which is the only place here that calls a
         * table constructor.
         */
        protected StringsBase() {
        }

        /**
         * A field read by other fields' lines comes after them, so each line reads the table's
         * own text.
         */
        private void join() {
            // Each line follows one pattern: pick() returns the first candidate the table left
            // non-null, scanning left to right, and the final literal is the English text. With a
            // table that set only labelTomorrow, the first candidate is null and the second one
            // wins; with none set, the literal is used.
            yesterdayText = pick(tomorrowLabel, labelTomorrow, tomorrow, "Tomorrow");
            // writeMessageHint, smsCustomize, quickSmsTitle and customSmsHint list the same three
            // candidates in the same order. None of those candidates is reassigned in join, so the
            // four fields always end with one text.
            writeMessageHint = pick(writePersonalMessage, writePrivateMessage, msgWritePersonal,
                    "Write personal message");
            winbackCardTitle = pick(enableCallInfoText, activateFutureCallInfo, enableCallInfo,
                    "Enable call information for future calls");
            // Candidate order decides between two texts a table set. A table that set both
            // callsWeekCount and callCountWeek gets callsWeekCount, because it comes earlier. The
            // xxx in the English text is kept as it is, because join does no substitution.
            weekSpanTitle = pick(callsThisWeekLabel, callsWeekCount, callsCountWeek,
                    callsWeekLabel, labelCallCountWeek, totalCallsWeekLabel, callCountWeek,
                    "Number of calls with xxx this week: ");
            weekSpanDescription = pick(talkMinutesWeekLabel, minutesWeekCount, minutesWeek,
                    minutesWeekLabel, labelMinutesWeek, callMinutesWeek,
                    "Minutes talked with xxx this week: ");
            // webLabel is its own first candidate, so a table that assigns webLabel directly keeps
            // that text. page, labelWeb, web and the rest are tried only when webLabel is null.
            webLabel = pick(webLabel, page, labelWeb, web, other, "Web");
            warnShareText = pick(spamShareMessage, shareSpamMessage, msgSpamWarning,
                    spamWarningShareMessage,
                    "Hi, I just wanted to warn you that I'm getting spam calls from this number: ###");
            // Seven alternative names for one text. Whichever one a table used, the scan finds it;
            // a table that used none falls back to English.
            warnShareSubject = pick(avoidUnwantedCallsLabel, avoidUnsolicited, avoidSpam,
                    avoidSpamCalls, avoidSpamCallsLabel, labelAvoidSpam, avoidSpamCallsTitle,
                    "Avoid spam calls");
            warnCardTitle = pick(notifyFriendsLabel, warnFriends, notifyFriends, warnFriendsLabel,
                    labelWarnFriends, "Warn your friends");
            // versionLabel leads its own chain, so a direct assignment by the table wins over
            // version and labelVersion.
            versionLabel = pick(versionLabel, version, labelVersion, "Version");
            updateTitle = pick(appUpdatedTitle, appUpdated, titleAppUpdated, "App updated");
            // Nine candidates. The English sentence is used only when the table left all nine
            // null.
            updateMessage = pick(newsWeatherFeaturesText, updatedFeaturesText, updatedFeatures,
                    englishUpdateFeatures, appUpdatedFeaturesMessage, msgUpdateFeatures,
                    englishFeaturesUpdate, updatedFeaturesEnglish, updatedFeaturesMessage,
                    "Dear user, the app has recently been updated with added features like news and weather cards on the after-call screen.");
            // unknownNameText, unknownName and defaultContactName use the same three candidates in
            // the same order, so all three always get the same text.
            unknownNameText = pick(unknownContactLabel, unknownContact, labelUnknownContact,
                    "Unknown contact");
            unknownName = pick(unknownContactLabel, unknownContact, labelUnknownContact,
                    "Unknown contact");
            // Four candidates for the summary. A table that set two of them shows the one listed
            // first; callInfoContactsText therefore beats all the others.
            unknownCallerSummary = pick(callInfoContactsText, msgCallInfoDescription,
                    callInfoFeatureDescription, callInfoDescription,
                    "Call information after a call from a number that is not in your contact list");
            // Reads unknownCallerTitle and unknownCaller while they still hold what the table set,
            // because both are overwritten only further down. placeholderName later uses this same
            // chain before those lines too, so the two fields match.
            unknownCallerName = pick(unknownCallerTitle, labelUnknownCaller, unknownCallLabel,
                    unknownCaller, unknownCallerLabel, "Unknown caller");
            // A single-candidate line: the table's own undo if it set one, otherwise English. No
            // alternative names are consulted here.
            undo = pick(undo, "Undo");
            // Same shape as the week and month minute lines, with seven candidates. The xxx marker
            // in the English text passes through unchanged.
            totalCallDurationText = pick(talkMinutesTotalLabel, minutesTotalCount, minutesTotal,
                    minutesTotalLabel, labelMinutesTotal, minutesOverallLabel, callMinutesTotal,
                    "Minutes talked with xxx in total: ");
            // No candidate here is reassigned anywhere in join, so the result depends only on what
            // the table set.
            todayText = pick(todayLabel, labelToday, today, "Today");
            // toastText and feedbackSentText list the same four candidates in the same order, so
            // the thank-you text is identical in both places.
            toastText = pick(thanksForHelpText, thanksForHelp, msgThanksHelp,
                    thanksForHelpingMessage, "Thank you for your help!");
            // titleHint and defaultTitle share this chain exactly, so they always read the same.
            titleHint = pick(untitledLabel, noTitle, labelUntitled, noTitleLabel, "Untitled");
            // Six candidates. chooseTimeLabel comes first, so it wins whenever the table set it,
            // whatever else the table set.
            timePickerTitle = pick(chooseTimeLabel, chooseTime, selectTime, labelChooseHour,
                    pickTimeLabel, chooseHour, "Choose a time");
            // tab2Label's chain has three candidates and no overlap with the other tab, so the two
            // tabs can never share a value by accident.
            tab2Label = pick(lastCallLabel, lastCall, labelLastCall, "Last call");
            // tab1Label and callInfoCardTitle use this chain unchanged, so they always show the
            // same text.
            tab1Label = pick(summaryLabel, summary, labelSummary, overview, "Summary");
            // The XX:XX and YY:YY markers stay in the chosen text; join does not fill in times.
            sunTimeTemplate = pick(msgSunriseSunset, sunriseSunsetMessage, sunTimes, sunTimesText,
                    "Today the sun rises at XX:XX and sets at YY:YY");
            // submitText ends in "Save", like the three save lines further down, but it reads a
            // separate set of upper-case names first.
            submitText = pick(saveUpperLabel, saveUpper, labelSaveUpper, submitLabel, "Save");
            // statusNotConnected and noAnswerOutboundTitle share these four candidates in order,
            // so they always agree.
            statusNotConnected = pick(noResponse, labelNoResponse, noAnswerLabel, noAnswer,
                    "No answer");
            // Reads noAnswerTitle before its own line further down resolves it. Here it is the
            // table's raw value, or null, which pick() skips.
            statusNoAnswer = pick(noAnswerAltLabel, noAnswerAlt, noAnswer2, labelNoAnswerAlt,
                    noAnswerShort, noAnswer, noAnswerLabel, noAnswerTitle, "No answer");
            // statusMissed, noAnswerInboundTitle and missedHeader share this exact chain, so all
            // three always show one text.
            statusMissed = pick(labelMissedCallShort, missedCall, missedCallLabel, missedCallTitle,
                    "Missed call");
            // statusIdentified, identifyTitle and helpUsCardTitle share this chain, so they cannot
            // differ.
            statusIdentified = pick(identifyContactLabel, identifyContact, labelIdentifyContact,
                    "Identify contact");
            // labelCallEnded and callEnded sit behind three completed-call names, so a table with
            // both kinds shows the completed-call wording.
            statusCompleted = pick(callCompletedLabel, callCompleted, completedCall,
                    labelCallEnded, callEnded, "Call ended");
            // Reads callStarted as the table set it, before callStarted's own line further down
            // rewrites it with a different candidate order.
            startTimeLabel = pick(callStartLabel, callStartedLabel, labelCallStarted, callStarted,
                    "Call started:");
            // unknownCallerLabel sits just before the English literal. A table that set it but
            // none of the spam names shows that text here.
            spamName = pick(unwantedCallTitle, unsolicitedCallerLabel, spamCallerLabel,
                    labelSpamCaller, spamCallLabel, spamCaller, unknownCallerLabel, "Spam caller");
            // unknownCaller is read here before its own line resolves it. If that line moved above
            // this one, unknownCaller would already be non-null (at worst "Unknown caller"). A
            // table with no spam text would then show that instead of "Spam caller".
            spamMissedCallTitle = pick(unwantedCallLabel, unsolicitedCaller, spamCallerUpper,
                    labelSpamCallerUpper, spamCall, spamNumberUpper, unknownCaller, "Spam caller");
            // spamName, spamCallerName and spamCaller share one chain, and this line and
            // spamName's read spamCaller before it is rewritten, so all three end equal.
            spamCallerName = pick(unwantedCallTitle, unsolicitedCallerLabel, spamCallerLabel,
                    labelSpamCaller, spamCallLabel, spamCaller, unknownCallerLabel, "Spam caller");
            spamCaller = pick(unwantedCallTitle, unsolicitedCallerLabel, spamCallerLabel,
                    labelSpamCaller, spamCallLabel, spamCaller, unknownCallerLabel, "Spam caller");
            // smsSentMessage and smsSent use the same three candidates, so they always match.
            smsSentMessage = pick(messageSentLabel, messageSent, msgSent, "Message sent");
            smsSent = pick(messageSentLabel, messageSent, msgSent, "Message sent");
            // Lists onTheWay before onMyWay, while onMyWay's own line swaps the two. A table that
            // set both, and none of the first three, gets onTheWay here and onMyWay there.
            smsOption3 = pick(onMyWayReply, onTheWayLabel, msgOnMyWay, onTheWay, onMyWay,
                    "I'm on my way");
            // smsOption2, callYouLater and callLater share these five candidates in one order, so
            // all three always give the same question.
            smsOption2 = pick(callLaterReply, canCallLater, callLaterMessage, callLaterQuestion,
                    msgCallLaterQuestion, "Can I call you later?");
            // Eight candidates, with busyMessage fourth. A table that set both busyMessage and
            // sorryCannotTalkText shows busyMessage. cantTalkRightNow repeats this chain, so the
            // two always match.
            smsOption1 = pick(sorryCantTalkReply, cannotTalkNow, sorryCannotTalk, busyMessage,
                    sorryCannotTalkText, msgCantTalkNow, cannotTalkNowReply, sorryCannotTalkNow,
                    "Sorry, I can't talk right now");
            smsCustomize = pick(writePersonalMessage, writePrivateMessage, msgWritePersonal,
                    "Write personal message");
            // contactsLabel is tried last, so the singular names win when a table set both.
            singleContactLabel = pick(contactLabel, contact, labelContact, contactsLabel,
                    "Contact");
            // Five candidates for one switch title. The first non-null in this order is used, and
            // the rest are ignored.
            showCallerIdTitle = pick(showInfoForContactsLabel, labelShowForContacts,
                    showCallInfoForContactsLabel, showCallInfoForContacts, showInfoForContacts,
                    "Show call information for contacts");
            // Resolved first, so it reads settingsLabel raw and in third place. With only
            // settingsLabel and settings set, the header takes settings, while the next line keeps
            // settingsLabel for the label.
            settingsHeader = pick(titleSettings, settings, settingsLabel, "Settings");
            // Puts the table's own settingsLabel first, so a direct assignment wins here even
            // though the header above prefers titleSettings and settings.
            settingsLabel = pick(settingsLabel, titleSettings, settings, "Settings");
            // Reads send before send is resolved two lines down. The orders differ: with only
            // labelSend and send set, sendText takes labelSend, while send keeps its own value.
            sendText = pick(sendLabel, labelSend, send, "Send");
            // sendReportButton and sendEmailText list the same six candidates in one order, so the
            // report button and the email text always match.
            sendReportButton = pick(sendEmailLabel, labelSendEmail, sendMailLabel, sendMail,
                    sendEmail, unansweredCallInfo, "Send email");
            send = pick(sendLabel, send, labelSend, "Send");
            // searchResultsLabel is tried after the singular names, so a table with both shows the
            // singular.
            searchTitle = pick(searchResultLabel, searchResult, labelSearchResult,
                    searchResultsLabel, "Search result");
            // Four names for the card title, tried in this order before English.
            searchOnGoogleCardTitle = pick(searchGoogleLabel, searchGoogle, searchOnGoogleLabel,
                    labelSearchGoogle, "Search on Google");
            // Reads searching before searching's own line below, so it sees the table's raw value.
            // It also lists itself, so a direct searchingText from the table is used when the four
            // names before it are null.
            searchingText = pick(searchingDotsLabel, searchingLabel, searchingDots, labelSearching,
                    searchingText, searching, "Searching...");
            // searching lists itself but not searchingText. A table that set only searchingText
            // gets it in searchingText, while this field falls back to English.
            searching = pick(searchingDotsLabel, searchingLabel, searchingDots, labelSearching,
                    searching, "Searching...");
            // findNumberLabel is the last alternative before English.
            searchHint = pick(searchNumberLabel, searchNumber, labelSearchNumber, findNumberLabel,
                    "Search number");
            // Runs before save and saveLabel are rewritten, so it sees both raw. With a table that
            // set only save, all three save fields end up with that text.
            saveText = pick(labelSave, saveLabel, save, "Save");
            // Once resolved here, save is never null. The saveLabel line below lists save last, so
            // it can no longer reach its own literal and falls back to save's result instead,
            // which is "Save" when nothing was set.
            save = pick(labelSave, save, saveLabel, "Save");
            saveLabel = pick(saveLabel, labelSave, save, "Save");
            // reportLabel and prefReport share this chain, so the setting and the label always
            // agree.
            reportLabel = pick(reportIssueLabel, labelReportProblem, reportIssue, reportProblem,
                    "Report issue");
            // The three report body parts (start, middle, end) each have their own names and their
            // own English sentence. A table may set some and not others, so the assembled message
            // can mix languages.
            reportBodyStart = pick(continueEmailDataText, emailAttachmentNote,
                    emailAttachmentMessage, emailAttachment, msgEmailDescription,
                    "By continuing you will be taken to your email, where a data file will be attached.");
            reportBodyMiddle = pick(crashFileText, incidentFileText, crashReportDescription,
                    msgCrashFileDescription, crashReportMessage, crashFileDescription,
                    "The file contains crash data related to the problem in your app. Only data needed to fix the problem is collected.");
            reportBodyEnd = pick(crashConsentText, crashReportConsent, msgCrashConsent,
                    crashReportConsentMessage, crashConsent,
                    "By continuing, you confirm that this service may hold the crash data in order to fix the problem.");
            // reoptinTitle and reoptinHeader have identical chains. The #APP_NAME marker stays in
            // the chosen text unchanged.
            reoptinTitle = pick(exploitAllFeaturesTitle, getMostOfApp, useAppFully,
                    useAppFullyTitle, titleGetMost, getFullBenefitTitle, getMostOut,
                    "Get the most out of #APP_NAME");
            // Five names for the warning. The English fallback keeps the #APP_NAME marker as well.
            reoptinMessage = pick(incompleteSetupProtectionWarning, installRequiredMessage,
                    setupIncompleteWarning, msgNeedSetupFinish, setupRequiredWarning,
                    "#APP_NAME can't protect you and identify spam calls unless you complete the setup.");
            reoptinHeader = pick(exploitAllFeaturesTitle, getMostOfApp, useAppFully,
                    useAppFullyTitle, titleGetMost, getFullBenefitTitle, getMostOut,
                    "Get the most out of #APP_NAME");
            // Eight candidates, more than any other reopt text. All of them belong to the
            // incomplete-setup wording, separate from the disabled-settings wording used by
            // reoptinDesc2.
            reoptinDesc2Alt = pick(incompleteSetupWarning, installIncompleteMessage,
                    setupIncompleteHint, unfinishedSetupHint, setupIncompleteMessage,
                    msgSetupIncomplete, setupNotCompleteHint, setupNotDone,
                    "If you don't complete the setup, #APP_NAME can't help you identify spam callers.");
            // Four candidates. A table that set none of them gets English here even if it
            // translated reoptinDesc2Alt.
            reoptinDesc2 = pick(enableSettingsWarning, activateSettingsOff, notActivatedInfo,
                    msgIfNotActivated,
                    "If you don't enable the settings, #APP_NAME can't help you identify spam callers.");
            // Seven names for the positive setup text. reoptinDesc1 below uses a separate
            // settings-based set.
            reoptinDesc1Alt = pick(completeSetupBenefitText, installCompleteMessage,
                    finishSetupHint, setupBenefitMessage, msgFinishSetup, setupCompleteMessage,
                    setupBenefit,
                    "By completing the setup, #APP_NAME can identify calls and help protect you from spam.");
            // Same four candidates as acceptedMessage further down, but a different English
            // literal. With any of the four set, both fields match; with none set, they show
            // different English sentences.
            reoptinDesc1 = pick(enableSettingsBenefitText, activateSettingsOn,
                    activateSettingsInfo, msgActivateSettingsInfo,
                    "By enabling the settings, #APP_NAME can identify calls and help protect you from spam.");
            // reoptinButtonText and reoptinButtonAlt share this chain exactly, so both buttons
            // read the same.
            reoptinButtonText = pick(completeSetupButton, completeInstall, finishSetup,
                    completeSetupLabel, labelSetupComplete, setupCompleteTitle, completeSetup,
                    "Complete setup");
            reoptinButtonAlt = pick(completeSetupButton, completeInstall, finishSetup,
                    completeSetupLabel, labelSetupComplete, setupCompleteTitle, completeSetup,
                    "Complete setup");
            // reoptinButton, overlayPermissionAction and acceptedButtonText all use these five
            // candidates in this order, so one text labels all three buttons.
            reoptinButton = pick(activateLabel, activate, labelActivate, enableButton, enable,
                    "Activate");
            // Four candidates before the English text with the #APP_NAME marker.
            reoptinBody = pick(disabledSettingsWarning, activateSettingsMessage,
                    notActivatedWarning, msgNeedSettingsActivated,
                    "#APP_NAME can't protect you and identify spam calls unless you enable the settings.");
            // Same candidates as remind further down, but different English: "Remind me about..."
            // here and "Remind me" there. The two fields differ only when the table set none of
            // the four.
            reminderTitle = pick(remindMeLabel, remindMe, labelRemindMe, remindMeAboutLabel,
                    "Remind me about...");
            // reminderOption4 and reminderCustomize share this chain. Likewise, each fixed-time
            // option matches its reminder5Min, reminder30Min or reminder1Hour counterpart.
            reminderOption4 = pick(customTimeLabel, customTime, labelCustomTime, "Custom time");
            reminderOption3 = pick(oneHourLabel, oneHour, labelOneHour, "1 hour");
            reminderOption2 = pick(thirtyMinutesLabel, thirtyMinutes, labelThirtyMinutes,
                    "30 minutes");
            reminderOption1 = pick(fiveMinutesLabel, fiveMinutes, labelFiveMinutes, "5 minutes");
            reminderCustomize = pick(customTimeLabel, customTime, labelCustomTime, "Custom time");
            // reminderCardTitle, createNewLabel and createNew use one three-name chain, so all
            // three always agree.
            reminderCardTitle = pick(createReminderLabel, createReminder, labelCreateReminder,
                    "Create new reminder");
            // The cancel chain also feeds popupCancelText, exitConfirmationNegativeText and
            // cancelText. Each of them reads cancel and cancelButton before those fields' own
            // lines near the end rewrite them.
            reminderCancelText = pick(labelCancel, cancelDialog, cancelLabel, cancel, cancelButton,
                    "Cancel");
            reminder5Min = pick(fiveMinutesLabel, fiveMinutes, labelFiveMinutes, "5 minutes");
            reminder30Min = pick(thirtyMinutesLabel, thirtyMinutes, labelThirtyMinutes,
                    "30 minutes");
            reminder1Hour = pick(oneHourLabel, oneHour, labelOneHour, "1 hour");
            remind = pick(remindMeLabel, remindMe, labelRemindMe, remindMeAboutLabel, "Remind me");
            // recentLabel leads its own chain, so a direct table value beats recent, labelRecent
            // and latestLabel.
            recentLabel = pick(recentLabel, recent, labelRecent, latestLabel, "Recent");
            // Two names here differ only in capitalisation (realtimeCallInfoTitle and
            // realTimeCallInfoTitle). They are distinct fields, and either one is found.
            realtimeCallerIdTitle = pick(realtimeCallInfoTitle, realtimeCallInfo,
                    realtimeCallInfoLabel, labelRealtimeCallInfo, realTimeCallInfoTitle,
                    "Real-time call information");
            // ratingTitle and rateCardTitle share this chain exactly.
            ratingTitle = pick(rateCompanyLabel, rateCompany, labelRateCompany, requestBusiness,
                    "Rate this business");
            rateCardTitle = pick(rateCompanyLabel, rateCompany, labelRateCompany, requestBusiness,
                    "Rate this business");
            // Six candidates for the card title, tried in order before English.
            quotesCardTitle = pick(quoteOfDayLabel, appointmentOfDay, quoteOfDay, quoteLabel,
                    labelQuoteOfDay, todayQuoteLabel, "Quote of the day");
            quickSmsTitle = pick(writePersonalMessage, writePrivateMessage, msgWritePersonal,
                    "Write personal message");
            // Reads privateNumber before its own line further down rewrites it. This field
            // therefore gets the table's own privateNumber, or "Private number" without the dots.
            privateName = pick(privateNumberLabel, labelPrivateNumber, privateNumber,
                    "Private number");
            // privacyLinkText reads readMore raw, and the next line then resolves readMore with
            // the same chain, so both fields end equal.
            privacyLinkText = pick(readMoreLabel, labelReadMore, seeMore, readMore, "Read more");
            readMore = pick(readMoreLabel, labelReadMore, seeMore, readMore, "Read more");
            // privacyLabel and prefPrivacy share this six-name chain, so the label and the setting
            // match.
            privacyLabel = pick(readTermsPrivacyText, readTermsPrivacy, termsAndPrivacyLink,
                    msgReadTermsPrivacy, readTermsPrivacyMessage, readTermsAndPrivacy,
                    "Read the terms of use and privacy policy");
            prefReport = pick(reportIssueLabel, labelReportProblem, reportIssue, reportProblem,
                    "Report issue");
            prefPrivacy = pick(readTermsPrivacyText, readTermsPrivacy, termsAndPrivacyLink,
                    msgReadTermsPrivacy, readTermsPrivacyMessage, readTermsAndPrivacy,
                    "Read the terms of use and privacy policy");
            // prefPersonalization and personalizationLabel share this chain.
            prefPersonalization = pick(adsPersonalizationLabel, adPersonalizationTitle,
                    titlePersonalizeAds, personalAdsTitle, adPersonalizationLabel,
                    "Ad personalization");
            // prefLicenses and licensesHeader share this chain and read licensesLabel raw.
            // licensesLabel's own line swaps licenses and licensesLabel, so a table with both set
            // shows licenses here and licensesLabel there.
            prefLicenses = pick(permissions, labelLicenses, licenses, licensesLabel, "Licenses");
            prefixLabel = pick(prefixLabel, prefix, labelPrefix, "Prefix");
            // Reads deleteDataLabel raw, as do deleteDataTitle and deleteDataLabel's own line, so
            // all three get one text.
            prefDelete = pick(removeDataAndContent, labelDeleteData, deleteDataPrompt,
                    deleteDataLabel, "Delete your data and content");
            popupCancelText = pick(labelCancel, cancelDialog, cancelLabel, cancel, cancelButton,
                    "Cancel");
            // Same chain as unknownCallerName above, read at the same raw stage, so the two always
            // match.
            placeholderName = pick(unknownCallerTitle, labelUnknownCaller, unknownCallLabel,
                    unknownCaller, unknownCallerLabel, "Unknown caller");
            // From here on unknownCallerTitle is never null. The unknownCaller line just below
            // lists it first, so that line always copies it and its other candidates are never
            // reached. The result equals the text the earlier unknown-caller lines got.
            unknownCallerTitle = pick(unknownCallerTitle, labelUnknownCaller, unknownCallLabel,
                    unknownCaller, unknownCallerLabel, "Unknown caller");
            unknownCaller = pick(unknownCallerTitle, labelUnknownCaller, unknownCallLabel,
                    unknownCaller, unknownCallerLabel, "Unknown caller");
            // Six question-form names tried in order before English.
            personalizedAdsHeader = pick(adjustAdsQuestion, editAdPersonalization,
                    titleModifyAdsQuestion, personalizeAdsQuestion, customizeAdPersonalization,
                    customizeAdsQuestion, "Adjust ad personalization?");
            // Six body names. A table that set the header but none of these shows a translated
            // header over English text.
            personalizedAdsBody = pick(adjustAdsText, customizeAdsText, adPersonalizationNote,
                    msgAdsPersonalizeInfo, personalizeAdsMessage, customizeAdPersonalizationText,
                    "By continuing you can adjust your preferences for personalized ads.");
            personalizationLabel = pick(adsPersonalizationLabel, adPersonalizationTitle,
                    titlePersonalizeAds, personalAdsTitle, adPersonalizationLabel,
                    "Ad personalization");
            // permissionSettingsMessage and permissionDeniedBody share this chain exactly.
            permissionSettingsMessage = pick(postCallPermissionsNotice, permissionsRequired,
                    permissionsNeededMessage, msgGrantAllPermissions,
                    enableAfterCallPermissionsMessage, permissionsRequiredPrompt,
                    "All permissions must be granted to enable aftercall features. Do you want to change the permission settings?");
            permissionDeniedBody = pick(postCallPermissionsNotice, permissionsRequired,
                    permissionsNeededMessage, msgGrantAllPermissions,
                    enableAfterCallPermissionsMessage, permissionsRequiredPrompt,
                    "All permissions must be granted to enable aftercall features. Do you want to change the permission settings?");
            // overlayTitle and overlayNotificationTitle share this chain.
            overlayTitle = pick(overlayPermissionLabel, overwritePermissions,
                    overlayPermissionTitle, titleOverlayPermission, overlayPermission,
                    "Overlay permission");
            // Reads overlayPermissionMessage raw and in last place. The next line puts it third,
            // so a table that set both it and msgOverlayPermission shows msgOverlayPermission here
            // and overlayPermissionMessage there.
            overlayText = pick(postCallOverlayNotice, overwritePermissionNotice,
                    msgOverlayPermission, overlayPermissionText, overlayPermissionMessage,
                    "To use the free aftercall feature, we need the overlay permission. After enabling it, press back.");
            overlayPermissionMessage = pick(postCallOverlayNotice, overwritePermissionNotice,
                    overlayPermissionMessage, msgOverlayPermission, overlayPermissionText,
                    "To use the free aftercall feature, we need the overlay permission. After enabling it, press back.");
            overlayPermissionAction = pick(activateLabel, activate, labelActivate, enableButton,
                    enable, "Activate");
            overlayNotificationTitle = pick(overlayPermissionLabel, overwritePermissions,
                    overlayPermissionTitle, titleOverlayPermission, overlayPermission,
                    "Overlay permission");
            // Five names for the checkbox, first non-null wins.
            overlayCheckboxText = pick(dontAskAgainLabel, dontAskAgain, neverAskAgain,
                    labelDontAskAgain, neverAskAgainLabel, "Don't ask again");
            // Six candidates before the English rule text.
            otherHasNoAnswer = pick(postCallNeedsFeatureNotice, functionsNeededNotice,
                    afterCallOptionsNote, afterCallRequiresFeatureMessage,
                    msgAftercallRequiresOther, afterCallRequiresOther,
                    "Aftercall can only be active with at least one other aftercall feature enabled.");
            otherHasCompletedCalls = pick(missingPermissionTitle, permissionMissing,
                    missingPermission, titlePermissionMissing, "Missing permission");
            // otherCategory and categoryOther share this chain.
            otherCategory = pick(otherLabel, labelOther, other, "Other");
            // Resolved after smsOption3 read it raw; here onMyWay comes before onTheWay.
            onMyWay = pick(onMyWayReply, onTheWayLabel, msgOnMyWay, onMyWay, onTheWay,
                    "I'm on my way");
            // Three candidates each for the unblocked and blocked messages, kept as separate
            // chains.
            numberUnblockedMessage = pick(numberUnblockedLabel, numberUnblocked,
                    msgNumberUnblocked, "Number unblocked");
            numberHint = pick(enterNumberLabel, enterNumber, labelEnterNumber, enterNumberHint,
                    "Enter number");
            numberBlockedMessage = pick(numberBlockedLabel, numberBlocked, msgNumberBlocked,
                    "Number blocked");
            // Six names; showRemindersInNotifications comes before showReminders.
            notificationTitle = pick(showReminderNotifLabel, showRemindersLabel,
                    labelShowReminderNotif, showReminderNotificationLabel,
                    showRemindersInNotifications, showReminders, "Show reminders in notifications");
            // Lists itself fifth, so a direct noAnswerTitle from the table is used only when the
            // four names before it are null.
            noAnswerTitle = pick(noAnswerInfoLabel, labelUnanswered, noAnswerFeatureTitle,
                    noAnswerSection, noAnswerTitle, "No answer");
            // Seven description names before the English sentence.
            noAnswerSummary = pick(afterUnansweredInfoText, notAcceptedCallInfo, noAnswerInfoText,
                    noAnswerInfo, msgUnansweredDescription, noAnswerInfoDescription,
                    noAnswerDescription,
                    "Call information after an unanswered call with several options to handle contact information.");
            noAnswerOutboundTitle = pick(noResponse, labelNoResponse, noAnswerLabel, noAnswer,
                    "No answer");
            noAnswerInboundTitle = pick(labelMissedCallShort, missedCall, missedCallLabel,
                    missedCallTitle, "Missed call");
            // blockedNumbers sits third, ahead of two label names.
            myBlockedTitle = pick(myBlockedNumbersLabel, myBlockedNumbers, blockedNumbers,
                    labelMyBlockedNumbers, blockedNumbersLabel, "My blocked numbers");
            // Month counterparts of the week lines. xxx again passes through unchanged.
            monthSpanTitle = pick(callsThisMonthLabel, callsMonthCount, callsCountMonth,
                    callsMonthLabel, labelCallCountMonth, totalCallsMonthLabel, callCountMonth,
                    "Number of calls with xxx this month: ");
            monthSpanDescription = pick(talkMinutesMonthLabel, minutesMonthCount, minutesMonth,
                    minutesMonthLabel, labelMinutesMonth, callMinutesMonth,
                    "Minutes talked with xxx this month: ");
            missedHeader = pick(labelMissedCallShort, missedCall, missedCallLabel, missedCallTitle,
                    "Missed call");
            missedCallsTitle = pick(titleMissedCall, missedCallInfoTitle, cancelAlt,
                    missedCallTitle, missedCallLabel, "Missed call");
            missedCallsSummary = pick(missedCallInfoText, dataDeleted, missedCallDescription,
                    msgMissedCallDescription, missedCallInfoDescription, missedCallInfo,
                    "Call information after a missed call with several options to handle contact information.");
            // messageLabel lists itself third, behind two label names.
            messageLabel = pick(messagesLabel, labelMessages, messageLabel, messages, "Messages");
            // Only the table's own message or English; no alternatives are consulted.
            message = pick(message, "Do you want to continue?");
            // manualNumbersTitle has three candidates and no overlap with other lines.
            manualNumbersTitle = pick(addManuallyLabel, addManually, labelManualAdd,
                    "Add manually");
            locationTitle = pick(yourLocationLabel, yourLocation, labelYourLocation,
                    "Your location");
            // Six names, then "Loading..." when all are null.
            loadingText = pick(waitLabel, waiting, pleaseWait, waitPlease, pleaseWaitLabel,
                    labelPleaseWait, "Loading...");
            licensesHeader = pick(permissions, labelLicenses, licenses, licensesLabel, "Licenses");
            // Resolved after licensesHeader read it raw. Listing itself third lets a direct
            // licensesLabel beat licenses.
            licensesLabel = pick(permissions, labelLicenses, licensesLabel, licenses, "Licenses");
            // Five names for the keep button, in this order.
            keepEnabledButton = pick(keepItLabel, keepIt, keepLabel, labelKeep, keep, "Keep it");
            internationalNumbersTitle = pick(internationalNumbersLabel, internationalNumbers,
                    labelInternationalNumbers, "International numbers");
            // Six candidates before the English summary.
            internationalNumbersSummary = pick(differentPrefixCallersLabel, differentPrefixCalls,
                    differentPrefixCallers, foreignPrefixCallers, labelCallersDifferentPrefix,
                    foreignCallers, "Callers with a country prefix other than your number's");
            // incomingHeader has three names.
            incomingHeader = pick(incomingCallLabel, incomingCall, labelIncomingCall,
                    "Incoming call");
            identifyTitle = pick(identifyContactLabel, identifyContact, labelIdentifyContact,
                    "Identify contact");
            // Four names for the name hint.
            identifyHint = pick(enterNameLabel, enterName, labelEnterName, enterNameHint,
                    "Enter name");
            // identifyDescription and helpUsCardBody share this chain exactly.
            identifyDescription = pick(helpOthersText, helpIdentify, helpIdentifyText,
                    msgHelpIdentify, helpOthersIdentifyMessage, "Help others identify this number");
            howToBlockTitle = pick(howToBlockLabel, howToBlock, labelHowToBlock, "How to block");
            // hiddenNumbersTitle and hiddenNumberLabel use the same three names, so they always
            // match.
            hiddenNumbersTitle = pick(hiddenNumbersLabel, hiddenNumbers, labelHiddenNumbers,
                    "Hidden numbers");
            // Seven candidates for the hidden-numbers summary.
            hiddenNumbersSummary = pick(unknownCallersLabel, unknownNumberCalls,
                    unknownCallersHidden, unknownNumberCallersLabel, unknownNumberCallers,
                    labelCallersUnknown, hiddenCallers,
                    "Callers who show their numbers as unknown");
            hiddenNumberLabel = pick(hiddenNumbersLabel, hiddenNumbers, labelHiddenNumbers,
                    "Hidden numbers");
            helpUsCardTitle = pick(identifyContactLabel, identifyContact, labelIdentifyContact,
                    "Identify contact");
            helpUsCardBody = pick(helpOthersText, helpIdentify, helpIdentifyText, msgHelpIdentify,
                    helpOthersIdentifyMessage, "Help others identify this number");
            // Five names for the review title, in order.
            feedbackTitle = pick(writeReviewLabel, writeReview, labelWriteReview, writeReviewHint,
                    writeReason, "Write a review");
            feedbackSentText = pick(thanksForHelpText, thanksForHelp, msgThanksHelp,
                    thanksForHelpingMessage, "Thank you for your help!");
            // Three names for the reminder card title.
            featureReminderCardTitle = pick(setReminderLabel, setReminder, titleSetReminder,
                    "Set a reminder");
            // featureCallToAction has only two candidates.
            featureCallToAction = pick(tryItLabel, tryIt, "Try it!");
            // extraCategory and categoryExtra share this chain.
            extraCategory = pick(extraFeaturesLabel, showRemindersNotifications, extrasLabel,
                    labelAdditional, additionalLabel, extras, "Extras");
            // Five names for the positive exit text.
            exitConfirmationPositiveText = pick(exitLabel, exit, skip, labelExit, leaveButton,
                    "Exit");
            exitConfirmationNegativeText = pick(labelCancel, cancelDialog, cancelLabel, cancel,
                    cancelButton, "Cancel");
            // Evening and afternoon greetings have separate chains, so a table can translate one
            // and not the other.
            eveningGreeting = pick(greetingEvening, goodEvening, goodEveningGreeting,
                    "Good evening");
            // The %s in the English text stays as it is, because join does not format it.
            eulaHeader = pick(welcomeToFormat, welcomeFormat, welcomeTemplate, msgWelcomeFormat,
                    welcomeTo, "Welcome to %s");
            // The ### markers in the English text pass through unchanged.
            eulaContent = pick(acceptPrivacyEulaText, privacyAgreementText, privacyAcceptPrompt,
                    msgAcceptPolicies, acceptPolicyMessage, consentText,
                    "Please accept our ###Privacy Policy### and ###End User License Agreement###");
            // Four names for the end-time label.
            endTimeLabel = pick(callEndLabel, callEndedPrefix, labelCallEndedAt, callEndedLabel,
                    "Call ended:");
            // durationLabel leads its own chain.
            durationLabel = pick(durationLabel, labelDuration, duration, "Duration");
            // disableConfirmTitle, categoryCallerIdSettings and callerIdCategory all use this
            // chain.
            disableConfirmTitle = pick(callInfoSettingsTitle, titleCallInfoSettings,
                    callInfoSettings, "Call information settings");
            // The English fallback contains a line break (\n); a table's own text is used as set.
            disableConfirmBody = pick(confirmNoCallInfoText, areYouSure, msgSureNoCallInfo,
                    cannotSeeCallInfoMessage, noCallInfoConfirm,
                    "Are you sure?\n You will not be able to see any call information.");
            // Two candidates only.
            deleteSnackbarText = pick(customMessageDeletedText, customMessageDeleted,
                    "Your custom message was deleted.");
            // Lists deleteDataTitle itself fourth, so a direct table value is kept only when the
            // three names before it are null.
            deleteDataTitle = pick(removeDataAndContent, labelDeleteData, deleteDataPrompt,
                    deleteDataTitle, deleteDataLabel, "Delete your data and content");
            // Same order as prefDelete, with deleteDataLabel still raw, so the two match.
            deleteDataLabel = pick(removeDataAndContent, labelDeleteData, deleteDataPrompt,
                    deleteDataLabel, "Delete your data and content");
            // Four names before the English warning.
            deleteDataBody = pick(deleteDataConfirmText, removeDataConfirm, msgConfirmDelete,
                    deleteConfirmBody,
                    "Are you sure? If you continue, all data and content will be deleted and you will no longer see call information.");
            // Five names for the delete button.
            deleteButton = pick(deleteUpperLabel, labelDeleteUpper, deleteLabel, deleteUpper,
                    delete, "Delete");
            defaultTitle = pick(untitledLabel, noTitle, labelUntitled, noTitleLabel, "Untitled");
            defaultContactName = pick(unknownContactLabel, unknownContact, labelUnknownContact,
                    "Unknown contact");
            // Ten candidates, the longest chain in join. The first non-null one wins, so
            // ignoreLabel beats everything else.
            declineButtonText = pick(ignoreLabel, discard, dismiss, deleteAction, declineLabel,
                    decline, labelGiveUp, ignore, giveUp, reject, "Ignore");
            // Day counterparts of the week and month lines.
            daySpanTitle = pick(callsTodayLabel, callsTodayCount, callsCountToday,
                    labelCallCountToday, totalCallsTodayLabel, callCountToday,
                    "Number of calls with xxx today: ");
            daySpanDescription = pick(talkMinutesTodayLabel, minutesTodayCount, minutesToday,
                    minutesTodayLabel, labelMinutesToday, callMinutesToday,
                    "Minutes talked with xxx today: ");
            // Two candidates for the failure text.
            dataDeleteFailedBody = pick(deleteFailed, deleteFailedText,
                    "Deleting your data failed. Please try again later.");
            // dataDeletedButton and confirmButtonText share this chain exactly.
            dataDeletedButton = pick(okLabel, ok, labelOk, yes, okay, "OK");
            dataDeletedBody = pick(dataDeletedSuccess, deleteSuccessText, "Your data was deleted.");
            // Only the table's own darkModeTitle or English.
            darkModeTitle = pick(darkModeTitle, "Dark theme");
            // Two names for the theme switch summary.
            darkModeSummary = pick(themeSwitchText, colorModeDescription,
                    "Switch between dark and light theme for the call information screen.");
            // customSmsTitle and customize share this chain.
            customSmsTitle = pick(customMessageLabel, customMessage, labelCustomMessage,
                    "Custom message");
            customSmsHint = pick(writePersonalMessage, writePrivateMessage, msgWritePersonal,
                    "Write personal message");
            customize = pick(customMessageLabel, customMessage, labelCustomMessage,
                    "Custom message");
            createNewLabel = pick(createReminderLabel, createReminder, labelCreateReminder,
                    "Create new reminder");
            createNew = pick(createReminderLabel, createReminder, labelCreateReminder,
                    "Create new reminder");
            // Three names for the saved message.
            contactSavedMessage = pick(contactSavedLabel, contactSaved, msgContactSaved,
                    "Contact saved");
            contactNameMini = pick(privateNumberLabel, labelPrivateNumber, privateNumber,
                    "Private number");
            // Resolved only after privateName and contactNameMini read privateNumber raw. Moving
            // this line above them would make privateNumber non-null there, and a table without
            // the first two names would then show "Private number..." in those fields.
            privateNumber = pick(privateNumberDotsLabel, privateNumberEllipsis, privateNumberDots,
                    privateNumberPending, labelPrivateNumberDots, privateNumberReply,
                    privateNumber, "Private number...");
            confirmButtonText = pick(okLabel, ok, labelOk, yes, okay, "OK");
            // Six names, with callEnded last, for the completed-call section title.
            completedCallsTitle = pick(completedCallLabel, callEndedTitle, titleCallEnded,
                    callCompletedSection, callCompletedTitle, callEnded, "Completed call");
            // Seven candidates before the English summary.
            completedCallsSummary = pick(callCompletedInfoText, callEndedDescription,
                    callEndedInfo, msgCallEndedDescription, callEndedInfoDescription,
                    callCompletedDescription, completedCallInfo,
                    "Call information after a completed call with several options to handle contact information.");
            categoryOther = pick(otherLabel, labelOther, other, "Other");
            categoryExtra = pick(extraFeaturesLabel, showRemindersNotifications, extrasLabel,
                    labelAdditional, additionalLabel, extras, "Extras");
            categoryCallerIdSettings = pick(callInfoSettingsTitle, titleCallInfoSettings,
                    callInfoSettings, "Call information settings");
            // categoryAppearance and appearanceCategory share this chain.
            categoryAppearance = pick(appearanceLabel, appearance, "Appearance");
            // categoryAbout and aboutCategory share this chain exactly.
            categoryAbout = pick(informationLabel, callLaterReplyInfo, infoAbout, aboutLabel,
                    labelAbout, about, "About");
            // Repeats smsOption1's chain, so the two always show one text.
            cantTalkRightNow = pick(sorryCantTalkReply, cannotTalkNow, sorryCannotTalk,
                    busyMessage, sorryCannotTalkText, msgCantTalkNow, cannotTalkNowReply,
                    sorryCannotTalkNow, "Sorry, I can't talk right now");
            cancelText = pick(labelCancel, cancelDialog, cancelLabel, cancel, cancelButton,
                    "Cancel");
            // Lists cancelAction itself third, so a direct cancelAction from the table wins when
            // labelCancel and cancelDialog are null.
            cancelAction = pick(labelCancel, cancelDialog, cancelAction, cancelLabel, cancel,
                    cancelButton, "Cancel");
            // cancel is resolved only after five lines above have read it raw. With a table that
            // set only cancelButton to some text, cancelText, cancel, cancelLabel and cancelButton
            // all end with that text.
            cancel = pick(labelCancel, cancelDialog, cancel, cancelLabel, cancelButton, "Cancel");
            // Reads the already-resolved cancel, which is never null, so the literal here cannot
            // be reached; with nothing set, cancel's "Cancel" is taken.
            cancelLabel = pick(labelCancel, cancelLabel, cancelDialog, cancel, cancelButton,
                    "Cancel");
            // Reads cancelLabel after its line above resolved it, so this line, too, never reaches
            // its own literal.
            cancelButton = pick(labelCancel, cancelDialog, cancelButton, cancelLabel, cancel,
                    "Cancel");
            callYouLater = pick(callLaterReply, canCallLater, callLaterMessage, callLaterQuestion,
                    msgCallLaterQuestion, "Can I call you later?");
            // Resolved after startTimeLabel read it raw; here callStarted comes second rather than
            // fourth.
            callStarted = pick(callStartLabel, callStarted, callStartedLabel, labelCallStarted,
                    "Call started:");
            callLater = pick(callLaterReply, canCallLater, callLaterMessage, callLaterQuestion,
                    msgCallLaterQuestion, "Can I call you later?");
            callInfoCardTitle = pick(summaryLabel, summary, labelSummary, overview, "Summary");
            callerIdCategory = pick(callInfoSettingsTitle, titleCallInfoSettings, callInfoSettings,
                    "Call information settings");
            // Reads callDurationLabel raw, in third place, before the next line resolves it.
            callDuration = pick(callDuration, labelCallDuration, callDurationLabel,
                    "Call duration:");
            // callDurationLabel has only itself as a candidate. Its English has no colon, unlike
            // callDuration's.
            callDurationLabel = pick(callDurationLabel, "Call duration");
            calendarLabel = pick(calendarLabel, labelCalendar, showInfoForContacts, calendar,
                    "Calendar");
            // blockTitle and blockingTitle share this chain.
            blockTitle = pick(callBlockingLabel, callBlocking, titleBlockCalls, callBlockingTitle,
                    "Call blocking");
            // Lists blockPrefixTitle itself fourth, after three names.
            blockPrefixTitle = pick(blockPrefixLabel, blockPrefix, titleBlockPrefix,
                    blockPrefixTitle, "Block prefix");
            blockPrefixHint = pick(enterPrefixLabel, enterPrefix, labelEnterPrefix,
                    enterPrefixHint, "Enter prefix");
            blockPrefixDescription = pick(blockNumbersStartingText, blockNumbersStartingWith,
                    msgBlockPrefixStart, blockPrefixPrompt, "Block numbers starting with:");
            blockingTitle = pick(callBlockingLabel, callBlocking, titleBlockCalls,
                    callBlockingTitle, "Call blocking");
            // Four names for the blocked-numbers summary.
            blockingSummary = pick(manageBlockedNumbersLabel, manageBlocked, manageBlockedNumbers,
                    titleManageBlocked, "Manage blocked numbers");
            // Eight call-log names, first non-null wins.
            blockFromCallLogTitle = pick(callLogAltLabel, callLogTitle, callLogSection,
                    callHistoryLabel, labelCallHistory, callLogHeading, callHistory, callLog,
                    "Call log");
            // Six names for the ad-free card.
            bannerFreeCardTitle = pick(deleteAdsLabel, removeAlerts, removeAds, removeAdsLabel,
                    labelOptOutAds, endAds, "Remove ads");
            autoStartOppoText = pick(appOnStartHintNotice, startupAppsHint, startupAppsHintMessage,
                    msgEnableQuickStart,
                    "One last thing! Scroll down to this app and enable Startup apps in the settings so the app works perfectly.");
            // autoStartHint ends both this chain and autoStartDefaultText's. A table that set only
            // autoStartHint gets it in both fields.
            autoStartLetvText = pick(autoStartHintNotice, autoRunHint, autoLaunchHint,
                    autoLaunchHintMessage, msgEnableAutoLaunch, autoStartHint,
                    "One last thing! Scroll down to this app and enable Auto launch in the settings so the app works perfectly.");
            autoStartHuaweiText = pick(protectedAppsHintNotice, protectedAppsHint, whitelistHint,
                    protectedAppsHintMessage, msgAddProtectedApps,
                    "One last thing! Add this app to Protected apps in the settings so the app works perfectly.");
            autoStartDefaultText = pick(autostartHintNotice, autostartHint, autostartHintMessage,
                    msgEnableAutostart, autoStartHint,
                    "One last thing! Scroll down to this app and enable Autostart in the settings so the app works perfectly.");
            appearanceCategory = pick(appearanceLabel, appearance, "Appearance");
            // alternativeCallToAction and acceptText share this chain exactly.
            alternativeCallToAction = pick(accept, labelAccept, acceptButton, acceptLabel,
                    "Accept");
            // Seven names for the heading.
            alternativeBusinessTitle = pick(otherActivitiesLabel, alternativeBusiness,
                    alternateCompany, alternativeBusinessLabel, alternativeWorkNumber,
                    alternativeCompany, labelAlternativeBusiness, "Alternative businesses");
            afternoonGreeting = pick(greetingAfternoon, goodAfternoon, greetingDay,
                    goodAfternoonGreeting, "Good afternoon");
            sendEmailText = pick(sendEmailLabel, labelSendEmail, sendMailLabel, sendMail, sendEmail,
                    unansweredCallInfo, "Send email");
            // Four names for the block-number title.
            addNumberTitle = pick(blockNumberLabel, blockNumber, titleBlockNumber,
                    blockNumberTitle, "Block number");
            acceptText = pick(accept, labelAccept, acceptButton, acceptLabel, "Accept");
            // Same candidates as reoptinDesc1 above. Only the English fallback differs.
            acceptedMessage = pick(enableSettingsBenefitText, activateSettingsOn,
                    activateSettingsInfo, msgActivateSettingsInfo,
                    "Enable the settings so #APP_NAME can identify calls and help protect you from spam.");
            acceptedButtonText = pick(activateLabel, activate, labelActivate, enableButton, enable,
                    "Activate");
            aboutCategory = pick(informationLabel, callLaterReplyInfo, infoAbout, aboutLabel,
                    labelAbout, about, "About");
        }

        /**
         * Scans left to right and stops at the first non-null value, so earlier candidates take
         * priority and later ones are never looked at. Only null is skipped. It returns null only
         * when every argument is null, which no call in join reaches because each one ends with a
         * string literal.
         */
        private static String pick(String... texts) {
            for (String text : texts) {
                if (text != null) {
                    return text;
                }
            }
            return null;
        }
    }
}
