/*
 * Fills the string fields inherited from LocalizedStrings.StringsBase with Norwegian texts for
 * call information screens, consent prompts, call blocking, settings and the about page, all
 * inside the constructor. Fields left unassigned keep their StringsBase values. Marker tokens such
 * as ###, #APP_NAME, xxx, XX:XX and %s are stored verbatim, and nothing here substitutes them.
 */
package app.core;

/**
 * Extends the nested StringsBase type of LocalizedStrings and declares no fields of its own, so
 * every name assigned below must already exist there; a new text needs its field added in
 * StringsBase first.
 */
public class NorwegianStrings extends LocalizedStrings.StringsBase {

    /**
     * Protected, so only subclasses and other app.core classes can create it; the superclass
     * constructor runs before this body, so every assignment here overrides whatever StringsBase
     * set for that field.
     */
    protected NorwegianStrings() {
        prefsUpdateNotice = "Vi har brukt appinnstillingene dine for å gi deg bedre ytelse";
        dualAppCallInfoNotice = "Du har to apper som kjører anropsinformasjon. Den andre appen har prioritet";
        settingsUpdatedNotice = "Innstillingene er oppdatert for å gi deg bedre ytelse";
        eulaRequiredNotice = "Denne innstillingen krever godkjenning av EULA";
        missingPermission = "Mangler tillatelse";
        skip = "Forlate";
        cancel = "Avbryt";
        // Four ### markers bracket two phrases, the privacy statement and the end-user licence
        // agreement; the markers are stored as part of the text.
        consentText = "Vennligst godta vår ###personvernerklæring### og ###lisensavtale for sluttbrukere###";
        thisCall = "Dette anropet";
        // callStarted and callDuration end in a bare colon, while callEndedPrefix further down
        // ends in a colon and a space, so the spacing after the colon differs between these
        // labels.
        callStarted = "Anrop startet:";
        callDuration = "Anrops varighet:";
        busyMessage = "Beklager, jeg kan ikke snakke nå";
        callLaterMessage = "Kan jeg ringe deg senere?";
        onTheWay = "Jeg er på vei";
        writePrivateMessage = "Skriv personlig melding";
        remindMe = "Minn meg på...";
        messageSent = "Melding sendt";
        searchNumber = "Søk etter nummer";
        recent = "Nylig";
        createReminder = "Opprett ny påminnelse";
        save = "Lagre";
        quoteLabel = "Dagens sitat";
        durationLabel = "Varighet";
        privateNumberLabel = "Privat nummer";
        callEndedPrefix = "Anrop avsluttet: ";
        incomingCall = "Innkommende anrop";
        yourLocation = "Posisjonen din";
        adPersonalization = "Persontilpassede annonser";
        callSettingsTitle = "Innstillinger – Anrop";
        accept = "Jeg godtar";
        // This text uses the lowercase token app_name, whereas the setup texts below use
        // #APP_NAME; both are stored unchanged, so replacing one token form leaves the other in
        // place.
        appUpdatedMessage = "app_name ble oppdatert – godta oppdaterte retningslinjer for personvern og lisensavtalen for sluttbrukere.";
        realtimeCallInfo = "Anropsinfo i sanntid";
        afterCallOptionsNote = "Etteranrop i sanntid kan bare være aktiv med minst én annen anrops-ID-funksjon aktivert.";
        permissionsNeededMessage = "For å aktivere etteranrops-funksjoner må alle tillatelsene innvilges. Ønsker du å endre innstillingene?";
        overlayPermissionMessage = "For å bruke den gratis etteranrops-funksjonen ber vi om overleggstillatelse. Etter du har innvilget tillatelsen trykker du på tilbakeknappen.";
        freeAfterCallOptions = "Gratis etteranrop";
        // The \" escapes put literal double quotes around a settings label; these three hints
        // share one sentence and differ only in that label, and whitelistHint below uses a
        // different sentence.
        autoStartHint = "En siste ting! Bla ned til denne appen og aktiver \"Automatisk start\" under Innstillinger, slik at appen fungerer optimalt.";
        startupAppsHint = "En siste ting! Bla ned til denne appen og aktiver \"Oppstartsapper\" under Innstillinger, slik at appen fungerer optimalt.";
        autoLaunchHint = "En siste ting! Bla ned til denne appen og aktiver \"Automatisk oppstart\" under Innstillinger, slik at appen fungerer optimalt.";
        whitelistHint = "En siste ting! Legg denne appen til \"Beskyttede apper\" under Innstillinger, slik at den vil fungere optimalt.";
        // #APP_NAME appears once in each of the seven setup and activation texts from here to
        // notActivatedInfo, always with its hash prefix and in capitals.
        useAppFully = "Få mest mulig ut av #APP_NAME";
        finishSetupHint = "Ved å fullføre oppsettet kan #APP_NAME identifisere anrop og bidra til å beskytte deg mot telefonspam.";
        unfinishedSetupHint = "Hvis du ikke fullfører oppsettet, kan ikke #APP_NAME hjelpe deg å identifisere spam.";
        finishSetup = "Fullfør oppsett";
        setupIncompleteWarning = "#APP_NAME kan ikke identifisere og bidra til å beskytte deg mot telefonspam hvis du ikke fullfører oppsettet av appen.";
        activate = "Aktiver";
        notActivatedWarning = "#APP_NAME kan ikke identifisere og bidra til å beskytte deg mot telefonspam hvis du ikke aktiverer innstillingene.";
        activateSettingsInfo = "Ved å aktivere innstillingene kan #APP_NAME identifisere anrop og bidra til å beskytte deg mot telefonspam.";
        notActivatedInfo = "Hvis du ikke aktiverer innstillingene, kan ikke #APP_NAME hjelpe deg å identifisere spam.";
        callListPermissionInfo = "Hvis du gir denne tillatelsen, vil appen ha tilgang til Samtaleloggen på telefonen din, så den kan identifisere numre.";
        callList = "Samtaleloggen";
        continueLabel = "Fortsett";
        goodMorning = "God morgen";
        goodAfternoon = "God dag";
        goodEvening = "God kveld";
        addCallerToContacts = "Legg personen til i kontaktlisten";
        // XX:XX and YY:YY mark where the sunrise and sunset times sit in the sentence and are
        // stored as literal letters.
        sunTimesText = "I dag står solen opp kl. XX:XX og går ned kl. YY:YY";
        sunTimesText = "I dag står solen opp kl. XX:XX og går ned kl. YY:YY";
        summary = "Sammendrag";
        lastCall = "Siste anrop";
        editContact = "Rediger kontakt";
        alternateCompany = "Alternativ bedrift";
        removeDataAndContent = "Slett dine data og ditt innhold";
        changeAdsQuestion = "Tilpass annonsepersonalisering?";
        adPreferencesNote = "Ved å fortsette kan du tilpasse preferansene dine for personlige annonser.";
        // Warns that continuing deletes all data and content, that the services can no longer be
        // offered, and that further use requires signing up again.
        removeDataConfirm = "Er du sikker? Hvis du fortsetter, vil alle data og alt innhold slettes. Vi vil ikke lenger kunne tilby deg tjenestene våre. For å fortsette å bruke appen må du melde deg inn.";
        // deleteUpper and continueUpper are stored already in capitals, and acceptLowercase in
        // lower case, as separate literals from their normal-case counterparts.
        deleteUpper = "SLETT";
        continueUpper = "FORTSETT";
        acceptLowercase = "godta";
        licenses = "Lisenser";
        // Seven counters each put the token xxx where the contact belongs and end in a colon and a
        // space; the three call counts cover today, this week and this month, and the four minute
        // totals add an all-time one.
        callsCountToday = "Antall samtaler med xxx i dag: ";
        callsCountWeek = "Antall samtaler med xxx denne uken: ";
        callsCountMonth = "Antall samtaler med xxx denne måneden: ";
        minutesToday = "Minutter på telefonen med xxx i dag: ";
        minutesWeek = "Minutter på telefonen med xxx denne uken: ";
        minutesMonth = "Minutter på telefonen med xxx denne måneden: ";
        minutesTotal = "Minutter på telefonen med xxx totalt: ";

        unknownCaller = "UØNSKET anrop";
        unknownCallerLabel = "Uønsket anrop";
        searchResult = "Søkeresultat";
        unknownContact = "Ukjent kontakt";
        setReminder = "Angi påminnelse";
        removeAds = "Kvitt deg med annonser";
        searchGoogle = "Søk på Google";
        notifyFriends = "Advar vennene dine";
        callNotAccepted = "Ubesvart anrop";
        alternatives = "Alternativer";
        details = "Detaljer";
        identifyContact = "Identifiser kontakt";
        enterName = "Oppgi navn";
        // Holds the same text as cancel but is its own field, so editing one leaves the other
        // unchanged; cancelButton further down holds a different form of the verb.
        cancelDialog = "Avbryt";
        // A single ### marker follows the verb here, unlike the paired markers in consentText.
        callBackPrefix = "Ring opp ###";

        //share contact strings

        avoidSpamCalls = "Unngå uønskede anrop";
        // The \n\n pair leaves a blank line, ### marks the number's place, and the text ends with
        // a colon and a space with nothing after it.
        spamShareMessage = "Hei. Jeg vil bare informere deg om at jeg mottar uønskede anrop fra dette nummeret: ###\n\nHvis du vil motta selgervarsler, kan du laste ned denne appen med anrop-ID: ";
        shareContactMessage = "Hei. Jeg vil dele denne kontakten med deg. Klikk på vedlegget for å lagre kontakten.\n\nLast ned CIA for å identifisere ukjente nummer:";

        back = "Angre";
        numberBlocked = "Nummeret er blokkert";
        numberUnblocked = "Nummer-blokkeringen er opphevet";
        selectTime = "Velg et tidspunkt";
        fiveMinutes = "5 minutter";
        thirtyMinutes = "30 minutter";
        oneHour = "1 time";
        customTime = "Egendefinert tidspunkt";
        cannotTalkCallLater = "Kan ikke snakke nå. Jeg ringer deg tilbake senere";
        cannotTalkSendMessage = "Kan ikke snakke nå, send meg en melding";
        onTheWayEllipsis = "På vei";
        customMessage = "Egendefinert melding";
        sms = "SMS";
        deleteAction = "Avvis";
        readMore = "Les mer";
        confirmBlockContact = "Er du sikker på at du vil blokkere denne kontakten?";

        //call info strings
        privateNumberPending = "Privat nummer …";
        searching = "Søker …";
        // noAnswer and noAnswerLabel hold identical text in separate fields, while
        // noAnswerInfoLabel further down uses a different wording.
        noAnswer = "Ingen svar";
        saveAction = "Lagre";
        // ##1 marks where a value belongs; it uses two hashes and a digit, unlike the ### marker
        // elsewhere.
        missedCallAbout = "Tapt anrop på: ##1";
        contactSaved = "Kontakt lagret";
        send = "Send";
        writeReviewOptional = "Skriv en vurdering (valgfritt)";
        writeReview = "Skriv en vurdering";
        rateCompany = "Vurder selskapet";

        missedCall = "Tapt anrop";
        completedCall = "Fullført anrop";
        noAnswerLabel = "Ingen svar";

        callerIdDescription = "Identifiser innkommende anrop – også de som ikke er i kontaktlisten.";
        version = "Versjon";
        // %s is a java.util.Formatter conversion, so String.format with one argument fills it; a
        // literal percent sign added to this text would need to be written as %%.
        welcomeFormat = "Velkommen til %s";

        //identification dialog strings
        block = "Blokker";
        helpIdentify = "Hjelp andre å identifisere dette nummeret";
        thanksForHelp = "Takk for hjelpen!";
        saveUpper = "Send inn";
        goToApp = "Gå til appen";
        ok = "OK";
        overlayPermission = "Tillatelse for overlegg";
        neverAskAgain = "Ikke spør igjen";

        //call blocker strings
        callBlocking = "Anropsblokkering";
        manageBlockedNumbers = "Administrer blokkerte nummer";
        callLog = "Anropslogg";
        whatToBlock = "Hva skal blokkeres";
        howToBlock = "Slik blokkerer du";
        myBlockedNumbers = "Mine blokkerte nummer";
        hiddenNumbers = "Skjulte nummer";
        internationalNumbers = "Internasjonale nummer";
        addManually = "Legg til manuelt";
        // These two sentences describe, in order, callers who show their numbers as unknown and
        // callers whose country code differs from the user's own.
        unknownCallersHidden = "Personer som viser numrene sine som ukjente";
        foreignPrefixCallers = "Personer med landskoder ulikt ditt eget";
        myList = "Min liste";
        myContacts = "Mine kontakter";
        blockPrefix = "Blokker områdekode";
        blockNumbersStartingWith = "Blokker nummer som starter med:";
        enterPrefix = "Angi områdekode";
        filterCountryOrNumber = "Filtrer etter land eller nummer";
        blockNumber = "Blokker nummer";
        enterNumber = "Skriv inn nummer";
        waitPlease = "Vennligst vent …";
        prefix = "Områdekode";
        manual = "Manuelt";
        contact = "Kontakt";

        //caller info settings strings
        callInfoDescription = "Anropsinformasjon etter et anrop fra et nummer som ikke er i kontaktlisten, med flere alternativer for å håndtere kontaktinformasjon";
        adPersonalizationLabel = "Tilpassing av annonser";
        // One \n separates the two parts and another ends the text, so the string closes with a
        // line break.
        featureDescription = "Denne flotte funksjonen viser deg informasjon om en innringer som ikke er i kontaktlisten. Du vil også ha mange alternativer for å enkelt håndtere kontaktinformasjonen.\nÅ avvise denne flotte funksjonen vil hindre deg i å se denne nyttige informasjonen.\n";
        continueAction = "Fortsett";
        keepIt = "Behold den";
        areYouSure = "Er du sikker?\n Du vil ikke kunne se noen samtaleinformasjon.";
        callerInfoFeature = "Denne flotte funksjonen gir deg informasjon om alle som ringer og hjelper deg å unngå spam-anropere";
        settings = "Innstillinger";
        alwaysShowCallInfo = "Vis alltid anropsinformasjon";
        callInfoSettings = "Innstillinger for anropsinformasjon";
        missedCallLabel = "Ubesvart anrop";
        missedCallInfo = "Anropsinformasjon etter et tapt anrop med flere alternativer for å håndtere kontaktinformasjon.";
        completedCallLabel = "Fullført samtale";
        completedCallInfo = "Anropsinformasjon etter at en samtale er fullført med flere alternativer for å håndtere kontaktinformasjon.";
        noAnswerInfoLabel = "Ikke noe svar";
        notAcceptedCallInfo = "Anropsinformasjon etter et ubesvart anrop med flere alternativer for å håndtere kontaktinformasjon.";
        unknownCallerTitle = "Ukjent anrop";
        perks = "Tillegg";
        showCallInfoForContacts = "Vis anropsinformasjon for kontakter";
        showReminders = "Vis påminnelser i varsler";
        other = "Annet";
        removeDataLabel = "Slett dataene og innholdet ditt";

        editAdPersonalization = "Tilpasse annonseinnstillinger?";
        adPersonalizationNote = "Ved å fortsette kan du tilpasse preferansene dine for tilpassede annonser.";
        // cancelButton and continueButton hold the infinitive forms Avbryte and Fortsette,
        // distinct from the Avbryt and Fortsett stored in cancel and continueAction.
        cancelButton = "Avbryte";
        continueButton = "Fortsette";

        //info about strings
        infoAbout = "Om";
        readTermsPrivacy = "Les vilkårene for bruk og personvern";
        licensesLabel = "Lisenser";
        reportProblem = "Rapporter problem";
        reportProblemByEmail = "E-postproblem";
        emailAttachmentNote = "Hvis du fortsetter, tar vi deg videre til e-posten din hvor datafiilen blir vedlagt.";
        crashReportDescription = "Denne filen inneholder krasjdata relatert til problemet i programmet. De innsamlede dataene brukes kun til å informere oss om krasjene i programmet, slik at utviklerne våre kan analysere årsaken til feilen og løse problemer i fremtidige oppdateringer. Filen identifiserer ikke brukere eller samler inn personopplysninger, og brukes kun til å løse de rapporterte problemene.";
        crashReportConsent = "Ved å fortsette bekrefter du at du samtykker i at denne tjenesten har ubegrensede rettigheter til å samle inn rapporteringsdata for krasjer for ovennevnte formål.";

        untitled = "Ingen tittel";
        today = "I dag";
        tomorrow = "I morgen";
        message = "Meldinger";
        sendMail = "Send mail";
        calendar = "Kalender";
        page = "Web";

        // update strings
        englishUpdateTerms = "Dear valued user. The app has recently been updated, and as we want to continue to serve you" +
                " with a safe and useful product, we encourage you to read the most recent terms and conditions." +
                " Do you accept these conditions";
        englishUpdateFeatures = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
        appUpdatedTitle = "App Updated";

        acceptYes = "Yes - Accept";
        readMoreEnglish = "Read More";


    }
}
