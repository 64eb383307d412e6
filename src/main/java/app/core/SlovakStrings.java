/*
 * Supplies the Slovak texts for the shared strings base. Its protected constructor does all the
 * work, assigning each listed inherited field a fixed literal grouped by screen (notices, actions,
 * call screens, blocklist, settings, account). Some texts carry markers such as ###, #APP_NAME,
 * xxx, ##1 or %s, which stay in the stored string exactly as written. Several fields hold
 * identical text but stay separate fields, so editing one never changes the others.
 */
package app.core;

public class SlovakStrings extends LocalizedStrings.StringsBase {

    /**
     * Protected, so this set is created through the base class or from within the package rather
     * than by arbitrary callers; the constructor does nothing except assign fields.
     */
    protected SlovakStrings() {


        // notices
        this.prefsUpdateNotice = "Použili sme vaše preferencie aplikácie, aby sme vám poskytli lepší výkon";
        this.dualAppCallInfoNotice = "V dvoch aplikáciách máte spustené Informácie o hovore. Prioritu má druhá aplikácia";
        this.settingsUpdatedNotice = "Aktualizovali sme nastavenia, aby sme vám poskytli lepší výkon";
        this.eulaRequiredNotice = "Toto nastavenie vyžaduje akceptovanie zmluvy EULA";
        // Notices are complete sentences without trailing punctuation; keep that style if other
        // notice texts are edited.
        this.missingPermission = "Chýbajúce povolenie";

        // actions
        this.skip = "Odísť";
        // cancel, cancelDialog and cancelButton all hold the same word but are separate fields, so
        // each one must be changed on its own.
        this.cancel = "Zrušiť";

        // ui elements
        this.consentText = "Vyjadrite súhlas s ###pravidlami ochrany osobných údajov### a ###licenčnou zmluvou s koncovým používateľom###";
        this.thisCall = "Tento hovor";
        // Unlike callEndedPrefix, this label ends in a colon with no trailing space, so a value
        // joined straight onto it would follow with no gap.
        this.callStarted = "Hovor začal:";
        this.callDuration = "Trvanie hovoru:";

        this.busyMessage = "Ľutujem, teraz nemôžem hovoriť";
        this.callLaterMessage = "Môžem zavolať neskôr?";
        this.onTheWay = "Som na ceste";
        this.writePrivateMessage = "Napíš súkromnú správu";
        // Ends with the single ellipsis character, not three dots; onTheWayEllipsis uses the same
        // character, while privateNumberPending and searching use three separate dots.
        this.remindMe = "Pripomeň mi…";
        this.messageSent = "Správa odoslaná";
        this.searchNumber = "Vyhľadať číslo";
        this.recent = "Nedávne";
        this.createReminder = "Vytvoriť nové pripomenutie";
        this.save = "Uložiť";

        this.quoteLabel = "Citát dňa";
        this.durationLabel = "Trvanie";
        this.privateNumberLabel = "Súkromné číslo";
        // The trailing space means a value joined straight on reads correctly, for example "Hovor
        // ukončený: " followed by 12:30 gives "Hovor ukončený: 12:30".
        this.callEndedPrefix = "Hovor ukončený: ";
        this.incomingCall = "Prichádzajúci hovor";
        this.yourLocation = "Vaša lokalita";
        this.adPersonalization = "Prispôsobenie reklamy";
        this.callSettingsTitle = "Nastavenia – hovor";
        this.accept = "Prijímam";
        // Uses the lowercase app_name marker, whereas later texts use #APP_NAME; the two spellings
        // differ and must stay as they are.
        this.appUpdatedMessage = "Aplikácia app_name bola aktualizovaná. Prijmite aktualizované pravidlá ochrany súkromia a zmluvu EULA.";
        this.realtimeCallInfo = "Informácie o hovore v reálnom čase";
        this.afterCallOptionsNote = "Možnosti po hovore sa dajú aktivovať len vtedy, ak je aktivovaná najmenej jedna ďalšia funkcia možností po hovore.";

        this.permissionsNeededMessage = "Ak chcete zapnúť funkcie možností po hovore, treba udeliť všetky povolenia. Chcete zmeniť nastavenia povolení?";

        this.overlayPermissionMessage = "Ak chcete používať bezplatnú funkciu možností po hovore, potrebujeme povolenie na prekrytie. Po udelení povolenia jednoducho stlačte šípku späť";
        this.freeAfterCallOptions = "Bezplatné možnosti po hovore";

        // The three hint texts differ only in the quoted setting name; inner quotes are escaped
        // with backslashes so they stay inside the Java literal.
        this.autoStartHint = "Ešte niečo! Prejdite v aplikácii nadol a v nastaveniach zapnite \"Automatický štart\", aby aplikácia bežala bezchybne.";
        this.startupAppsHint = "Ešte niečo! Prejdite v aplikácii nadol a v nastaveniach zapnite \"Startup apps\", aby aplikácia bežala bezchybne.";
        this.autoLaunchHint = "Ešte niečo! Prejdite v aplikácii nadol a v nastaveniach zapnite \"Automatické spustenie\", aby aplikácia bežala bezchybne.";
        // Uses the Slovak low and high quotation marks, which need no escaping in a Java literal.
        this.whitelistHint = "Jedna posledná vec! Ak chcete, aby aplikácia fungovala bezchybne, pridajte si ju v nastaveniach medzi „chránené aplikácie“.";

        // #APP_NAME is stored literally here and in the following texts, either inside a sentence
        // or at its start.
        this.useAppFully = "Využite aplikáciu #APP_NAME naplno";
        this.finishSetupHint = "Keď dokončíte nastavenie, aplikácia #APP_NAME bude môcť identifikovať hovory a chrániť vás pred nežiadanými hovormi.";
        this.unfinishedSetupHint = "Ak nastavenie nedokončíte, aplikácia #APP_NAME vám nepomôže identifikovať nežiadaných volajúcich.";
        this.finishSetup = "Dokončiť nastavenie";
        this.setupIncompleteWarning = "#APP_NAME nedokáže identifikovať nežiadaných volajúcich a chrániť vás pred nimi, ak nedokončíte nastavenie aplikácie.";
        this.activate = "Aktivovať";
        this.notActivatedWarning = "#APP_NAME nedokáže identifikovať nežiadaných volajúcich a chrániť vás pred nimi, ak neaktivujete nastavenia.";

        this.activateSettingsInfo = "Keď aktivujete nastavenia, #APP_NAME bude môcť identifikovať hovory a chrániť vás pred nežiadanými hovormi.";
        this.notActivatedInfo = "Ak neaktivujete nastavenia, #APP_NAME vám nepomôže identifikovať nežiadaných volajúcich.";

        this.callListPermissionInfo = "Udelením tohto povolenia získa aplikácia prístup k Zoznamu hovorov a bude môcť identifikovať čísla.";
        this.callList = "Zoznamu hovorov";
        this.continueLabel = "Pokračovať";

        this.goodMorning = "Dobré ráno";
        this.goodAfternoon = "Dobré poobedie";
        this.goodEvening = "Dobrý večer";
        this.addCallerToContacts = "Pridať volajúceho medzi kontakty";
        // XX:XXx and YY:YY are kept exactly as written; the sun-times text carries these marker
        // letters rather than real times.
        this.sunTimesText = "Dnes slnko vychádza o XX:XXx a zapadá o YY:YY";
        this.summary = "Zhrnutie";
        this.lastCall = "Posledný hovor";
        this.editContact = "Upraviť kontakt";
        this.alternativeCompany = "Alternatívna firma";
        this.removeDataAndContent = "Odstrániť vaše údaje a obsah";
        this.changeAdsQuestion = "Zmeniť prispôsobenie reklám?";
        this.adPreferencesNote = "Keď budete pokračovať, môžete si prispôsobiť predvoľby pre svoje prispôsobené reklamy.";
        this.removeDataConfirm = "Naozaj? Ak budete pokračovať, všetky údaje a obsah budú odstránené. Už vám viac nedokážeme poskytovať naše služby. Aby ste mohli ďalej používať aplikáciu, budete musieť poskytnúť súhlas.";
        this.deleteUpper = "VYMAZAŤ";
        this.continueUpper = "POKRAČOVAŤ";
        this.acceptLowercase = "prijmite";
        this.licenses = "Licencie";

        // The seven call-statistic labels share one pattern: xxx marks the place in the sentence
        // and a colon plus trailing space ends it, so a count joined straight on is separated by
        // one space.
        this.callsCountToday = "Počet hovorov s xxx dnes: ";
        this.callsCountWeek = "Počet hovorov s xxx tento týždeň: ";
        this.callsCountMonth = "Počet hovorov s xxx tento mesiac: ";
        this.minutesToday = "Volaných minút s xxx dnes: ";
        this.minutesWeek = "Volaných minút s xxx tento týždeň: ";
        this.minutesMonth = "Volaných minút s xxx tento mesiac: ";
        this.minutesTotal = "Volaných minút s xxx spolu: ";

        // unknownCaller and unknownCallerLabel hold the same text but are distinct fields.
        this.unknownCaller = "Nežiadaný volajúci";
        this.unknownCallerLabel = "Nežiadaný volajúci";
        this.searchResult = "Výsledok vyhľadávania";
        this.unknownContact = "Neznámy kontakt";
        this.setReminder = "Nastaviť pripomienku";
        this.removeAds = "Zbavte sa reklám";
        this.searchGoogle = "Vyhľadať na Googli";
        this.notifyFriends = "Upozornite priateľov";
        this.callNotAccepted = "Hovor nebol prijatý";
        this.alternatives = "Alternatívy";
        this.details = "Podrobnosti";
        this.identifyContact = "Identifikovat kontakt";
        this.enterName = "Zadať meno";
        this.cancelDialog = "Zrušiť";
        // Ends with ### right after the text and a space, so the marker stays at the end of the
        // stored string.
        this.callBackPrefix = "Zavolajte späť ###";
        this.avoidSpamCalls = "Vyhnúť sa nežiadaným hovorom";
        // ### marks a spot mid-sentence, then two line breaks start a new paragraph; the text ends
        // with a colon and a space, so anything appended follows on the same line.
        this.spamShareMessage = "Ahoj, len ťa chcem informovať, že z tohto čísla dostávam nevyžiadané hovory: ### \n\nAk chcete dostávať upozornenia na spam, stiahnite si túto aplikáciu s identifikáciou volajúceho: ";
        // Like the spam text, two line breaks separate the paragraphs and the text ends with a
        // colon and a space.
        this.shareContactMessage = "Ahoj, chcem sa s tebou podeliť o tento kontakt. Ak si ho chceš uložiť, klikni na odkaz.\n\nAk chceš identifikovať neznáme čísla, stiahni si CIA: ";
        this.back = "Späť";
        this.numberBlocked = "Číslo je zablokované";
        this.numberUnblocked = "Číslo je odblokované";
        this.selectTime = "Vybrať čas";
        // The durations are written into the text itself, so changing the wording does not change
        // any timing value.
        this.fiveMinutes = "5 minút";
        this.thirtyMinutes = "30 minút";
        this.oneHour = "1 hodina";
        this.customTime = "Vlastný čas";

        this.cannotTalkCallLater = "Momentálne nemôžem hovoriť, zavolám neskôr";
        this.cannotTalkSendText = "Teraz nemôžem hovoriť, pošli mi správu";
        this.onTheWayEllipsis = "Som na ceste…";
        this.customMessage = "Vlastná správa";
        this.sms = "SMS";
        this.deleteAction = "Zmazať";
        this.readMore = "Čítať ďalej";
        this.confirmBlockContact = "Skutočne chcete blokovať tento kontakt?";
        this.privateNumberPending = "Súkromné číslo...";
        this.searching = "Vyhľadáva sa...";
        this.noAnswer = "Bez odpovede";

        this.saveAction = "Uložiť";
        // Uses ##1 with two hashes, unlike the ### markers elsewhere; keep it exactly as written.
        this.missedCallAbout = "Zmeškaný hovor o: ##1";
        this.contactSaved = "Kontakt uložený";
        this.send = "Odoslať";
        this.writeReviewOptional = "Napísať recenziu (nepovinné)";
        this.writeReview = "Napísať recenziu";
        this.rateCompany = "Ohodnotiť túto spoločnosť";





        this.missedCall = "Zmeškaný hovor";
        this.completedCall = "Dokončený hovor";
        this.noAnswerLabel = "Bez odpovede";
        this.callerIdDescription = "Identifikácia volajúcich - dokonca aj tých, ktorých nemáte v zozname kontaktov.";
        this.version = "Verzia";
        // Holds one %s, so a String.format call with one argument fills it; a literal percent sign
        // added here would have to be written as %% for that call to work.
        this.welcomeFormat = "Vitajte v službe %s";
        this.goToApp = "Prejsť do aplikácie";
        this.block = "Blokovať";
        this.helpIdentify = "Pomôžte ostatným identifikovať toto číslo";
        this.thanksForHelp = "Ďakujeme za pomoc!";
        this.saveUpper = "ULOŽIŤ";
        this.ok = "OK";
        this.overlayPermission = "Povolenie na prekrytie";
        this.neverAskAgain = "Nikdy sa ma znova nepýtať";
        this.callBlocking = "Blokovanie hovorov";


        // blocklist
        this.manageBlockedNumbers = "Spravovať blokované čísla";
        this.callLog = "Denník hovorov";
        this.whatToBlock = "Čo blokovať";
        this.howToBlock = "Ako blokovať";
        this.myBlockedNumbers = "Moje blokované čísla";
        this.hiddenNumbers = "Skryté čísla";
        this.internationalNumbers = "Medzinárodné čísla";
        this.addManually = "Pridať manuálne";
        this.unknownCallersHidden = "Volajúci, ktorých čísla sa zobrazujú ako neznáme";
        this.foreignPrefixCallers = "Volajúci s predvoľbou krajiny odlišnou od vášho vlastného čísla";
        this.myList = "Môj zoznam";
        this.myContacts = "Moje kontakty";
        this.blockPrefix = "Blokovať predvoľbu";
        this.blockNumbersStartingWith = "Blokovať čísla, ktoré začínajú na:";
        this.enterPrefix = "Zadajte predvoľbu";
        this.filterCountryOrNumber = "Filtrovať krajinu alebo číslo";
        this.blockNumber = "Blokovať číslo";
        this.enterNumber = "Zadajte číslo";
        this.waitPlease = "Čakajte, prosím…";
        this.prefix = "Predvoľba";
        this.manual = "Manuálne";
        this.contact = "Kontakt";

        this.callInfoDescription = "Informácie o hovoroch po telefonáte z čísla, ktoré nie je vo vašom zozname kontaktov, s viacerými možnosťami spracovania kontaktných informácií";

        this.adPersonalizationLabel = "Prispôsobenie reklamy";
        // The two line breaks split the text into a description paragraph and a warning paragraph.
        this.featureDescription = "Táto vynikajúca funkcia vám ukáže informácie o volajúcom, ktorý nie je vo vašom zozname kontaktov. Budete tiež mať veľa možností, ako ľahko spracovať kontaktné informácie. \n\nZrušenie tejto skvelej funkcie vám zabráni vidieť tieto užitočné informácie.";
        this.continueAction = "Pokračovať";
        this.keepIt = "Nechajte si to";
        // The line break after the question puts the second sentence on its own line.
        this.areYouSure = "Ste si istý? \nNebudete vidieť žiadne informácie o hovoroch.";

        this.callerInfoFeature = "Táto vynikajúca funkcia vám poskytuje informácie o komkoľvek, kto volá, a pomáha vám vyhnúť sa spamujúcim hovorom";

        // settings
        this.settings = "Nastavenia";

        // call info types
        this.alwaysShowCallInfo = "Vždy zobrazovať informácie o hovore";
        this.callInfoSettings = "Nastavenia informácií o hovoroch";
        this.missedCallLabel = "Zmeškaný hovor";
        this.missedCallInfo = "Informácie o hovoroch po zmeškanom hovore s viacerými možnosťami spracovania kontaktných informácií.";
        this.completedCallLabel = "Dokončený hovor";
        // Ends with two periods as written.
        this.completedCallInfo = "Informácie o hovoroch po dokončení hovoru s viacerými možnosťami spracovania kontaktných informácií..";
        this.noAnswerInfoLabel = "Žiadna odpoveď";
        this.notAcceptedCallInfo = "Informácie o hovoroch po neprijatí hovoru s viacerými možnosťami spracovania kontaktných informácií.";
        this.unknownCallerTitle = "Neznámy volajúci";
        this.perks = "Prídavky";
        this.showCallInfoForContacts = "Zobraziť informácie o hovoroch pre kontakty";
        this.showReminders = "Zobraziť pripomenutia v upozorneniach";

        // account
        this.other = "Iné";
        this.removeDataLabel = "Odstráňte svoje údaje a obsah";
        this.editAdPersonalization = "Upraviť prispôsobenie reklamy?";
        this.adPersonalizationNote = "Pokračovaním si môžete prispôsobiť svoje preferencie personalizovaných reklám.";
        this.cancelButton = "Zrušiť";
        this.continueButton = "Pokračovať";
        this.infoAbout = "Informácie o";
        this.readTermsPrivacy = "Prečítajte si podmienky používania a ochrany osobných údajov";
        this.licensesLabel = "Licencie";
        this.reportProblem = "Nahlásiť problém";
        this.reportProblemByEmail = "Nahlásiť problém cez e-mail";
        this.emailAttachmentNote = "Pokračovaním sa dostanete k svojej pošte, v ktorej bude priložený dátový súbor.";
        // The crash-report description and the consent sentence after it are separate fields.
        this.crashReportDescription = "Súbor obsahuje údaje o zlyhaní týkajúce sa problému vo vašej aplikácii. Zhromaždené údaje sa používajú iba na informovanie o zlyhaniach vašej aplikácie, aby naši vývojári mohli analyzovať príčiny chyby a opraviť všetky problémy v budúcich aktualizáciách. Súbor žiadnym spôsobom neidentifikuje používateľov ani nezhromažďuje žiadne osobné údaje a použije sa iba na vyriešenie nahláseného problému.";
        this.crashReportConsent = "Pokračovaním potvrdzujete, že súhlasíte s tým, aby táto služba mala neobmedzené práva na zhromažďovanie údajov hlásenia o zlyhaní na vyššie uvedené účely.";


        this.untitled = "Bez názvu";
        this.today = "Dnes";
        this.tomorrow = "Zajtra";
        this.message = "Správa";
        this.sendMail = "Poslať poštu";
        this.calendar = "Kalendár";
        this.page = "Stránka";

        // english update texts
        this.englishUpdateTerms = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
        this.englishUpdateFeatures = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";

        this.appUpdatedTitle = "App Updated";
        this.acceptYes = "Yes - Accept";
        this.readMoreEnglish = "Read More";
    }
}
