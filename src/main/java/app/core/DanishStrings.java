/*
 * Supplies the Danish text for the app's user-facing strings by assigning fields inherited from
 * LocalizedStrings.StringsBase. All assignments happen in one protected constructor, and the class
 * has no methods of its own. Several strings contain tokens such as #APP_NAME, app_name, ###, ##1,
 * xxx, XX:XX and %s, which are written exactly as they appear and are not Danish words. When
 * editing a translation, copy these tokens unchanged, because any code that looks for them matches
 * the exact spelling.
 */
package app.core;

/**
 * Any inherited field that is not assigned in this constructor keeps the value StringsBase gives
 * it.
 */
public class DanishStrings extends LocalizedStrings.StringsBase{

    /**
     * Because the constructor is protected, only code in package app.core or a subclass can create
     * this object. Java runs the StringsBase constructor first, so the values set here replace any
     * defaults it assigns.
     */
    protected DanishStrings(){

       thisCall = "Dette opkald";

        accept = "Jeg accepterer";

       appUpdatedMessage = "app_name er blevet opdateret \u2013 accepter opdateret fortrolighedspolitik og slutbrugerlicensaftale.";

       realtimeCallInfo =  "Opkaldsoplysninger i realtid";

       afterCallRequiresOther = "Efteropkald kan kun v\u00e6re aktivt, hvis mindst \u00e9n anden efteropkaldsfunktion er aktiveret.";

       permissionsRequiredPrompt = "Hvis du vil aktivere efteropkaldsfunktioner, skal alle tilladelser gives. Vil du \u00e6ndre indstillinger for tilladelser?";

        overlayPermissionText = "For at bruge den gratis efteropkaldsfunktion, skal vi bede dig om overlapningstilladelsen. N\u00e5r du har aktiveret tilladelsen, s\u00e5 bare tryk p\u00e5 tilbage";

       freeAfterCall  = "Gratis efteropkald";



        // These four hints differ only in the quoted settings label. autostartHint and
        // autoStartHint are separate fields whose names differ only in letter case, so a rename
        // must keep them distinct.
        autostartHint = "En sidste ting! Rul ned til denne app, og aktiver \"Autostart\" i indstillinger. S\u00e5 k\u00f8rer appen perfekt.";

         startupAppsHint = "En sidste ting! Rul ned til denne app, og aktiver \"Opstarts-apps\" i indstillinger. S\u00e5 k\u00f8rer appen perfekt.";

         autoStartHint = "En sidste ting! Rul ned til denne app, og aktiver \"Automatisk start\" i indstillinger. S\u00e5 k\u00f8rer appen perfekt.";

         protectedAppsHint = "En sidste ting! F\u00f8j denne app til \"Beskyttede apps\" i indstillinger. S\u00e5 k\u00f8rer appen perfekt.";


         // #APP_NAME appears in this group of setup and settings messages and in nothing else
         // here. It must be spelled identically in each one.
         getMostOut = "F\u00e5 mest muligt ud af #APP_NAME";

         setupBenefit = "Hvis du gennemf\u00f8rer ops\u00e6tningen, kan #APP_NAME identificere opkald og hj\u00e6lpe med at beskytte dig mod telefonspam.";

         setupNotDone = "Hvis du ikke gennemf\u00f8rer ops\u00e6tningen, kan #APP_NAME ikke hj\u00e6lpe dig med at identificere opkald fra spammere.";

         completeSetup = "Gennemf\u00f8r ops\u00e6tning";

         setupRequiredWarning = "#APP_NAME kan ikke identificere og hj\u00e6lpe med at beskytte dig mod spamopkald, hvis du ikke gennemf\u00f8rer ops\u00e6tningen af appen.";

         enable = "Aktiver";

         enableSettingsWarning = "#APP_NAME kan ikke identificere og hj\u00e6lpe med at beskytte dig mod spamopkald, hvis du ikke aktiverer indstillingerne.";

         enableSettingsBenefit = "Ved at aktivere indstillingerne kan #APP_NAME identificere opkald og hj\u00e6lpe med at beskytte dig mod telefonspam.";

         enableSettingsNotDone = "Hvis du ikke aktiverer indstillingerne, kan #APP_NAME ikke hj\u00e6lpe dig med at identificere spamopkald.";

         callLogPermissionReason = "Ved at give denne tilladelse f\u00e5r appen adgang til din telefons Opkaldslog for at kunne identificere numre.";

       callLog = "Opkaldslog";


       continueLabel = "Forts\u00e6t";


       goodMorning = "God morgen";

       goodAfternoon = "God eftermiddag";

       goodEvening = "God aften";

       addContactPerson = "Tilf\u00f8j opkaldsperson til kontakter";

       // XX:XX and YY:YY are written into the sentence as literal text and are left untranslated.
       sunTimes = "I dag st\u00e5r solen op kl. XX:XX og g\u00e5r ned kl. YY:YY";

        overview = "Oversigt";

        lastCall = "Sidste opkald";

       editContact = "Rediger kontakt";

        alternativeBusiness = "Alternativ forretning";

        deleteDataPrompt  = "Slet dine data og indhold";

        personalizeAds = "Tilpas reklame personligt?";

        personalizeAdsBody = "Ved at forts\u00e6tte kan du tilpasse dine pr\u00e6ferencer for personlige reklamer.";

        deleteConfirmBody = "Er du sikker? Hvis du forts\u00e6tter, slettes alle data og alt indhold. Vi kan ikke l\u00e6ngere levere vores tjenester til dig. Hvis du vil forts\u00e6tte med at bruge appen, ville du v\u00e6re n\u00f8dt til at tilmelde dig igen.";

        deleteLabel = "SLET";

        continueUpper = "FORTS\u00c6T";

        acceptLabel = "acceptere";

      licenses = "Licenser";

       // Each call-count and call-minutes line contains the token xxx and ends with a colon
       // followed by a space.
       callCountToday = "Antal opkald med xxx i dag: ";

       callCountWeek = "Antal opkald med xxx i denne uge: ";

        callCountMonth = "Antal opkald med xxx i denne m\u00e5ned: ";

        callMinutesToday = "Minutters opkald med xxx i dag: ";

        callMinutesWeek = "Minutters opkald med xxx i denne uge: ";

        callMinutesMonth = "Minutters opkald med xxx i denne m\u00e5ned: ";

        callMinutesTotal = "Minutters opkald med xxx i alt: ";

        spamNumber = "Spam-nummer";

        spamNumberUpper = "SPAM-nummer";

        searchResult = "S\u00f8geresultat";

        unknownContact = "Ukendt kontakt";

        setReminder = "Indstil en p\u00e5mindelse";

        endAds = "Slut med reklamer";

      searchGoogle = "S\u00f8g p\u00e5 Google";

       warnFriends = "Advar dine venner";

       // missedCall and missedCallLabel, and likewise noAnswer and noAnswerLabel, hold identical
       // text in separate fields, so changing the wording means editing both of each pair.
       missedCall = "Ubesvaret opkald";

        options = "Alternativer";

       details = "Detaljer";

     identifyContact = "Identificer kontakt";

     enterName = "Indtast navn";

     cancel = "Annuller";

      // The token ### appears here and in spamShareMessage. In spamShareMessage, \n\n puts a blank
      // line before the closing sentence, which ends with a colon and a space.
      callBack = "Ring tilbage ###";

    avoidSpamCalls = "Undg\u00e5 Spam-opkald";

      spamShareMessage = "Hej, jeg ville bare sige, at jeg modtager spam-opkald fra dette nummer: ###\n\nHvis du \u00f8nsker at modtage alarmer om spam, download denne app med opkalds-id: ";

        shareContactMessage = "Hej, jeg vil dele denne kontakt med dig. Klik p\u00e5 vedh\u00e6ftningen for at gemme kontakten.\n\nHent CIA for at identificere ukendte numre ";

        undo = "Fortryd";

       numberBlocked = "Nummeret er blokeret";

       numberUnblocked = "Nummeret er ikke l\u00e6ngere blokeret";

       chooseTime = "V\u00e6lg et tidspunkt";

        fiveMinutes = "5 minutter";

        thirtyMinutes = "30 minutter";

        oneHour = "1 time";

        customTime = "Brugerindstillet tid";

      cannotTalkCallLater = "Kan ikke snakke nu, ringer senere";

        cannotTalkWriteMessage = "Kan ikke snakke nu, skriv til mig";

      onMyWay = "Er p\u00e5 vej...";

       customMessage = "Brugerindstillet besked";

       sms = "SMS";

      reject = "Afvis";

      seeMore = "Se mere";

        confirmBlockContact = "Er du sikker p\u00e5, at du vil blokere denne kontakt?";

    privateNumber = "Privat nummer...";

        searching = "S\u00f8ger...";

       noAnswer = "Intet svar";

       save = "Gem";

       // ##1 is a separate token form from ###, written literally into the text.
       missedCallAt = "Ubesvaret opkald hos: ##1";

        contactSaved = "Kontakt gemt";

        send = "Send";

    reasonOptional = "Skriv en bed\u00f8mmelse (ikke obligatorisk)";

    writeReason = "Skriv en bed\u00f8mmelse";

     requestBusiness = "Bed\u00f8m denne virksomhed";

       missedCallLabel = "Ubesvaret opkald";

       completedCall = "Gennemf\u00f8rt opkald";

       noAnswerLabel = "Intet svar";

       identifyNumbers = "Identific\u00e9r numre - selv dem som ikke er p\u00e5 din kontaktliste.";

       version = "Version";

    // %s is a java.util.Formatter conversion. If this string is passed to String.format, it takes
    // one argument, and a literal percent sign added to the text would have to be written as %%.
    welcomeTo = "Velkommen til %s";

        goToApp = "G\u00e5 til app'en";

        block = "Bloker";

        helpIdentify = "Hj\u00e6lp andre med at identificere dette nummer";

       thanksForHelp = "Tak for hj\u00e6lpen!";

       // Upper-case wording such as saveUpper, deleteLabel, continueUpper and spamNumberUpper is
       // stored as its own field next to the mixed-case forms, so the casing lives in the text
       // itself.
       saveUpper = "GEM";

       overlayPermission = "Overlapningstilladelse";

       okay = "Okay";

     dontAskAgain  = "Sp\u00f8rg ikke igen";

      callBlocking = "Opkaldsblokering";

       manageBlocked = "Administrer blokerede numre";

       callHistory = "Opkaldshistorik";

       whatToBlock = "Hvad skal blokeres";

       howToBlock = "S\u00e5dan blokeres";

       myBlockedNumbers = "Mine blokerede numre";

      hiddenNumbers = "Skjulte numre";

       internationalNumbers = "Internationale numre";

        addManually  = "Tilf\u00f8j manuelt";

      hiddenCallers = "Opkaldspersoner, som viser deres numre som ukendt";

       foreignCallers = "Opkaldspersoner med et landepr\u00e6fiks, som er forskelligt fra dit eget nummer";

       myList = "Min liste";

       myContacts = "Mine kontakter";

        blockPrefix  = "Bloker pr\u00e6fiks";

      blockPrefixPrompt  = "Bloker numre, som starter med:";

      enterPrefix = "Angiv pr\u00e6fiks";

       filterCountryOrNumber = "Filtrer land eller nummer";

       blockNumber = "Bloker nummer";

        enterNumber = "Angiv nummer";

      pleaseWait = "Vent et \u00f8jeblik...";

       prefix = "Pr\u00e6fiks";

        manual  = "Manuel";

    contact  = "Kontakt";

    yourPosition = "Din position";

    noTitle = "Ingen titel";

        personalMessage = "Skriv personlig besked";

      today = "I dag";

      tomorrow = "I morgen";

        messages = "Beskeder";

     sendEmail = "Send e-mail";

       calendar = "Kalender";

      web = "Web";

        duration = "Varighed";

       termsUpdatedMessage = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
       updatedFeaturesMessage = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";

            appUpdated = "App Updated";

   yesAccept  = "Yes - Accept";

      readMore = "Read More";


}
}
