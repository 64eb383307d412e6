/*
 * Fills a Polish text table: the constructor assigns a string to each field it names from
 * LocalizedStrings.StringsBase, so an instance is complete as soon as it is built. Several strings
 * contain literal markers such as ###, ##1, #APP_NAME, app_name, xxx, XX:XX and %s. These are not
 * Polish words, and their exact spelling must be kept when the text is edited, since only %s has a
 * meaning Java itself defines.
 */
package app.core;

/**
 * Declares no members of its own; every assigned name is a field of StringsBase, and any
 * StringsBase field not assigned below keeps whatever value StringsBase gives it.
 */
public class PolishStrings extends LocalizedStrings.StringsBase {

    /**
     * Protected, so only code in the app.core package or a subclass can create the table; all
     * values are set here once and this class never reassigns them.
     */
    protected PolishStrings() {
        // The first four notices say the app used the user's preferences, that a second
        // caller-information app takes priority, that these settings were updated, and that the
        // setting needs the end-user licence agreement accepted.
        preferencesNotice = "Użyliśmy Twoich preferencji co do aplikacji, by zapewnić Ci wygodniejsze korzystanie z niej";
        twoAppsPriorityNotice = "Masz dwie aplikacje obsługujące informacje o połączeniach. Ta druga aplikacja ma priorytet";
        settingsUpdatedNotice = "Te ustawienia zostały zaktualizowane, by zapewnić Ci wygodniejsze korzystanie z aplikacji";
        eulaSettingNotice = "To ustawienie wymaga zaakceptowania umowy pomiędzy licencjodawcą a użytkownikiem końcowym";
        missingPermissionTitle = "Brak uprawnień";
        exitLabel = "Wyjdź";
        cancelLabel = "Anuluj";
        // Each pair of ### wraps a link phrase, first the privacy policy and then the EULA;
        // keeping the pairs balanced keeps the text between them findable as two separate spans.
        acceptPrivacyEulaText = "Zaakceptuj nasze ###Zasady ochrony prywatności### i ###Umowę licencyjną EULA###";
        thisCallLabel = "To połączenie";
        // Ends in a colon with no value; the start time and, on the next line, the duration are
        // not part of these strings.
        callStartedLabel = "Rozmowa rozpoczęta:";
        callDurationLabel = "Czas trwania rozmowy:";
        sorryCannotTalkText = "Przepraszam, nie mogę teraz rozmawiać";
        callLaterReply = "Czy mogę zadzwonić do Ciebie później?";
        onTheWayLabel = "Jestem w drodze";
        writePersonalMessage = "Napisz osobistą wiadomość";
        remindMeLabel = "Przypomnij mi o...";
        messageSentLabel = "Wiadomość wysłana";
        searchNumberLabel = "Szukaj numeru";
        recentLabel = "Ostatnie";
        createReminderLabel = "Utwórz nowe przypomnienie";
        saveLabel = "Zachowaj";
        quoteOfDayLabel = "Cytat dnia";
        durationLabel = "Długość";
        privateNumberLabel = "Numer prywatny";
        // The trailing space after the colon separates this prefix from whatever text is appended
        // after it.
        callEndedPrefix = "Rozmowa zakończona: ";
        incomingCallLabel = "Połączenie przychodzące";
        yourLocationLabel = "Twoja lokalizacja";
        adPersonalizationLabel = "Personalizacja reklam";
        callSettingsTitle = "Ustawienia - Połączenie";
        acceptLabel = "Akceptuję";
        // Holds the literal token app_name, lowercase and without #, unlike the #APP_NAME marker
        // used in the setup texts further down.
        appUpdatedMessage = "Aplikacja app_name została zaktualizowana. Zaakceptuj naszą politykę prywatności i umowę licencyjną użytkownika końcowego.";
        realtimeCallInfoLabel = "Informacja o połączeniu w czasie rzeczywistym";
        afterCallRequiresFeatureMessage = "Funkcję Aftercall można aktywować wyłącznie gdy jest aktywna przynajmniej jedna opcja aftercall.";
        permissionsNeededMessage = "Aby uruchomić funkcje aftercall należy przyznać wszystkie pozwolenia. Czy chcesz teraz zmienić ustawienia pozwoleń?";
        // The Polish low and high quotes around wstecz are ordinary characters in the literal and
        // need no escaping, unlike the straight quotes escaped with backslashes below.
        overlayPermissionMessage = "Aby móc korzystać z darmowej funkcji aftercall, wymagane jest zezwolenie na rysowanie na innych aplikacjach. Po włączeniu uprawnienia naciśnij przycisk „wstecz”";
        freeAfterCallTitle = "Darmowa funkcja Aftercall";
        // Four versions of one hint, differing only in the settings entry they name: Autostart,
        // startup apps, automatic launch and protected apps. The first three quote that name with
        // escaped straight quotes.
        autostartHintMessage = "Jeszcze jedno! Przewiń w dół i wybierz w ustawieniach opcję \"Autostart\" dla tej aplikacji, by mogła działać jak należy.";
        startupAppsHintMessage = "Jeszcze jedno! Przewiń w dół i wybierz w ustawieniach opcję \"Aplikacje startowe\" dla tej aplikacji, by mogła działać jak należy.";
        autoLaunchHintMessage = "Jeszcze jedno! Przewiń w dół i wybierz w ustawieniach opcję \"Automatyczne uruchamianie\" dla tej aplikacji, by mogła działać jak należy.";
        protectedAppsHintMessage = "Jeszcze jedno! Doskonałe funkcjonowanie aplikacji zapewni dodanie tej aplikacji w Ustawieniach do „Chronionych aplikacji”.";
        // #APP_NAME recurs in this and six of the following setup strings; it is plain text, so
        // String.format would leave it unchanged.
        useAppFullyTitle = "Korzystaj z #APP_NAME w pełni";
        setupBenefitMessage = "Po skonfigurowaniu, #APP_NAME może identyfikować połączenia i chronić cię przed niechcianymi połączeniami.";
        setupIncompleteMessage = "Jeśli nie ukończysz konfiguracji, #APP_NAME nie będzie w stanie identyfikować niechcianych połączeń.";
        completeSetupLabel = "Ukończ konfigurację";
        setupIncompleteWarning = "#APP_NAME nie będzie w stanie identyfikować połączeń i chronić cię przed niechcianymi połączeniami, jeśli nie dokończysz konfigurowania aplikacji.";
        activateLabel = "Aktywuj";
        activateSettingsMessage = "#APP_NAME nie będzie w stanie identyfikować połączeń i chronić cię przed niechcianymi połączeniami, jeśli nie aktywujesz ustawień.";
        activateSettingsOn = "Aktywując ustawienia, aplikacja #APP_NAME będzie mogła identyfikować połączenia i chronić cię przed niechcianymi połączeniami.";
        enableSettingsWarning = "Jeśli nie aktywujesz ustawień, #APP_NAME nie będzie w stanie identyfikować połączeń i chronić cię przed niechcianymi telefonami.";
        callLogPermissionText = "Zezwalając na ten dostęp umożliwiasz aplikacji dostęp do Rejestru połączeń telefonu w celu identyfikowania numerów.";
        callLogLabel = "Rejestru połączeń";
        continueLabel = "Dalej";
        // Morning and afternoon share the same text, as Polish uses one daytime greeting; only the
        // evening greeting differs.
        greetingMorning = "Dzień dobry";
        greetingAfternoon = "Dzień dobry";
        greetingEvening = "Dobry wieczór";
        addCallerToContactsLabel = "Dodaj osobę do swoich kontaktów";
        // XX:XX and YY:YY mark the sunrise and sunset times within the sentence.
        sunTimesText = "Dzisiaj słońce wstanie o XX:XX i zajdzie o YY:YY\"";
        summaryLabel = "Podsumowanie";
        lastCallLabel = "Ostatnie połączenie";
        editContactLabel = "Edytuj kontakt";
        alternativeBusinessLabel = "Alternatywna firma";
        deleteDataLabel = "Usuń swoje dane i treści";
        changeAdPersonalizationQuestion = "Zmienić personalizację reklam?";
        removeAllDataText = "Usuń wszystkie dane i treści tej aplikacji. W przyszłości nie będziemy pobierać od Ciebie żadnych danych.";
        deleteDataConfirmText = "Na pewno? Zostaną usunięte wszystkie dane i treści. Nie będziemy już w stanie świadczyć Ci usług. Aby kontynuować korzystanie z aplikacji musisz ponownie wyrazić zgodę.";
        deleteUpperLabel = "USUŃ";
        continueUpperLabel = "KONTYNUUJ";
        acceptLowerLabel = "zaakceptować";
        licensesLabel = "Licencje";
        // xxx marks the other person's name. All seven call and minute labels end in a colon and
        // space so a number can follow; for example, appending 3 to callsTodayLabel gives Liczba
        // rozmów z xxx dzisiaj: 3.
        callsTodayLabel = "Liczba rozmów z xxx dzisiaj: ";
        callsWeekLabel = "Liczba rozmów z xxx w tym tygodniu: ";
        callsMonthLabel = "Liczba rozmów z xxx w tym miesiącu: ";
        minutesTodayLabel = "Wydzwonione minuty z xxx dzisiaj: ";
        minutesWeekLabel = "Wydzwonione minuty z xxx w tym tygodniu: ";
        minutesMonthLabel = "Wydzwonione minuty z xxx w tym miesiącu: ";
        minutesTotalLabel = "Wydzwonione minuty z xxx ogółem: ";
        // Both spam labels keep the English word Spammer.
        spammerLabel = "Spammer";
        spamCallerLabel = "Spammer";
        searchResultLabel = "Wynik wyszukiwania";
        unknownContactLabel = "Nieznany kontakt";
        setReminderLabel = "Ustaw przypomnienie";
        removeAdsLabel = "Pozbądź się reklam";
        searchOnGoogleLabel = "Wyszukaj w Google";
        warnFriendsLabel = "Ostrzeż znajomych";
        missedUnansweredLabel = "Nieodebrane połączenie";
        alternativesLabel = "Alternatywy";
        detailsLabel = "Szczegóły";
        identifyContactLabel = "Identyfikuj kontakt";
        enterNameLabel = "Wpisz nazwę";
        // Same word as cancelLabel and cancelThirdLabel. Several fields repeat text this way, such
        // as saveLabel and keepLabel or licensesLabel and licensesAltLabel, and editing one leaves
        // its twin unchanged.
        cancelAltLabel = "Anuluj";
        // ### marks where the number goes on the call-back button.
        callBackLabel = "Oddzwoń ###";
        avoidSpamCallsLabel = "Unikaj spammerów";
        // ### marks the spam number, and \n\n puts a blank line before the invitation to get the
        // app. Like shareContactMessage, it ends in a colon and space with no link inside the
        // string.
        spamShareMessage = "Hej, otrzymuję niechciane połączenia z tego numeru: ###\n\nJeżeli chcesz dostawać powiadomienia o spamie, pobierz tę aplikację do identyfikacji połączeń przychodzących: ";
        shareContactMessage = "Hej, piszę żeby udostępnić Ci ten kontakt. Kliknij załącznik by go zapisać.\n\nPobierz aplikację CIA identyfikującą nieznane numery: ";
        undoLabel = "Cofnij";
        numberBlockedLabel = "Numer jest zablokowany";
        numberUnblockedLabel = "Numer jest odblokowany";
        chooseTimeLabel = "Wybierz czas";
        // Fixed choices of five minutes, thirty minutes and one hour, followed by an option for
        // another time.
        fiveMinutesLabel = "5 minut";
        thirtyMinutesLabel = "30 minut";
        oneHourLabel = "1 godzina";
        customTimeLabel = "Inny czas";
        cannotTalkLaterText = "Teraz nie mogę rozmawiać, oddzwonię później";
        cannotTalkNowText = "Teraz nie mogę rozmawiać, napisz SMSa";
        onTheWayText = "Już jadę...";
        customMessageLabel = "Własna wiadomość";
        smsLabel = "SMS";
        declineLabel = "Odrzuć";
        readMoreLabel = "Więcej";
        confirmBlockContactText = "Na pewno chcesz zablokować ten kontakt?";
        privateNumberDotsLabel = "Numer prywatny...";
        searchingDotsLabel = "Szukanie...";
        noAnswerLabel = "Brak odpowiedzi";
        saveAltLabel = "Zapisz";
        // ##1 is a separate marker from ###, with two hashes and a digit, placed where the missed
        // call's time goes.
        missedCallAtLabel = "Nieodebrane połączenie o: ##1";
        contactSavedLabel = "Kontakt zapisany";
        sendLabel = "Wyślij";
        writeReviewOptionalHint = "Napisz opinię (opcjonalne)";
        writeReviewLabel = "Napisz opinię";
        rateCompanyLabel = "Oceń tą firmę";
        missedCallLabel = "Nieodebrane połączenie";
        callCompletedLabel = "Rozmowa zakończona";
        noAnswerAltLabel = "Brak odpowiedzi";
        identifyCallersText = "Identyfikuj osoby dzwoniące - nawet te, których nie masz na liście kontaktów.";
        versionLabel = "Wersja";
        // %s is a java.util.Formatter specifier: String.format(welcomeTemplate, "X") returns
        // Witamy w X. Any literal percent sign added to this string would need writing as %%.
        welcomeTemplate = "Witamy w %s";
        goToAppLabel = "Idź do aplikacji";
        blockLabel = "Zablokuj";
        helpIdentifyText = "Pomóż innym zidentyfikować ten numer";
        thanksForHelpText = "Dziękujemy za pomoc!";
        saveUpperLabel = "ZAPISZ";
        okLabel = "OK";
        overlayPermissionLabel = "Zezwolenie na wyświetlanie na innych aplikacjach";
        dontAskAgainLabel = "Nie pytaj ponownie";
        callBlockingLabel = "Blokowanie połączeń";
        manageBlockedNumbersLabel = "Zarządzaj blokowanymi numerami";
        callHistoryLabel = "Historia połączeń";
        whatToBlockLabel = "Co zablokować";
        howToBlockLabel = "Jak blokować";
        myBlockedNumbersLabel = "Moje zablokowane numery";
        hiddenNumbersLabel = "Ukryte numery";
        internationalNumbersLabel = "Numery międzynarodowe";
        addManuallyLabel = "Dodaj ręcznie";
        unknownNumberCallersLabel = "Dzwoniący, których numery są pokazywane jako nieznane";
        differentPrefixCallers = "Dzwoniący z numerem kraju innym niż Twój";
        myListLabel = "Moja lista";
        myContactsLabel = "Moje kontakty";
        blockPrefixLabel = "Zablokuj numer kierunkowy";
        blockNumbersStartingText = "Blokuj numery rozpoczynające się od:";
        enterPrefixLabel = "Wpisz numer kierunkowy";
        filterCountryLabel = "Filtruj kraj lub numer";
        blockNumberLabel = "Zablokuj numer";
        enterNumberLabel = "Wpisz numer";
        pleaseWaitLabel = "Zaczekaj...";
        prefixLabel = "Numer kierunkowy";
        manualLabel = "Ręcznie";
        contactLabel = "Kontakt";
        callInfoDescription = "Uzyskaj informacje o osobie dzwoniącej w przypadku połączenia z numerem, który nie znajduje się na Twojej liście kontaktów i i korzystaj z wielu opcji do obsługi informacji o kontaktach";
        adPersonalizationTitle = "Personalizacja reklam";
        // Two literals joined with +, each ending in \n, so the value is two sentences on separate
        // lines followed by a trailing newline.
        featureDescriptionLong = "Ta funkcja umożliwia wyświetlanie informacji o osobie dzwoniącej, która nie znajduje się na Twojej liście kontaktów. Zapewnia wiele opcji do łatwej obsługi informacji o kontaktach.\n" +
                "Wyłączenie tej funkcji uniemożliwi Ci dostęp do tych przydatnych informacji.\n";
        continueAltLabel = "Kontynuuj";
        keepLabel = "Zachowaj";
        // The \n ends the question line, and the space after it becomes the first character of the
        // second line.
        confirmNoCallInfoText = "Jesteś pewien?\n Nie będziesz w stanie uzyskiwać żadnych informacji o osobach dzwoniących.";
        featureCallerInfoText = "Ta funkcja zapewnia informacje o osobach dzwoniących i pomaga unikać spamerów";
        settingsLabel = "Ustawienia";
        alwaysShowCallInfoLabel = "Zawsze pokazuj informacje o osobie dzwoniącej";
        callInfoSettingsTitle = "Ustawienia funkcji uzyskiwania informacji o osobie dzwoniącej";
        missedCallTitle = "Nieodebrane połączenie";
        missedCallDescription = "Uzyskaj informacje o osobie dzwoniącej po nieodebranym połączeniu i korzystaj z wielu opcji do obsługi informacji o kontaktach.";
        callEndedTitle = "Zakończone połączenie";
        callEndedDescription = "Uzyskaj informacje o osobie dzwoniącej po zakończeniu połączenia i korzystaj z wielu opcji do obsługi informacji o kontaktach";
        noAnswerTitle = "Brak odpowiedzi";
        noAnswerInfoText = "Uzyskaj informacje o osobie dzwoniącej po nieodebraniu połączenia i korzystaj z wielu opcji do obsługi informacji o kontaktach.";
        unknownCallerLabel = "Nieznany numer";
        extrasLabel = "Dodatki";
        showInfoForContactsLabel = "Pokazuj informacje o osobie dzwoniącej dla kontaktów";
        showRemindersLabel = "Pokazuj przypomnienia w powiadomieniach";
        otherLabel = "Inne";
        deleteDataAltLabel = "Usuń swoje dane i treści";
        adjustAdsQuestion = "Czy chcesz dostosować personalizację reklam?";
        adjustAdsText = "Kontynuując możesz dostosować swoje preferencje dla spersonalizowanych reklam.";
        cancelThirdLabel = "Anuluj";
        continueButton = "Kontynuuj";
        aboutLabel = "Informacje o aplikacji";
        termsAndPrivacyLink = "Zapoznaj się z warunkami użytkowania i ochrony prywatności";
        licensesAltLabel = "Licencje";
        reportIssueLabel = "Zgłoś problem";
        emailIssueLabel = "Zgłoś problem za pomocą poczty elektronicznej";
        emailAttachmentMessage = "Kontynuując zostaniesz przekierowany do swojego programu pocztowego, w którym znajdziesz wiadomość z plikiem danych.";
        // These two texts describe the crash data file sent by email and the consent given by
        // continuing.
        crashReportDescription = "Plik zawiera dane dotyczące problemu, jaki wystąpił w aplikacji. Gromadzone dane są używane tylko do informowania nas o awariach aplikacji, aby nasi programiści mogli przeanalizować przyczyny błędu i naprawić je w przyszłych aktualizacjach. Plik w żaden sposób nie identyfikuje użytkowników ani nie gromadzi danych osobowych i będzie używany wyłącznie do rozwiązania zgłoszonego problemu.";
        crashConsentText = "Kontynuując wyrażasz zgodę, aby za pośrednictwem niniejszej usługi mogły być gromadzone dane o problemach do celów określonych powyżej.";
        untitledLabel = "Brak tytułu";
        todayLabel = "Dzisiaj";
        tomorrowLabel = "Jutro";
        messagesLabel = "Wiadomości";
        sendEmailLabel = "Wyślij e-mail";
        calendarLabel = "Kalendarz";
        webLabel = "Web";
        // This and the last four values are English text, not Polish: the terms-update question,
        // the update notice, its title and the two button labels.
        termsUpdatedMessage = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
        appUpdatedFeaturesMessage = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
        appUpdatedTitle = "App Updated";
        yesAcceptLabel = "Yes - Accept";
        readMoreEnglish = "Read More";
    }

}
