/*
 * Romanian text for the caller-ID app's call screens, permission prompts, setup nags, reminders,
 * blocking screens and settings. The constructor supplies it by assigning the string fields
 * inherited from StringsBase, and every value is set once there, so an instance is complete as
 * soon as it is constructed. Several values carry tokens that are part of the text and must
 * survive editing unchanged: ### markers, #APP_NAME, app_name, xxx, XX:XX and YY:YY, ##1 and %s.
 * Some values end in a space or contain \n line breaks, and those characters belong to the value
 * too.
 */
package app.core;

import app.core.LocalizedStrings.StringsBase;

/**
 * Declares no fields of its own. Each name assigned below comes from StringsBase, so a misspelled
 * name fails to compile instead of adding a new field.
 */
public class RomanianStrings extends StringsBase {
    /**
     * Protected, so only code in app.core or a subclass can create an instance. No field name is
     * assigned twice, so the order of the assignments has no effect.
     */
    protected RomanianStrings() {
        // Preference, priority and EULA messages shown when settings change or need consent.
        msgUsedPreferences = "Am folosit preferințele aplicației pentru a-ți oferi o performanță mai bună";
        msgTwoAppsPriority = "Ai două aplicații care rulează informațiile despre apel. Cealaltă aplicație are prioritate";
        msgSettingsUpdated = "Setările au fost actualizate pentru a-ți oferi o performanță mai bună";
        msgEulaRequired = "Această setare necesită acceptarea EULA";
        titlePermissionMissing = "Permisiune lipsă";
        labelExit = "Ieşire";
        labelCancel = "Anulează";
        // Two pairs of ### markers enclose the privacy-policy and licence-agreement phrases. That
        // makes four markers in all, each of exactly three # characters, so a translation must
        // keep both enclosed phrases intact.
        msgAcceptPolicies = "Acceptă ###Politica noastră de confidențialitate### și ###Acordul de licență pentru utilizatorul final###";
        // Ends at the colon with no trailing space, unlike labelCallEndedAt below.
        labelCallStarted = "Apel început la:";
        labelCallDuration = "Durata apelului:";
        // Three ready-made quick replies, followed by a prompt for a custom message.
        msgCantTalkNow = "Îmi pare rău, nu pot vorbi acum.";
        msgCallLaterQuestion = "Te pot suna mai târziu?";
        msgOnMyWay = "Sunt pe drum";
        msgWritePersonal = "Scrie un mesaj personal";
        // The trailing dots are three plain periods, not a single ellipsis character.
        labelRemindMe = "Reamintește-mi de...";
        msgSent = "Mesaj trimis";
        labelSearchNumber = "Caută numărul";
        labelRecent = "Recent";
        labelCreateReminder = "Creează memento nou";
        labelSave = "Salvează";
        labelQuoteOfDay = "Citatul zilei";
        labelDuration = "Durată";
        labelPrivateNumber = "Număr privat";
        // Ends in a space after the colon, so any text appended directly stays separated from it.
        labelCallEndedAt = "Apel încheiat la: ";
        labelIncomingCall = "Apel primit";
        labelYourLocation = "Locația ta";
        labelPersonalizeAds = "Personalizare reclame";
        titleCallSettings = "Setări - Apel";
        labelThisCall = "Acest apel";
        labelAccept = "Accept";
        // Contains the literal token app_name, which is lower case with an underscore and differs
        // from the #APP_NAME token used further down.
        msgAppUpdated = "app_name a fost actualizat - acceptă politica de confidențialitate și EULA actualizate.";
        labelRealtimeCallInfo = "Informații despre apel în timp real";
        // Aftercall is kept as a feature name in this and the following values.
        msgAftercallRequiresOther = "Aftercall poate fi activ doar împreună cu cel puțin cu o altă funcție aftercall activată.";
        msgGrantAllPermissions = "Pentru a activa funcțiile aftercall, trebuie acordate toate permisiunile. Vrei să modifici setările pentru permisiuni?";
        msgOverlayPermission = "Pentru a putea folosi funcția aftercall, avem nevoie de permisiunea de suprapunere. După activarea permisiunii, apasă pentru a merge înapoi.";
        labelFreeAftercall = "Aftercall gratuit";
        // The four messages from here on are identical except for the name of the system setting
        // to switch on: automatic start, quick-start apps, automatic launch or protected apps.
        msgEnableAutostart = "Încă ceva! Derulează în jos până la această aplicație și activează Pornire automată din setări pentru ca aplicația să funcționeze perfect.";
        msgEnableQuickStart = "Încă ceva! Derulează în jos până la această aplicație și activează Aplicații cu pornire rapidă în setări pentru ca aplicația să funcționeze perfect.";
        msgEnableAutoLaunch = "Încă ceva! Derulează în jos până la această aplicație și activează Lansare automată din setări pentru ca aplicația să funcționeze perfect.";
        msgAddProtectedApps = "Încă ceva! Adaugă această aplicație la Aplicații protejate în setări pentru ca aceasta să funcționeze perfect.";
        // Each value from here through msgIfNotActivated contains #APP_NAME, with the # sign and
        // in upper case.
        titleGetMost = "Profită la maximum de #APP_NAME";
        msgFinishSetup = "Prin finalizarea configurării, #APP_NAME poate identifica apeluri și te ajută să protejezi telefonul de spam-uri.";
        msgSetupIncomplete = "Dacă nu finalizezi configurarea, #APP_NAME nu te poate ajuta să identifici apelanții nedoriți.";
        labelSetupComplete = "Configurare completă";
        msgNeedSetupFinish = "#APP_NAME nu poate identifica și nu te poate proteja de apelanții nedoriți dacă nu finalizezi configurarea aplicației.";
        labelActivate = "Activează";
        msgNeedSettingsActivated = "#APP_NAME nu poate identifica și nu te poate proteja de apelanții nedoriți dacă nu activezi setările.";
        msgActivateSettingsInfo = "Prin activarea setărilor, #APP_NAME poate identifica și te poate proteja de apelurile nedorite.";
        msgIfNotActivated = "Dacă nu activezi setările, #APP_NAME nu te poate ajuta să identifici apelanții nedoriți.";
        msgCallLogPermission = "Acordând această permisiune, aplicația va avea acces la Jurnalul de apeluri al telefonului tău pentru identificarea numerelor.";
        labelCallLog = "Jurnalul de apeluri";
        labelContinue = "Continuă";
        // Three greetings for morning, daytime and evening.
        greetingMorning = "Bună dimineața";
        greetingDay = "Bună ziua";
        greetingEvening = "Bună seara";
        labelAddCallerContact = "Adaugă apelantul la contacte";
        // XX:XX holds the sunrise time and YY:YY the sunset time in the sentence.
        msgSunriseSunset = "Azi, soarele răsare la XX:XX și apune la YY:YY";
        labelSummary = "Rezumat";
        labelLastCall = "Ultimul apel";
        labelEditContact = "Editare contact";
        labelAlternativeBusiness = "Afacere alternativă";
        labelDeleteData = "Șterge datele și conținutul";
        titleModifyAdPersonalization = "Modifică personalizarea anunțurilor?";
        msgContinueAdPersonalization = "Prin a continua, puteți modifica preferințele pentru anunțurile personalizate.";
        // Uses the formal plural form of address, as do several of the nearby labels, while most
        // earlier messages use the informal singular.
        msgConfirmDelete = "Sunțeti sigur? Dacă veți continua, toate datele si conținutul aplicației vor fi șterse. Nu vom mai putea să vă oferim serviciile noastre, pentru a continua să folosiți aplicația trebuie să vă oferiți consimțământul.";
        // Upper-case button variants kept separate from the mixed-case labels of the same words.
        labelDeleteUpper = "ȘTERGE";
        labelContinueUpper = "CONTINUĂ";
        labelAcceptLower = "acceptați";
        labelLicenses = "Licențe";
        // The seven call-count and minute labels each contain xxx in the middle and end with ": ",
        // so a number can follow the text directly.
        labelCallCountToday = "Numărul de apeluri cu xxx astăzi: ";
        labelCallCountWeek = "Numărul de apeluri cu xxx săptămâna aceasta: ";
        labelCallCountMonth = "Numărul de apeluri cu xxx luna aceasta: ";
        labelMinutesToday = "Minute apelate cu xxx astăzi: ";
        labelMinutesWeek = "Minute apelate cu xxx săptămâna aceasta: ";
        labelMinutesMonth = "Minute apelate cu xxx luna aceasta: ";
        labelMinutesTotal = "Minute apelate cu xxx în total: ";
        labelSpamCallerUpper = "Apelant SPAM";
        labelSpamCaller = "Apelant spam";
        labelSearchResult = "Rezultat de căutare";
        labelUnknownContact = "Contact necunoscut";
        titleSetReminder = "Setare memento";
        // The labels from here to labelCallBack use the formal imperative.
        labelOptOutAds = "Renunțați la reclame";
        labelSearchGoogle = "Căutare cu Google";
        labelWarnFriends = "Avertizați prietenii";
        labelMissedCall = "Apel nepreluat";
        labelAlternatives = "Alternative";
        labelDetails = "Detalii";
        labelIdentifyContact = "Identificare contact";
        labelEnterName = "Introducere nume";
        labelCancelAlt = "Anulare";
        // A single ### marker at the end holds the position where the number goes.
        labelCallBack = "Sunați înapoi ###";
        labelAvoidSpam = "Evitați apelurile spam";
        // ### marks where the number goes, \n\n inserts a blank line, and the text ends with ": "
        // so something can follow it.
        msgSpamWarning = "Bună ziua, doresc să vă anunț că primesc apeluri spam de la acest număr: ### \n\nDacă vrei să primești alerte spam, descarcă această aplicație cu ID apelant: ";
        // Ends with a trailing space that is part of the value.
        msgShareContact = "Bună ziua, doresc să partajez acest contact cu dvs. Faceți clic pe atașament pentru a salva contactul. Descărcați CIA pentru a identifica numere necunoscute. ";
        // Same text as labelCancelAlt and labelCancelThird, but a separate field, so each can be
        // changed on its own.
        labelCancelSecond = "Anulare";
        msgNumberBlocked = "Numărul este blocat";
        msgNumberUnblocked = "Numărul este deblocat";
        labelChooseHour = "Alegeți o oră";
        // The durations are written with digits rather than words.
        labelFiveMinutes = "5 minute";
        labelThirtyMinutes = "30 minute";
        labelOneHour = "1 oră";
        labelCustomTime = "Timp personalizat";
        msgCantTalkCallLater = "Nu pot vorbi acum, te sun mai târziu";
        msgCantTalkSendText = "Nu pot vorbi acum, trimite-mi mesaj text";
        labelAboutTo = "Pe punctul de a ...";
        labelCustomMessage = "Mesaj personalizat";
        labelSms = "SMS";
        labelGiveUp = "Renunță";
        labelReadMore = "Citește mai mult";
        msgConfirmBlockContact = "Ești sigur că vrei să blochezi acest contact?";
        labelPrivateNumberDots = "Număr privat...";
        labelSearching = "Se caută...";
        labelNoResponse = "Niciun răspuns";
        labelSaveAlt = "Salvare";
        // ##1 uses two # signs and a digit, a different token from the three-character ### marker.
        labelMissedCallAt = "Apel ratat la: ##1";
        msgContactSaved = "Contact salvat";
        labelSend = "Trimitere";
        labelWriteReviewOptional = "Scrieţi o recenzie (opţional)";
        labelWriteReview = "Scrieţi o recenzie";
        labelRateCompany = "Evaluaţi această companie";
        labelMissedCallShort = "Apel ratat";
        labelCallEnded = "Apel încheiat";
        labelNoAnswerAlt = "Niciun răspuns";
        msgIdentifyCallers = "Identificați apelanții - chiar și cei care nu sunt în lista dvs. de contacte.";
        labelVersion = "Versiune";
        // Holds one %s specifier, so formatting it with String.format takes exactly one argument.
        msgWelcomeFormat = "Bun venit la %s";
        labelJumpToApp = "Salt la aplicație";
        labelBlock = "Blocare";
        msgHelpIdentify = "Ajutaţi-i pe ceilalţi să identifice acest număr";
        msgThanksHelp = "Vă mulţumim pentru ajutor!";
        labelSaveUpper = "SALVARE";
        labelOk = "Ok";
        // Titles and labels for the overlay-permission prompt and the call-blocking screens.
        titleOverlayPermission = "Permisiune suprapunere";
        labelDontAskAgain = "Nu mai întreba";
        titleBlockCalls = "Blocare apeluri";
        titleManageBlocked = "Gestionare numere blocate";
        labelCallHistory = "Istoric apeluri";
        labelWhatBlocked = "Ce se blochează";
        labelHowToBlock = "Cum se blochează";
        labelMyBlockedNumbers = "Numerele mele blocate";
        labelHiddenNumbers = "Numere ascunse";
        labelInternationalNumbers = "Numere internaționale";
        labelManualAdd = "Adăugare manuală";
        // Descriptions of the hidden-number and international-number blocking options listed
        // above.
        labelCallersUnknown = "Apelanți care își afișează numerele ca necunoscute";
        labelCallersDifferentPrefix = "Apelanți cu un prefix de țară diferit de propriul număr";
        labelMyList = "Lista mea";
        labelMyContacts = "Contactele mele";
        titleBlockPrefix = "Blocare prefix";
        // Ends with a colon and no space, ready to be followed by the prefix.
        msgBlockPrefixStart = "Blochează numerele care încep cu:";
        labelEnterPrefix = "Introdu prefixul";
        labelFilterByCountry = "Filtrare în funcție de țară sau număr";
        titleBlockNumber = "Blochează număr";
        labelEnterNumber = "Introdu numărul";
        labelPleaseWait = "Așteptați...";
        labelPrefix = "Prefix";
        labelManual = "Manual";
        labelContact = "Contact";
        // Descriptions of the call-information feature shown in settings and in the opt-out
        // prompt.
        msgCallInfoDescription = "Informații despre apel după un apel de la un număr care nu se află în lista ta de contacte, cu mai multe opțiuni de gestionare a informațiilor de contact";
        titlePersonalizeAds = "Personalizare reclame";
        // Two \n characters split the text into two paragraphs.
        msgCallInfoLongDescription = "Această funcție excelentă îți va arăta informații despre un apelant care nu se află în lista ta de contacte. De asemenea, vei avea multe opțiuni pentru a gestiona cu ușurință informațiile de contact.\n\nIgnorarea acestei funcții excelente te va împiedica să vezi aceste informații utile.";
        labelContinueAlt = "Continuă";
        labelKeep = "Păstrează";
        // \n puts the second sentence on its own line.
        msgSureNoCallInfo = "Ești sigur? \nNu vei putea să vezi informații legate de apel.";
        msgCallerInfoFeature = "Această funcție excelentă îți dă informații despre oricine sună și te ajută să eviți apelanții nedoriți";
        titleSettings = "Setări";
        // Labels and descriptions for the call-information settings, one per call outcome.
        labelAlwaysShowCallInfo = "Afișează întotdeauna informațiile despre apel";
        titleCallInfoSettings = "Setări informații apel";
        titleMissedCall = "Apel ratat";
        msgMissedCallDescription = "Informații despre apel după un apel ratat, cu mai multe opțiuni de gestionare a informațiilor de contact.";
        titleCallEnded = "Apel încheiat";
        msgCallEndedDescription = "Informații despre apel după încheierea unui apel, cu mai multe opțiuni de gestionare a informațiilor de contact.";
        labelUnanswered = "Nepreluat";
        msgUnansweredDescription = "Informații despre apel după un apel nepreluat, cu mai multe opțiuni de gestionare a informațiilor de contact.";
        labelUnknownCaller = "Apelant necunoscut";
        labelAdditional = "Suplimentare";
        labelShowForContacts = "Afișează informațiile despre apel pentru contacte";
        labelShowReminderNotif = "Afișează mementouri în notificări";
        labelOther = "Alta";
        labelDeleteDataAlt = "Șterge-ți datele și conținutul";
        titleModifyAdsQuestion = "Modifici personalizarea reclamelor?";
        msgAdsPersonalizeInfo = "Dacă vei continua, îți vei putea modifica preferințele pentru reclame personalizate.";
        labelCancelThird = "Anulare";
        labelContinueThird = "Continuare";
        labelAbout = "Despre";
        msgReadTermsPrivacy = "Citește condițiile de utilizare și politica de confidențialitate";
        labelLicensesAlt = "Licențe";
        // Text for the problem-report email and its crash-data consent notice.
        labelReportProblem = "Raportează o problemă";
        titleEmailProblem = "Problemă cu e-mailul";
        msgEmailDescription = "Dacă vei continua, vei fi condus la e-mailul tău, unde va fi atașat un fișier de date.";
        msgCrashFileDescription = "Fișierul conține date despre erorile fatale, legate de problema din aplicația ta. Datele colectate sunt folosite numai pentru a ne informa cu privire la erorile fatale din aplicația ta pentru ca dezvoltatorii noștri să analizeze motivele erorii și să remedieze orice probleme în actualizările viitoare. Fișierul nu identifică în niciun fel utilizatorii, nici nu colectează informații cu caracter personal și va fi folosit numai pentru a rezolva problema raportată.";
        msgCrashConsent = "Continuând, confirmi că ești de acord ca acest serviciu să aibă drepturi nelimitate de a colecta date de raportare a erorilor fatale în scopurile menționate mai sus.";
        // Labels for untitled items, dates and sharing actions.
        labelUntitled = "Fără titlu";
        labelToday = "Astăzi";
        labelTomorrow = "Mâine";
        labelMessages = "Mesaje";
        labelSendEmail = "Trimite e-mail";
        labelCalendar = "Calendar";
        labelWeb = "Web";
        // These last five values are English text, not Romanian.
        msgTermsUpdate = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
        msgUpdateFeatures = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
        titleAppUpdated = "App Updated";
        labelYesAccept = "Yes - Accept";
        labelReadMoreAlt = "Read More";
    }
}
