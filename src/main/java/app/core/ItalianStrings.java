/*
 * Supplies the Italian wording for the user interface by filling, in one protected constructor,
 * the string fields ItalianStrings inherits from LocalizedStrings.StringsBase. The constructor
 * only assigns literals and never reads a field, so reordering the assignments does not change the
 * result. A field it skips keeps the value the base class gives it. Several values carry tokens
 * (###, ##1, xxx, XX, XX:XX, YY:YY, %s, app_name and #APP_NAME) that stay verbatim inside the
 * Italian text. Many labels repeat one word in separate fields, so changing one leaves the others
 * as they are.
 */
package app.core;

/**
 * Italian strings for ui
 */
public class ItalianStrings extends LocalizedStrings.StringsBase {
    /**
     * Sets every string field inherited from LocalizedStrings.StringsBase; a field not assigned
     * here keeps whatever value StringsBase gives it.
     */
    protected ItalianStrings() {
        // These opening notices are whole sentences with no tokens, so only their wording matters
        // when they are edited, as long as the field names stay the same.
        this.usedPreferencesNotice = "Abbiamo usato le tue preferenze dell'app per offrirti prestazioni migliori";
        this.twoCallerIdAppsNotice = "Ci sono due app che utilizzano le informazioni di chiamata. L'altra app ha la priorità";
        this.settingsUpdatedNotice = "Le impostazioni sono state aggiornate per offrirti prestazioni migliori";
        this.settingRequiresEula = "Questa impostazione richiede l'approvazione dell'EULA";
        this.missingPermissionTitle = "Autorizzazione Mancante";
        this.exitLabel = "Esci";
        // cancelLabel is the first of five fields that each hold Annulla, alongside
        // cancelAltLabel, cancelSecondLabel, cancelThirdLabel and cancelFourthLabel.
        this.cancelLabel = "Annulla";
        // The two ###-delimited spans wrap the policy and the agreement names. Keep the markers in
        // pairs around those names when editing, because they are markers, not translated text.
        this.acceptPrivacyEulaText = "Accetta la nostra ###Informativa sulla privacy### e ###End User License Agreement### (accordo di licenza con l'utente finale)";
        this.thisCallLabel = "Questa chiamata";
        // Unlike callEndLabel, this label stops at the colon with no trailing space. If a time
        // such as 10:30 is appended directly, the result is "Inizio chiamata:10:30".
        this.callStartLabel = "Inizio chiamata:";
        this.callDurationLabel = "Durata della chiamata:";
        this.sorryCantTalkReply = "Scusa, non posso parlare adesso";
        this.callLaterReply = "Posso chiamarti più tardi?";
        this.onMyWayReply = "Sto arrivando";
        this.writePersonalMessage = "Scrivi messaggio personale";
        this.remindMeLabel = "Ricordami di...";
        this.messageSentLabel = "Messaggio inviato";
        this.searchNumberLabel = "Cerca numero";
        this.recentLabel = "Recenti";
        this.createReminderLabel = "Crea nuovo promemoria";
        this.saveLabel = "Salva";
        this.quoteOfDayLabel = "Citazione del giorno";
        this.durationLabel = "Durata";
        this.privateNumberLabel = "Numero privato";
        // The trailing space is part of the value, so appending 10:45 directly gives "Fine
        // chiamata: 10:45".
        this.callEndLabel = "Fine chiamata: ";
        this.incomingCallLabel = "Chiamata in arrivo";
        this.yourLocationLabel = "La tua posizione";
        this.personalizedAdsLabel = "Pubblicità personalizzata";
        this.callSettingsTitle = "Impostazioni - Chiamata";
        // acceptLabel (Accetto) and acceptLowerLabel (accetta) are different verb forms, not
        // upper-case and lower-case versions of one string.
        this.acceptLabel = "Accetto";
        // app_name here is a literal token with a different spelling from the #APP_NAME token used
        // further down. Keep each exactly as written so that any replacement keyed on it still
        // matches.
        this.appUpdatedNotice = "app_name è stata aggiornata. Accetta l'aggiornamento dell'informativa sulla privacy e l'accordo di licenza con l'utente finale (EULA).";
        this.realtimeCallInfoTitle = "Informazioni chiamata in tempo reale";
        this.postCallNeedsFeatureNotice = "Post-chiamata può essere attivo solo con almeno un'altra funzione post-chiamata attivata.";
        this.postCallPermissionsNotice = "Per abilitare le funzionalità di Post-chiamata devono essere concessi tutti i permessi. Vuoi modificare le impostazioni dei permessi?";
        this.postCallOverlayNotice = "Per utilizzare la funzionalità gratuita di Post-chiamata, dobbiamo chiederti il permesso 'overlay'. Dopo aver abilitato il permesso devi semplicemente premere indietro.";
        this.freePostCallTitle = "Post-chiamata gratis";
        // autostartHintNotice and autoStartHintNotice differ in name only by the case of one
        // letter. Java treats them as two fields, and they hold different texts: this one quotes
        // no setting name, while autoStartHintNotice quotes "Avvio automatico".
        this.autostartHintNotice = "Un'ultima cosa! Scorri nella parte in basso e attiva l'avvio automatico dalle impostazioni per consentire il corretto funzionamento dell'app.";
        // The setting names are quoted with escaped \" so they stay inside the Java literal.
        // Single quotes, as in 'overlay' elsewhere, need no escape.
        this.appOnStartHintNotice = "Un'ultima cosa! Scorri nella parte in basso e attiva \"App all'avvio\" dalle impostazioni per consentire il corretto funzionamento dell'app.";
        this.autoStartHintNotice = "Un'ultima cosa! Scorri nella parte in basso e attiva \"Avvio automatico\" dalle impostazioni per consentire il corretto funzionamento dell'app.";
        this.protectedAppsHintNotice = "Un'ultima cosa! Aggiungi l'app all'elenco delle \"App protette\" nelle impostazioni per consentire il corretto funzionamento dell'app";
        // #APP_NAME appears in several strings below and must stay verbatim, including the leading
        // #.
        this.exploitAllFeaturesTitle = "Sfrutta tutte le potenzialità di #APP_NAME";
        this.completeSetupBenefitText = "Completando la configurazione, #APP_NAME può identificare le chiamate e proteggerti dallo spam.";
        this.incompleteSetupWarning = "Se non completi la configurazione, #APP_NAME non può aiutarti a identificare le chiamate spam.";
        this.completeSetupButton = "Completa la configurazione";
        this.incompleteSetupProtectionWarning = "#APP_NAME non può proteggerti e identificare le chiamate spam se non completi la configurazione dell'app.";
        this.activateLabel = "Attiva";
        // disabledSettingsWarning, enableSettingsBenefitText and enableSettingsWarning repeat
        // incompleteSetupProtectionWarning, completeSetupBenefitText and incompleteSetupWarning,
        // with enabling the settings in place of completing setup. Each is its own field, so one
        // of a pair can change without the other.
        this.disabledSettingsWarning = "#APP_NAME non può proteggerti e identificare le chiamate spam se non abiliti le impostazioni.";
        this.enableSettingsBenefitText = "Abilitando le impostazioni, #APP_NAME può identificare le chiamate e proteggerti dallo spam.";
        this.enableSettingsWarning = "Se non abiliti le impostazioni, #APP_NAME non può aiutarti a identificare le chiamate spam.";
        this.callLogPermissionText = "Concedendo questa autorizzazione, l'app avrà accesso al Registro delle chiamate per identificare i numeri.";
        // callLogLabel and callLogAltLabel hold different wordings, Registro delle chiamate and
        // Registro chiamate. They are not copies of one string.
        this.callLogLabel = "Registro delle chiamate";
        this.proceedLabel = "Procedi";
        this.greetingMorning = "Buongiorno";
        this.greetingAfternoon = "Buon pomeriggio";
        this.greetingEvening = "Buonasera";
        this.addCallerToContactsText = "Aggiungi il numero che ha chiamato alla rubrica";
        // XX:XX and YY:YY are two distinct tokens for the two times. Keeping them different lets
        // each one be located separately in the text.
        this.sunTimesText = "Oggi il sole sorge alle XX:XX e tramonta alle YY:YY";
        this.summaryLabel = "Riepilogo";
        this.lastCallLabel = "Ultima chiamata";
        this.editContactLabel = "Modifica contatto";
        this.otherActivitiesLabel = "Altre attività";
        // deleteDataLabel and deleteDataAltLabel word the same action differently (Cancella versus
        // Elimina). Changing one does not update the other.
        this.deleteDataLabel = "Cancella i tuoi dati e contenuti";
        this.customizeAdsQuestion = "Customizzare la personalizzazione della pubblicità?";
        this.removeAllDataText = "Rimuovi tutti i dati e i contenuti da questa applicazione. Non raccoglieremo più alcun dato che ti appartiene.";
        // This confirmation is one literal with no line breaks, unlike confirmNoCallInfoText and
        // exceptionalFeatureText, which contain \n.
        this.deleteDataConfirmText = "Sei sicuro/a? Se continui, verranno cancellati tutti i dati e i contenuti. Non sarai più in grado di fruire dei nostri servizi, per continuare ad utilizzare l'app avresti bisogno di confermare il tuo interesse.";
        this.deleteUpperLabel = "CANCELLA";
        this.continueUpperLabel = "CONTINUA";
        this.acceptLowerLabel = "accetta";
        this.licensesLabel = "Licenze";
        // These seven labels share the xxx token and end with ": ", so a value appended directly
        // after stays separated from the colon by the space.
        this.callsTodayLabel = "Numero di chiamate con xxx oggi: ";
        this.callsThisWeekLabel = "Numero di chiamate con xxx questa settimana: ";
        this.callsThisMonthLabel = "Numero di chiamate con xxx questo mese: ";
        this.talkMinutesTodayLabel = "Minuti di conversazione con xxx oggi: ";
        this.talkMinutesWeekLabel = "Minuti di conversazione con xxx questa settimana: ";
        this.talkMinutesMonthLabel = "Minuti di conversazione con xxx questo mese: ";
        this.talkMinutesTotalLabel = "Minuti di conversazione con xxx in totale: ";
        // unwantedCallLabel and unwantedCallTitle hold identical text but stay separate fields.
        this.unwantedCallLabel = "Chiamata indesiderata";
        this.unwantedCallTitle = "Chiamata indesiderata";
        this.searchResultLabel = "Risultato ricerca";
        this.unknownContactLabel = "Contatto sconosciuto";
        this.setReminderLabel = "Imposta un promemoria";
        this.deleteAdsLabel = "Elimina la pubblicità";
        this.searchGoogleLabel = "Cerca su Google";
        this.notifyFriendsLabel = "Avvisa i tuoi amici";
        this.missedUnansweredLabel = "Chiamata senza risposta";
        this.alternativesLabel = "Alternative";
        this.detailsLabel = "Dettagli";
        this.identifyContactLabel = "Identifica contatto";
        this.enterNameLabel = "Inserisci nome";
        // This has the same text as cancelLabel but is a separate field. Editing one leaves the
        // other, and the later Annulla fields, unchanged.
        this.cancelAltLabel = "Annulla";
        // ### marks a single insertion point here, unlike the paired markers in
        // acceptPrivacyEulaText.
        this.callBackLabel = "Richiama ###";
        this.avoidUnwantedCallsLabel = "Evita le chiamate indesiderate";
        // Holds one ### token and two \n line breaks. It ends with ": " so that whatever is
        // appended follows the colon.
        this.spamShareMessage = "Ciao, volevo solo avvisarti che sto ricevendo chiamate indesiderate da questo numero: ###\n\nSe vuoi ricevere notifiche relative allo spam, scarica questa app con ID chiamante: ";
        // Unlike spamShareMessage, this has no ### token and ends with a bare colon and no
        // trailing space. Anything appended directly follows the colon with nothing in between.
        this.shareContactMessage = "Ciao, voglio condividere con te questo contatto. Clicca sull'allegato per salvare il contatto.\n\nScarica CIA per identificare i numeri sconosciuti:";
        this.cancelSecondLabel = "Annulla";
        this.numberBlockedLabel = "Numero bloccato";
        this.numberUnblockedLabel = "Numero sbloccato";
        this.chooseTimeLabel = "Scegli un orario";
        // The durations are written as digits inside the literals (5, 30, 1), so these labels
        // carry no token to fill.
        this.fiveMinutesLabel = "5 minuti";
        this.thirtyMinutesLabel = "30 minuti";
        this.oneHourLabel = "1 ora";
        this.customTimeLabel = "Orario personalizzato";
        this.busyCallLaterText = "In questo momento non posso parlare, ti chiamo più tardi";
        this.busyMessageText = "In questo momento non posso parlare, mandami un messaggio";
        this.onMyWayDotsText = "Sto arrivando...";
        this.customMessageLabel = "Messaggio personalizzato";
        this.smsLabel = "SMS";
        this.ignoreLabel = "Ignora";
        this.readMoreLabel = "Leggi di più";
        this.confirmBlockContactText = "Sei sicuro/a di voler bloccare questo contatto?";
        this.privateNumberDotsLabel = "Numero privato...";
        this.searchingDotsLabel = "Ricerca...";
        this.noAnswerLabel = "Nessuna risposta";
        // saveAltLabel repeats saveLabel, and saveUpperLabel holds the capitalised form in its own
        // literal. The three can therefore differ independently.
        this.saveAltLabel = "Salva";
        // ##1 is a different token from ###; the two are not interchangeable.
        this.missedCallAtText = "Chiamata persa alle: ##1";
        this.contactSavedLabel = "Contatto salvato";
        this.sendLabel = "Invia";
        this.writeReviewOptionalHint = "Scrivi una recensione (opzionale)";
        this.writeReviewLabel = "Scrivi una recensione";
        this.rateCompanyLabel = "Valuta questa azienda";
        this.missedCallLabel = "Chiamata persa";
        this.callCompletedLabel = "Chiamata ultimata";
        // noAnswerLabel, noAnswerAltLabel and noAnswerTitle all hold Nessuna risposta, each in its
        // own field.
        this.noAnswerAltLabel = "Nessuna risposta";
        this.identifyCallerText = "Identifica chi ti chiama, anche coloro che non sono presenti nella tua lista contatti.";
        this.versionLabel = "Versione";
        // %s is a java.util.Formatter specifier, so formatting this string expects one argument. A
        // literal percent sign added here would have to be written as %%.
        this.welcomeToFormat = "Benvenuto/a su %s";
        this.goToAppLabel = "Vai all'app";
        this.blockLabel = "Blocca";
        this.helpOthersText = "Aiuta gli altri ad identificare questo numero";
        this.thanksForHelpText = "Grazie per il tuo aiuto!";
        this.saveUpperLabel = "SALVA";
        this.okLabel = "OK";
        // The single-quoted 'overlay' matches the spelling used in postCallOverlayNotice, so the
        // permission reads the same in both places.
        this.overlayPermissionLabel = "Permesso 'overlay'";
        this.dontAskAgainLabel = "Non chiedermelo più";
        this.callBlockingLabel = "Blocco chiamate";
        this.manageBlockedNumbersLabel = "Gestisci numeri bloccati";
        this.callLogAltLabel = "Registro chiamate";
        this.whatToBlockLabel = "Cosa bloccare";
        this.howToBlockLabel = "Come bloccare";
        this.myBlockedNumbersLabel = "I miei numeri bloccati";
        this.hiddenNumbersLabel = "Numeri nascosti";
        this.internationalNumbersLabel = "Numeri internazionali";
        this.addManuallyLabel = "Aggiungi manualmente";
        this.unknownCallersLabel = "Chiamanti che mostrano i propri numeri come sconosciuto";
        this.differentPrefixCallersLabel = "Chiamanti con un prefisso nazionale diverso dal tuo numero";
        this.myListLabel = "La mia lista";
        this.myContactsLabel = "I miei contatti";
        this.blockPrefixLabel = "Blocca prefisso";
        this.blockNumbersStartingText = "Blocca numeri che iniziano per:";
        this.enterPrefixLabel = "Inserisci prefisso";
        this.filterCountryLabel = "Filtra Paese o numero";
        this.blockNumberLabel = "Blocca numero";
        this.enterNumberLabel = "Inserisci numero";
        this.waitLabel = "Attendi...";
        this.prefixLabel = "Prefisso";
        this.manualLabel = "Manuale";
        this.contactLabel = "Contatto";
        this.callInfoContactsText = "Informazioni chiamata dopo una chiamata da un numero non presente nel tuo elenco contatti con più opzioni per gestire le informazioni sul contatto";
        this.adsPersonalizationLabel = "Personalizzazione annunci";
        // A single \n separates the two sentences. The second starts on a new line with no blank
        // line between them, unlike the \n\n in spamShareMessage and shareContactMessage.
        this.exceptionalFeatureText = "Questa eccezionale funzionalità ti mostrerà informazioni su un chiamante non presente nel tuo elenco contatti. Avrai anche molte opzioni per gestire facilmente le informazioni sul contatto.\nL'eliminazione di questa eccellente funzionalità ti impedirà di vedere queste utili informazioni.";
        this.continueLabel = "Continua";
        this.keepItLabel = "Mantienilo";
        // The \n is followed by a space, so the second line of this value begins with a space
        // character.
        this.confirmNoCallInfoText = "Sei sicuro?\n Non potrai vedere nessuna informazione sulle chiamate.";
        this.featureCallerInfoText = "Questa eccezionale funzionalità fornisce informazioni su chiunque chiami e ti aiuta a evitare i chiamanti indesiderati";
        this.settingsLabel = "Impostazioni";
        this.alwaysShowCallInfoLabel = "Mostra sempre le informazioni chiamata";
        // callInfoSettingsTitle starts a run of title and description pairs: missedCallTitle with
        // missedCallInfoText, callCompletedTitle with callCompletedInfoText, and noAnswerTitle
        // with afterUnansweredInfoText.
        this.callInfoSettingsTitle = "Impostazioni informazioni chiamata";
        this.missedCallTitle = "Chiamata persa";
        this.missedCallInfoText = "Informazioni chiamata dopo una chiamata persa con più opzioni per gestire le informazioni sul contatto.";
        this.callCompletedTitle = "Chiamata completata";
        this.callCompletedInfoText = "Informazioni chiamata dopo che una chiamata è stata completata con più opzioni per gestire le informazioni sul contatto.";
        this.noAnswerTitle = "Nessuna risposta";
        this.afterUnansweredInfoText = "Informazioni chiamata dopo una chiamata senza risposta con più opzioni per gestire le informazioni sul contatto.";
        this.unknownCallerTitle = "Chiamante sconosciuto";
        this.extraFeaturesLabel = "Funzionalità aggiuntive";
        this.showInfoForContactsLabel = "Mostra informazioni chiamata per i contatti";
        this.showReminderNotifLabel = "Mostra promemoria nelle notifiche";
        this.otherLabel = "Altro";
        this.deleteDataAltLabel = "Elimina i dati e i contenuti";
        this.adjustAdsQuestion = "Adatta personalizzazione annunci?";
        this.adjustAdsText = "Continuando, puoi adattare le tue preferenze per gli annunci personalizzati.";
        this.cancelThirdLabel = "Annulla";
        // continueAltLabel repeats continueLabel, and licensesAltLabel repeats licensesLabel. Each
        // copy is a separate field.
        this.continueAltLabel = "Continua";
        this.informationLabel = "Informazioni";
        this.readTermsPrivacyText = "Leggi le condizioni di utilizzo e di privacy";
        this.licensesAltLabel = "Licenze";
        this.reportIssueLabel = "Segnala problema";
        this.emailIssueLabel = "Problema e-mail";
        this.continueEmailDataText = "Continuando verrai guidato alla posta elettronica, in cui sarà allegato un file di dati.";
        this.crashFileText = "Il file contiene dati relativi all'arresto anomalo correlati al problema nell'applicazione. I dati raccolti sono utilizzati solamente per informarci degli arresti anomali nell'applicazione, per permettere agli sviluppatori di analizzare le cause dell'errore e correggere gli errori negli aggiornamenti futuri. Il file non identifica in alcun modo gli utenti, né raccoglie alcuna informazione personale e verrà usato solamente per risolvere il problema segnalato.";
        this.crashConsentText = "Scegliendo di continuare, confermi di acconsentire a questo servizio di detenere diritti illimitati di raccogliere dati di reporting sugli arresti anomali per le suddette finalità.";
        this.untitledLabel = "Senza titolo";
        this.cancelFourthLabel = "Annulla";
        this.todayLabel = "Oggi";
        this.tomorrowLabel = "Domani";
        this.messagesLabel = "Messaggi";
        this.sendEmailLabel = "Manda Email";
        this.calendarLabel = "Calendario";
        this.webLabel = "Web";
        this.cannotCallNumberText = "Non è possibile chiamare questo numero";
        this.sendingSmsText = "Invio sms in corso...";
        // XX follows "Errore:" and is kept verbatim as uppercase letters.
        this.smsFailedText = "Invio SMS fallito. Errore: XX";
        this.viewCallInfoLabel = "Visualizza informazioni chiamata";
        this.enableCallInfoText = "Abilita informazioni di chiamata per future chiamate";
        this.enableLabel = "Abilita";
        // searchingInProgressLabel and searchingDotsLabel both end in three dots but have
        // different wording (Ricerca in corso... versus Ricerca...).
        this.searchingInProgressLabel = "Ricerca in corso...";
        this.deleteSuccessText = "Eliminazione dei dati riuscita!";
        this.deleteFailedText = "Eliminazione dei dati non riuscita. Riprova più tardi";
        this.themeSwitchText = "Passa dal tema scuro a quello chiaro e viceversa per la schermata delle informazioni di chiamata.";
        this.appearanceLabel = "Aspetto";
        // The trailing \n is part of the value, so any text placed directly after this title
        // starts on a new line.
        this.nightModeTitle = "Modalità notturna\n";
        this.nightModeAvailableText = "La modalità notturna è ora disponibile.";
        // micMutedLabel and micOnLabel, and ringerMutedLabel and ringerOnLabel below, form off and
        // on pairs of status texts.
        this.micMutedLabel = "Microfono silenziato";
        this.micOnLabel = "Microfono acceso";
        this.newFeatureLabel = "Nuova funzionalità";
        this.ringerMutedLabel = "Suoneria silenziata";
        this.ringerOnLabel = "Suoneria attivata";
        this.shareExperienceLabel = "Condividi la tua esperienza";
        this.tryItLabel = "Provala!";
        this.customMessageDeletedText = "Il tuo messaggio personalizzato è stato eliminato.";
        // termsUpdatedText ends with a question mark, and yesAcceptLabel below holds an
        // affirmative reply text.
        this.termsUpdatedText = "Gentile utente, l'app è stata aggiornata di recente; e poiché desideriamo continuare a offrirti un prodotto sicuro e vantaggioso, ti invitiamo a leggere le recenti condizioni generali. Accetti queste condizioni?";
        this.newsWeatherFeaturesText = "Gentile utente, l'app è stata recentemente aggiornata, con funzionalità aggiuntive come notizie e schede meteo in questa schermata informazioni.";
        this.appUpdatedTitle = "App aggiornata";
        this.yesAcceptLabel = "Sì, accetto";
        // learnMoreLabel (Per saperne di più) and readMoreLabel (Leggi di più) hold different
        // texts, so editing one does not change the other.
        this.learnMoreLabel = "Per saperne di più";
    }
}
