/*
 * Supplies the Slovene texts for the app's localized string set: the constructor fills inherited
 * fields of LocalizedStrings.StringsBase with fixed literals, one assignment per field. Fields not
 * assigned here keep whatever value the base class gives them. The constructor is protected, so
 * instances come from this package or a subclass. Several values carry marker tokens (###,
 * #APP_NAME, app_name, xxx, ##1, XX:XX, %s) whose exact spelling differs from string to string, so
 * wording edits should keep each token exactly as written.
 */
package app.core;

public class SloveneTexts extends LocalizedStrings.StringsBase {
	protected SloveneTexts() {
		skip = "Pustite";
		cancel = "Prekliči";
		// The ### marks bracket two phrases inside the sentence, four marks in all; an edit that
		// drops one leaves an odd count and unbalanced pairs.
		consentText = "Sprejmite naš ###Pravilnik o zasebnosti### in ###licenčno pogodbo za končne uporabnike###";
		thisCall = "Ta klic";
		callStarted = "Začetek klica:";
		callDuration = "Trajanje klica:";
		busyMessage = "Žal trenutno ne morem govoriti";
		callLaterMessage = "Te lahko pokličem pozneje?";
		onTheWay = "Sem že na poti";
		writePrivateMessage = "Napišite osebno sporočilo";
		remindMe = "Opomni me na ...";
		messageSent = "Sporočilo je poslano";
		searchNumber = "Iskanje številke";
		recent = "Nedavno";
		createReminder = "Ustvari nov opomnik";
		save = "Shrani";
		quoteLabel = "Misel dneva";
		duration = "Trajanje";
		privateNumberLabel = "Zasebna številka";
		// Of the three call-time labels, only callEndedPrefix already ends with a space after its
		// colon, so text joined to it directly reads without a gap.
		callEndedPrefix = "Konec klica: ";
		incomingCall = "Dohodni klic";
		yourLocation = "Vaša lokacija";
		adPersonalization = "Personalizacija oglasa";
		callSettingsTitle = "Nastavitve – klic";
		accept = "Sprejmem.";
		// Here app_name is lowercase with no leading #, unlike the #APP_NAME token in texts
		// further down; keep each spelling as it stands.
		appUpdatedMessage = "Aplikacija app_name je bila posodobljena – sprejmite posodobljeno Politiko zasebnosti in EULA.";
		realtimeCallInfo = "Informacije o klicu v realnem času";
		afterCallOptionsNote = "Naknadni klic je lahko aktiven samo z vsaj eno drugo aktivirano funkcijo naknadnega klica.";
		permissionsNeededMessage = "Če želite omogočiti funkcije naknadnega klica, morate odobriti vsa dovoljenja. Ali želite spremeniti nastavitve dovoljenj?";
		overlayPermissionMessage = "Če želite uporabljati brezplačno funkcijo naknadnega klica, morate odobriti dovoljenje za prekrivanje. Ko ste ga odobrili, samo pritisnite nazaj.";
		freeAfterCallOptions = "Brezplačni naknadni klic";
		// The escaped \" puts literal double quotes around the settings label; autoStartHint and
		// autoLaunchHint hold the same string, while startupAppsHint names a different label.
		autoStartHint = "Še nekaj! V nastavitvah se pomaknite navzdol do te aplikacije in omogočite \"Samodejni zagon\", da lahko aplikacija deluje tako kot mora.";
		startupAppsHint = "Še nekaj! V nastavitvah se pomaknite navzdol do te aplikacije in omogočite \"Zagonske aplikacije\", da lahko aplikacija deluje tako kot mora.";
		autoLaunchHint = "Še nekaj! V nastavitvah se pomaknite navzdol do te aplikacije in omogočite \"Samodejni zagon\", da lahko aplikacija deluje tako kot mora.";
		whitelistHint = "Še nekaj! V nastavitvah dodajte to aplikacijo med \"Zaščitene aplikacije\", da lahko deluje tako kot mora.";
		// #APP_NAME is part of each of these setup texts and stays in upper case with its leading
		// #.
		useAppFully = "Pridobite največ iz #APP_NAME";
		finishSetupHint = "Ko dokončate nastavitev, lahko #APP_NAME prepozna klice in vas zaščiti pred neželenimi klici.";
		unfinishedSetupHint = "Če ne zaključite nastavitve, #APP_NAME ne more pomagati pri prepoznavanju neželenih klicateljev.";
		finishSetup = "Zaključi nastavitev";
		setupIncompleteWarning = "#APP_NAME ne more pomagati pri prepoznavanju neželenih klicateljev, če ne zaključite nastavitve aplikacije.";
		activate = "Aktiviraj";
		notActivatedWarning = "#APP_NAME ne more pomagati prepoznati in vas zaščititi pred neželenimi klicatelji, če ne omogočite nastavitev.";
		activateSettingsInfo = "Ko omogočite nastavitve, lahko #APP_NAME prepoznava klice in vas zaščiti pred neželenimi klici.";
		notActivatedInfo = "Če ne omogočite nastavitev, #APP_NAME ne more pomagati pri prepoznavanju neželenih klicateljev.";
		callListPermissionInfo = "S tem, ko omogočite dovoljenje, bo imela aplikacija dostop do vašega Dnevnika klicev za prepoznavanje številk.";
		callList = "Dnevnika klicev";
		continueLabel = "Nadaljujte";
		goodMorning = "Dobro jutro";
		goodAfternoon = "Dober dan";
		goodEvening = "Dober večer";
		addCallerToContacts = "Dodaj klicatelja v stike";
		// XX:XX and YY:YY are two different tokens in one sentence, so each can still be found on
		// its own in the text.
		sunTimesText = "Danes bo sonce vzšlo ob XX:XX in zašlo ob YY:YY";
		summary = "Povzetek";
		lastCall = "Zadnji klic";
		editContact = "Uredi stik";
		alternateCompany = "Druga področja";
		removeDataAndContent = "Izbriši svoje podatke in vsebino";
		changeAdsQuestion = "Želite prilagoditi personalizacijo oglasa?";
		adPreferencesNote = "Z nadaljevanjem lahko prilagodite svoje nastavitve za personalizirane oglase.";
		removeDataConfirm = "Ste prepričani? Če nadaljujete, bodo vsi podatki in vsebina izbrisani. Naše storitve vam ne bodo več na voljo, za nadaljevanje uporabe aplikacije morate privoliti v sodelovanje.";
		deleteUpper = "IZBRIŠI";
		continueUpper = "NAPREJ";
		acceptLowercase = "sprejeti";
		licenses = "Licence";
		// Each of these seven texts holds xxx mid-sentence and ends with ": ", so a value appended
		// directly is set off by a space; for example, callsCountToday + "3" gives "Število klicev
		// z xxx danes: 3".
		callsCountToday = "Število klicev z xxx danes: ";
		callsCountWeek = "Število klicev z xxx ta teden: ";
		callsCountMonth = "Število klicev z xxx ta mesec: ";
		minutesToday = "Število klicanih minut z xxx danes: ";
		minutesWeek = "Število klicanih minut z xxx ta teden: ";
		minutesMonth = "Število klicanih minut z xxx ta mesec: ";
		minutesTotal = "Skupno število klicanih minut z xxx: ";
		unknownCaller = "NEŽELEN klicatelj";
		unknownCallerLabel = "Neželen klicatelj";
		searchResult = "Rezultati iskanja";
		unknownContact = "Neznan stik";
		setReminder = "Nastavi opomnik";
		removeAds = "Odstrani oglase";
		searchGoogle = "Poišči na Googlu";
		notifyFriends = "Opozori prijatelje";
		unansweredCall = "Neodgovorjen klic";
		alternatives = "Druge možnosti";
		details = "Podrobnosti";
		identifyContact = "Prepoznaj stik";
		enterName = "Vnesi ime";
		// cancel, cancelDialog and cancelButton share the word "Prekliči" but are separate fields,
		// so changing one leaves the others as they are.
		cancelDialog = "Prekliči";
		// This ends in a single ### token, unlike the paired marks in consentText.
		callBackPrefix = "Vrni klic ###";
		avoidSpamCalls = "Izogni se neželenim klicem";
		// The \n\n leaves a blank line before the second sentence, and the text ends with ": " for
		// whatever follows it.
		spamShareMessage = "Zdravo, želel sem te obvestiti, da prejemam neželene klice za številko : ### \n\nČe želiš prejemati opozorila o neželenih številkah, prenesite to aplikacijo z ID klicatelja: ";
		shareContactMessage = "Zdravo, s teboj želim deliti ta stik. Klikni na priponko, če ga želiš shraniti.\n\nZa prepoznavanje neznanih številk prenesi aplikacijo CIA:";
		undo = "Razveljavi";
		numberBlocked = "Številka je blokirana";
		numberUnblocked = "Številka je deblokirana";
		selectTime = "Izberi čas";
		fiveMinutes = "5 minut";
		thirtyMinutes = "30 minut";
		oneHour = "1 ura";
		customTime = "Poljubni čas";
		cannotTalkCallLater = "Trenutno ne morem govoriti, te pokličem nazaj.";
		cannotTalkSendMessage = "Trenutno ne morem govoriti, pošlji sporočilo";
		onTheWayText = "Prihajam ...";
		customMessage = "Poljubno sporočilo";
		sms = "SMS";
		giveUp = "Spusti";
		readMore = "Preberi več";
		confirmBlockContact = "Ali ste prepričani, da želite blokirati ta stik?";
		privateNumberPending = "Zasebna številka ...";
		searching = "Iskanje ...";
		noAnswer = "Ni odgovora";
		// save and saveAction share "Shrani", while saveUpper holds the upper-case form; each is
		// set on its own.
		saveAction = "Shrani";
		// ##1 is two hashes and a digit, a token distinct from the ### marks used elsewhere.
		missedCallAt = "Neodgovorjen klic: ##1";
		contactSaved = "Kontakt shranjen";
		send = "Pošlji";
		writeReviewOptional = "Napiši recenzijo (opcijsko)";
		writeReview = "Napiši recenzijo";
		rateCompany = "Oceni podjetje";
		missedCall = "Zgrešen klic";
		callCompleted = "Klic zaključen";
		noAnswerLabel = "Ni odgovora";
		identifyCallers = "Identifikacija klica - tudi kontaktov, ki jih nimate na seznamu.";
		version = "Različica";
		// %s is a java.util.Formatter specifier: String.format(welcomeFormat, "X") gives
		// "Dobrodošli v aplikaciji X", and a literal percent sign added to this text would have to
		// be written as %%.
		welcomeFormat = "Dobrodošli v aplikaciji %s";
		goToApp = "Pojdi v aplikacijo";
		block = "Blokiraj";
		helpIdentify = "Pomagajte drugim, da prepoznajo to številko";
		thanksForHelp = "Hvala za pomoč!";
		saveUpper = "SHRANI";
		ok = "V redu";
		overlayPermission = "Dovoljenje za prekrivanje";
		neverAskAgain = "Ne vprašaj več";
		callBlocking = "Blokiranje klicev";
		manageBlockedNumbers = "Upravljaj blokirane številke";
		callLog = "Dnevnik klicev";
		whatToBlock = "Za blokiranje";
		howToBlock = "Kako blokirati";
		myBlockedNumbers = "Moje blokirane številke";
		hiddenNumbers = "Skrite številke";
		internationalNumbers = "Mednarodne številke";
		addManually = "Dodaj ročno";
		unknownNumberCallers = "Klicatelji, katerih številka je neznana";
		foreignPrefixCallers = "Klicatelji s predpono iz države, ki ni vaša";
		myList = "Moj seznam";
		myContacts = "Moji stiki";
		blockPrefix = "Blokiraj predpono";
		blockNumbersStartingWith = "Blokiraj številke, ki se začnejo s/z:";
		enterPrefix = "Vnesi predpono";
		filterCountryOrNumber = "Filtriraj državo ali številko";
		blockNumber = "Blokiraj številko";
		enterNumber = "Vnesi številko";
		waitPlease = "Prosimo, počakajte ...";
		prefix = "Predpona";
		manual = "Ročno";
		contact = "Stik";
		callInfoDescription = "Informacije o klicu po klicu s številke, ki je ni na vašem seznamu stikov, z več možnostmi upravljanja kontaktnih podatkov";
		adPersonalizationLabel = "Osebna prilagoditev oglasov";
		// The \n\n splits the description into two paragraphs.
		featureDescription = "Ta odlična funkcija vam bo prikazala informacije o klicatelju, ki ni na vašem seznamu stikov. Na voljo boste imeli tudi številne možnosti za upravljanje kontaktnih podatkov. \n\nČe to odlično funkcijo ukinete, teh uporabnih informacij ne boste več videli.";
		continueAction = "Nadaljuj";
		keep = "Obdrži";
		// The \n puts the second sentence on its own line.
		areYouSure = "Ste prepričani? \nVideli ne boste nobenih informacij o klicu.";
		callerInfoFeature = "Ta odlična funkcija vam zagotavlja informacije o katerikoli osebi, ki vas pokliče, in se vam pomaga izogniti neželenim klicem";
		settings = "Nastavitve";
		alwaysShowCallInfo = "Vedno prikaži informacije o klicu";
		callInfoSettings = "Nastavitve informacij o klicih";
		missedCallTitle = "Zgrešen klic";
		missedCallInfo = "Podatki o klicu po zgrešenem klicu z več možnostmi za upravljanje kontaktnih podatkov.";
		callEnded = "Končan klic";
		completedCallInfo = "Podatki o klicu po končanem klicu z več možnostmi za upravljanje kontaktnih podatkov.";
		noAnswerInfo = "Ni odgovora";
		unansweredCallInfo = "Podatki o klicu po neodgovorjenem klicu z več možnostmi za upravljanje kontaktnih podatkov.";
		unknownCallerTitle = "Neznani klicatelj";
		extras = "Dodatki";
		showCallInfoForContacts = "Prikaži informacije o klicih za stike";
		showReminders = "Pokaži opomnike v obvestilih";
		other = "Drugo";
		deleteDataLabel = "Izbrišite svoje podatke in vsebino";
		customizeAdsQuestion = "Prilagodi osebno prilagojene oglase?";
		customizeAdsText = "Z nadaljevanjem lahko prilagodite nastavitve osebno prilagojenih oglasov.";
		cancelButton = "Prekliči";
		continueButton = "Nadaljuj";
		about = "O tem";
		readTermsAndPrivacy = "Preberite pogoje uporabe in zasebnosti";
		licensesLabel = "Licence";
		reportProblem = "Sporoči težavo";
		emailProblem = "Sporoči težavo prek e-pošte";
		emailAttachmentNote = "Z nadaljevanjem boste usmerjeni v svojo e-pošto, kjer bo priložena podatkovna datoteka.";
		crashReportDescription = "Datoteka vsebuje podatke o zrušitvi, povezane s težavo v vaši aplikaciji. Zbrani podatki se uporabljajo samo za obveščanje o zrušitvah vaše aplikacije, da lahko naši razvijalci analizirajo razloge za napako in odpravijo morebitne težave v naslednjih posodobitvah. Datoteka na noben način ne identificira uporabnikov in ne zbira nobenih osebnih podatkov in bo uporabljena izključno za razrešitev sporočene težave.";
		crashReportConsent = "Z nadaljevanjem potrjujete, da se strinjate, da ima ta storitev neomejene pravice zbiranja podatkov za poročanje o zrušitvah v zgoraj navedene namene.";
		untitled = "Brez naslova";
		today = "Danes";
		tomorrow = "Jutri";
		messages = "Sporočila";
		sendMail = "Pošlji pošto";
		calendar = "Koledar";
		web = "Splet";
		// From here to the end the values are English literals within this Slovene set.
		updatedTermsEnglish = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
		updatedFeaturesEnglish = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
		appUpdatedTitle = "App Updated";
		yesAccept = "Yes - Accept";
		readMoreEnglish = "Read More";
	}
}
