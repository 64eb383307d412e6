/*
 * Supplies Tagalog text for the shared interface strings. Its only member is a constructor that
 * assigns a value to each inherited LocalizedStrings.StringsBase field it covers, so an instance
 * can be read as soon as it is built. Marker tokens inside the texts are copied verbatim, and
 * fields not named here keep whatever StringsBase gives them.
 */
package app.core;

public class TagalogStrings extends LocalizedStrings.StringsBase {
	
	/**
	 * Protected, so only subclasses or code in app.core can create it. Java runs the StringsBase
	 * constructor before this body, so each assignment here replaces any value that constructor
	 * gave the same field.
	 */
	protected TagalogStrings() {
		usedPreferencesNotice = "Ginamit namin ang iyong mga preperensya sa app para mabigyan ka ng mas mahusay na performance";
		dualAppCallInfoNotice = "Mayroon kang dalawang app na may impormasyon ng tawag. Priyoridad ang iba pang app";
		settingsUpdatedNotice = "Na-update ang mga setting para mabigyan ka ng mas mahusay na performance";
		eulaRequiredNotice = "Nangangailangan ang setting na ito ng pagtanggap ng EULA";
		missingPermission = "Kulang ng Pahintulot";
		exitLabel = "Umalis";
		cancelLabel = "I-cancel";
		// Two pairs of ### markers wrap two phrases inside the sentence; keep both pairs, in
		// order, around the matching phrases.
		acceptPrivacyEulaText = "Mangyaring tanggapin ang aming ###Patakaran sa Privacy### at ###End User License Agreement###";
		thisCall = "Tawag na ito";
		callStarted = "Sinimulan ang Tawag:";
		callDuration = "Tagal ng Tawag:";
		sorryCannotTalkNow = "Pasensya na, hindi akong pwedeng makipag-usap sa ngayon";
		callLaterMessage = "Pwede ba kitang tagawan sa ibang pagkakataon?";
		onMyWay = "Paparating na ako";
		writePrivateMessage = "Magsulat ng personal na mensahe";
		// The trailing three dots are separate characters, whereas onTheWayEllipsis further down
		// uses the single … character.
		remindMe = "Paalalahanan mo ako tungkol sa ...";
		messageSent = "Ipinadala ang mensahe";
		searchNumber = "Maghanap ng Numero";
		recent = "Kamakailan";
		createReminder = "Gumawa ng Bagong Paalala";
		save = "I-save";
		quoteOfDay = "Quote para sa araw na ito";
		duration = "Tagal";
		privateNumber = "Pribadong numero";
		// Ends in a space after the colon, unlike callStarted and callDuration, so anything
		// appended directly to it is separated by that space.
		callEndedPrefix = "Natapos na ang Tawag: ";
		incomingCall = "Papasok na tawag";
		yourLocation = "Lyong lokasyon";
		adPersonalization = "Personalisasyon ng ad";
		callSettingsTitle = "Mga Setting - Tawag";
		accept = "Tinatanggap ko";
		// Contains the bare token app_name, a different spelling from the #APP_NAME token in later
		// texts; keep each exactly as written.
		appUpdatedMessage = "In-update ang app_name – mangyaring tanggapin ang Patakaran sa Privacy at EULA.";
		realtimeCallInfo = "Impormasyon ng real-time call";
		afterCallOptionsNote = "Ang aftercall ay maaari lang maging aktibo sa naka-activate na isang ibang feature ng aftercall.";
		permissionsNeededMessage = "Upang i-enable ang mga function ng aftercall dapat ibigay ang lahat ng pahintulot. Gusto mo bang baguhin ang mga setting para sa pahintulot?";
		overlayPermissionMessage = "Upang magamit ang libreng feature na aftercall, dapat kaming humingi ng pahintulot para sa overlay. Pagkatapos ma-enable ang pahintulot, pindutin lang ang bumalik";
		freeAfterCallOptions = "Libreng aftercall";
		// The backslashes escape the double quotes so they become part of the text; these first
		// three hints share one sentence frame and differ only in the quoted setting name.
		autoStartHint = "Isang pahabol! Mag-scroll pababa sa app na ito at paganahin ang \"Autostart\" sa mga setting, upang gumana nang maayos ang app.";
		startupAppsHint = "Isang pahabol! Mag-scroll pababa sa app na ito at paganahin ang \"Mga Startup app\" sa mga setting, upang gumana nang maayos ang app.";
		autoLaunchHint = "Isang pahabol! Mag-scroll pababa sa app na ito at paganahin ang \"Auto Launch\" sa mga setting, upang gumana nang maayos ang app.";
		protectedAppsHint = "Isang pahabol! Mangyaring idagdag ang app na ito sa \"Mga protektadong app\" sa mga setting, upang gumana nang maayos ang app.";
		// #APP_NAME appears in seven of the texts from here through notActivatedInfo, while
		// finishSetup and activate carry no marker.
		useAppFully = "Sulitin ang #APP_NAME";
		finishSetupHint = "Sa pagkumpleto ng pag-setup, maaaring matukoy ng #APP_NAME ang mga tawag at tulungan protektahan ka mula sa spam sa telepono.";
		setupNotCompleteHint = "Kung hindi mo kukumpletuhin ang pag-setup, hindi ka matutulungan ng  #APP_NAME matukoy ang mga spam caller.";
		finishSetup = "Kumpletuhin ang Pag-setup";
		setupIncompleteWarning = "Hindi matutukoy ng #APP_NAME at tulungan protektahan ka mula sa mga spam caller kung hindi mo kukumpletuhin ang pag-set up ng app.";
		activate = "I-activate";
		notActivatedWarning = "Hindi matutukoy ng #APP_NAME at tulungan protektahan ka mula sa mga spam caller kung hindi mo i-enable ang mga setting.";
		activateSettingsInfo = "Sa pag-enable ng mga setting, matutukoy ng #APP_NAME ang mga tawag at tulungan protektahan ka mula sa spam sa telepono.";
		notActivatedInfo = "Kung hindi mo ie-enable ang mga setting, hindi ka matutulungan ng #APP_NAME na matukoy ang mga spam caller.";
		callListPermissionInfo = "Sa pamamagitan ng pagpapahintulot sa permisong ito magkakaroon ng access ang app sa Log ng Tawag ng telepono mo upang matukoy ang mga numero.";
		callList = "Log ng Tawag";
		proceed = "Magpatuloy";
		goodMorning = "Magandang umaga";
		goodAfternoon = "Magandang hapon";
		goodEvening = "Magandang gabi";
		addCallerToContacts = "Idagdag ang tumatawag sa iyong mga contact";
		// Holds two distinct literal markers, XX:XX and then YY:YY; keep them distinct and in this
		// order.
		sunTimesText = "Ngayong araw, sisikat ang araw nang XX:XX at lulubog nang YY:YY";
		summary = "Buod";
		lastCall = "Huling tawag";
		editContact = "I-edit ang contact";
		alternateCompany = "Iba pang negosyo";
		licenses = "Mga lisensiya";
		// Each of the seven count and minute texts from here on carries the marker xxx and ends
		// with a colon and space, so a value appended directly is separated from the label.
		callsCountToday = "Bilang ng mga tawag kay xxx ngayong araw: ";
		callsCountWeek = "Bilang ng mga tawag kay xxx sa linggong ito: ";
		callsCountMonth = "Bilang ng mga tawag kay xxx sa buwang ito: ";
		minutesToday = "Mga minutong itinawag kay xxx ngayong araw: ";
		minutesWeek = "Mga minutong itinawag kay xxx sa linggong ito: ";
		minutesMonth = "Mga minutong itinawag kay xxx sa buwang ito: ";
		minutesTotal = "Mga minutong itinawag kay xxx sa kabuuan: ";
		// unknownCallerLabel and unknownCaller hold identical text but are separate fields, so
		// changing one leaves the other as it is; the same holds for save and saveAction, noAnswer
		// and noAnswerLabel, and cancel and cancelButton.
		unknownCallerLabel = "Spam na tumatawag";
		unknownCaller = "Spam na tumatawag";
		searchResult = "Resulta sa paghahanap";
		unknownContact = "Hindi kilalang contact";
		setReminder = "I-set ang paalala";
		removeAds = "Tanggalin ang mga patalastas";
		searchGoogle = "Maghanap sa Google";
		notifyFriends = "Balaan ang iyong mga kaibigan";
		missedCallUnanswered = "Hindi sinagot na tawag";
		alternatives = "Mga Alternatibo";
		details = "Mga Detalye";
		identifyContact = "Makilala ang contact";
		enterName = "Ilagay ang pangalan";
		cancel = "Kanselahin";
		// A single ### marks one spot in this text, unlike the paired markers in
		// acceptPrivacyEulaText.
		callBackPrefix = "Tawagan muli ###";
		avoidSpamCalls = "Iwasan ang mga Spam na Tawag";
		// The \n\n pair inserts a blank line between the spam note and the download invitation;
		// the ### marker sits before it, and the text ends with a colon and space.
		spamShareMessage = "Kumusta, gusto ko lang ipaalam sa iyo na nakakatanggap ako ng spam na tawag mula sa numerong ito: ### \n\nKung gusto mong makatanggap ng mga alerto sa spam, i-download ang app na ito ng may caller ID: ";
		// Contains one \n line break and ends with a colon but no trailing space, unlike
		// spamShareMessage.
		shareContactMessage = "Kumusta, gusto kong ibahagi ang contact na ito sa iyo. I-click ang attachment para i-save ang contact. \nI-download ang CIA para makilala ang mga hindi kilalang numero:";
		undo = "I-undo";
		numberBlocked = "Naka-block ang numero";
		numberUnblocked = "Naka-unblock ang numero";
		selectTime = "Pumili ng oras";
		fiveMinutes = "5 minuto";
		thirtyMinutes = "30 minuto";
		oneHour = "1 oras";
		customTime = "Custom na oras";
		cannotTalkCallLater = "Hindi makakausap ngayon, tatawagan kita mamaya";
		cannotTalkNowText = "Hindi makakausap ngayon, i-text mo ako";
		// Uses the single … character, as pleaseWait does, while privateNumberEllipsis and
		// searching use three separate dots.
		onTheWayEllipsis = "Paparating na ako…";
		customMessage = "Custom na mensahe";
		sms = "SMS";
		dismiss = "I-dismiss";
		readMore = "Basahin pa";
		confirmBlockContact = "Sigurado ka bang gusto mong i-block ang contact na ito?";
		privateNumberEllipsis = "Pribadong numero...";
		searching = "Naghahanap...";
		noAnswer = "Walang sagot";
		saveAction = "I-save";
		// ##1 is a literal marker with two hashes, different from the ### markers used above.
		missedCallAt = "Hindi nasagot na tawag noong: ##1";
		contactSaved = "Na-save ang contact";
		send = "Ipadala";
		writeReviewOptional = "Magsulat ng review (opsyonal)";
		writeReview = "Magsulat ng review";
		rateCompany = "I-rate ang kumpanyang ito";
		missedCall = "Hindi nasagot na tawag";
		callCompleted = "Nakumpleto ang tawag";
		noAnswerLabel = "Walang sagot";
		callerIdDescription = "Kilalanin ang mga tumatawag - kahit ang mga wala sa iyong listahan ng contact.";
		version = "Bersyon";
		// %s is the java.util.Formatter conversion for one argument; if this text goes through
		// String.format, exactly one value fills it, and a literal percent sign would have to be
		// doubled.
		welcomeFormat = "Welcome sa %s";
		goToApp = "Pumunta sa app";
		block = "I-block";
		helpIdentify = "Tulungan ang iba pa na makilala ang numerong ito";
		thanksForHelp = "Salamat sa pagtulong!";
		// saveUpper and deleteUpper are stored already in capitals rather than derived from other
		// fields at runtime.
		saveUpper = "I-SAVE";
		overlayPermission = "Pahintulot para sa Overlay";
		ok = "Okay";
		dontAskAgain = "Huwag nang tanungin muli";
		callBlocking = "Pag-block ng Tawag";
		manageBlockedNumbers = "Pamahalaan ang mga naka-block na tawag";
		callLog = "Log sa pagtawag";
		whatToBlock = "Ano ang iba-block";
		howToBlock = "Paano iba-block";
		blockedNumbers = "Mga naka-block kong numero";
		hiddenNumbers = "Mga nakatagong numero";
		internationalNumbers = "Mga international na numero";
		addManually = "Idagdag nang manu-mano";
		unknownNumberCallers = "Mga tumatawag na ipinapakita ang kanilang mga numero bilang hindi alam";
		differentPrefixCallers = "Mga tumatawag na may prefix ng bansa na iba mula sa iyong sariling numero";
		myList = "Listahan ko";
		myContacts = "Mga contact ko";
		blockPrefix = "I-block ang prefix";
		blockNumbersStartingWith = "I-block ang mga numero na nagsisimula sa:";
		enterPrefix = "Ilagay ang prefix";
		filterCountryOrNumber = "I-filter ang bansa o numero";
		blockNumber = "I-block ang numero";
		enterNumber = "Ilagay ang numero";
		pleaseWait = "Pakihintay…";
		prefix = "Prefix";
		manual = "Manu-manol";
		contact = "Contact";
		deleteUpper = "TANGGALIN";
		// Long descriptions such as this one are single literals; featureDescription and
		// confirmNoInfo embed \n breaks, so their text spans several lines.
		callInfoDescription = "Impormasyon ng tawag matapos ang tawag na mula sa isang numero na wala sa listahan ng iyong contact, na may maraming opsyon upang mapangasiwaan ang impormasyon ng contact.";
		adPersonalizationTitle = "Pag-personalize ng Ad";
		featureDescription = "Nagpapakita ang mahusay na feature na ito ng impormasyon ukol sa tumatawag na wala sa listahan ng contact mo. Magkakaroon ka rin ng maraming opsyon upang madaling mapangasiwaan ang impormasyon ng contact. \n\nKapag hindi pinagana ang magandang feature na ito, hindi mo makikita ang kapaki-pakinabang na impormasyon.";
		continueAction = "Magpatuloy";
		keepIt = "Panatilihin ito";
		confirmNoInfo = "Sigurado ka ba? \nHindi mo makikita ang anumang impormasyon ng tumatawag.";
		callerInfoFeature = "Ang mahusay na feature na ito ay nagbibigay sa iyo ng impormasyon ukol sa sinumang tumatawag sa iyo, at tumutulong ito sa iyong maiwasan ang mga spam caller";
		settings = "Mga Setting";
		alwaysShowCallInfo = "Laging ipakita impormasyon ng tawag";
		callInfoSettings = "Mga setting ng impormasyon ng tawag";
		missedCallTitle = "Di-nasagot na tawag";
		missedCallInfo = "Impormasyon ng tawag matapos di-nasagot ang tawag, na may maraming opsyon upang mapangasiwaan ang impormasyon ng contact.";
		callCompletedTitle = "Nakumpletong pagtawag";
		completedCallInfo = "Impormasyon ng tawag matapos makumpleto ang pagtawag, na may maraming opsyon upang mapangasiwaan ang impormasyon ng contact.";
		noAnswerTitle = "Walang sumasagot";
		unansweredCallInfo = "Impormasyon ng tawag matapos ng hindi nasagot ang tawag, na may maraming opsyon upang mapangasiwaan ang impormasyon ng contact.";
		unknownCallerTitle = "Hindi Kilalang tumatawag";
		extras = "Mga Karagdagan";
		showCallInfoForContacts = "Ipakita ang impormasyon ng tawag para sa mga contact";
		showRemindersInNotifications = "Ipakita ang mga paalala sa mga notification";
		other = "Iba pa";
		deleteDataAndContent = "I-delete ang iyong data at nilalaman";
		adjustAdsQuestion = "Ipasadya ang Pag-personalize ng Ad?";
		adjustAdsText = "Sa pagpapatuloy, maaari mong ipasadya ang iyong mga preperensya para sa personalized na ad.";
		cancelButton = "Kanselahin";
		// proceed, continueAction and continueButton all hold Magpatuloy as three independent
		// fields.
		continueButton = "Magpatuloy";
		about = "Tungkol Sa";
		readTermsPrivacy = "Basahin ang mga patakaran sa paggamit at privacy";
		licensesAlt = "Mga Lisensya";
		reportIssue = "Iulat ang isyu";
		emailIssue = "Email ukol sa isyu";
		emailAttachmentNote = "Sa pagpapatuloy, dadalhin ka sa iyong mail, kung saan nakalakip ang data file.";
		crashFileDescription = "Naglalaman ang file na ito ng data ng pag-crash na may kaugnayan sa isyu sa application mo. Ginagamit lamang ang nakolektang data para ipaalam sa amin ang mga pag-crash sa iyong application upang maanalisa ng aming mga developer ang mga dahilan ng error at ayusin ang anumang magiging isyu sa mga update sa hinaharap. Ang file ay hindi tumutukoy, sa anumang paraan, sa mga user o mangongolekta ng anumang personal na impormasyon at gagamitin lamang ito para resolbahin ang mga naiulat na isyu.";
		crashConsent = "Sa pagpapatuloy kinukumpirma mo na sumasang-ayon kang magkaroon ng walang limit na karapatan ang serbisyong ito upang mangolekta ng pag-uulat ng data ng pag-crash para sa mga layuning nabanggit sa itaas.";
		untitled = "Walang pamagat";
		today = "Ngayon";
		tomorrow = "Bukas";
		messages = "Mga Mensahe";
		sendMail = "Magpadala ng Mail";
		calendar = "Kalendaryo";
		web = "Web";
		termsUpdated = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
		updatedFeatures = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
		appUpdatedTitle = "App Updated";
		yesAccept = "Yes - Accept";
		// readMore2 is a separate field from readMore with different text, so each one changes
		// independently.
		readMore2 = "Read More";
	}
}
