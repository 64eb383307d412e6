/*
 * Fills the inherited string fields of LocalizedStrings.StringsBase with Finnish text in a single
 * constructor, so a FinnishStrings object holds its full set of texts as soon as it is built.
 * Nothing in this class picks the language or fills in the placeholders that several texts
 * contain, such as ###, #APP_NAME, xxx and %s. Those tokens stay in the strings as literal
 * characters.
 */
package app.core;

/**
 * Declares no fields of its own, and every assignment below targets an inherited field, so a new
 * text key must be declared in StringsBase before it can be set here.
 */
public class FinnishStrings extends LocalizedStrings.StringsBase {
    
    
    /**
     * Protected, so only code in the app.core package or a subclass can create instances. The body
     * only assigns, and any field it skips keeps whatever value StringsBase gives it.
     */
    protected FinnishStrings() {
     this.NyuletBtnExit = "Poistu";
     this.NyuletBtnCancel = "Peruuta";
     // Letters such as ä and ö appear throughout, so the file must be compiled with the same
     // encoding it is saved in, or these texts come out garbled.
     this.prefsUpdatedNotice = "Olemme päivittäneet sovellusasetuksesi taataksemme paremman suorituskyvyn";
     this.twoAppsCallInfoNotice = "Kaksi sovellusta käyttää puhelutietoja. Toinen sovellus on ensisijainen";
     this.settingsUpdatedNotice = "Asetukset päivitetty paremman suorituskyvyn takaamiseksi";
     this.eulaRequiredNotice = "Tämä asetus vaatii loppukäyttäjän lisenssisopimuksen hyväksyntää";
     this.missingPermission = "Puuttuva lupa";
     // The four ### markers around the two phrases are literal characters in the text. Edits
     // should keep all four, since this class does not process them.
     this.consentText = "Pyydämme hyväksymään ###tietosuojakäytäntömme### ja ### loppukäyttäjän käyttöoikeussopimuksen###";
     // Ends in a colon with no trailing space, unlike callEndedPrefix below, so a value joined on
     // directly would sit right against the colon.
     this.callStarted = "Puhelu alkoi:";
     this.callDuration = "Puhelun kesto:";
     this.cannotTalkNow = "Valitettavasti en voi puhua juuri nyt";
     this.callLaterQuestion = "Voinko soittaa sinulle myöhemmin?";
     this.onMyWay = "Olen matkalla";
     this.writePersonalMessage = "Kirjoita henkilökohtainen viesti";
     this.remindMe = "Muistuta minua...";
     this.messageSent = "Viesti lähetetty";
     this.searchNumber = "Hae numeroa";
     this.recent = "Äskettäinen";
     this.createReminder = "Luo uusi muistutus";
     this.save = "Tallenna";
     this.quoteOfDay = "Päivän sitaatti";
     this.duration = "Kesto";
     this.privateNumber = "Yksityinen numero";
     this.callEndedPrefix = "Puhelu päättyi: ";
     this.incomingCall = "Saapuva puhelu";
     this.yourLocation = "Sijaintisi";
     this.adPersonalization = "Mainosten personointi";
     this.callSettings = "Asetukset – Puhelu";
     this.thisCall = "Tämä puhelu";
     this.accept = "Hyväksyn";
     // Holds the literal lower-case token app_name, while later texts use #APP_NAME; these are
     // different tokens, and changing one form does not touch the other.
     this.appUpdatedMessage = "app_name on päivitetty – hyväksy päivitetty yksityisyydensuoja ja loppukäyttäjän käyttöoikeussopimus.";
     this.realtimeCallInfo = "Reaaliaikaiset puhelutiedot";
     this.afterCallOptionsNote = "Puhelutiedot voidaan näyttää vain, kun käytössä on lisäksi vähintään yksi muu puhelutieto-ominaisuus.";
     this.permissionsNeededMessage = "Puhelutietojen toimintojen käyttöön vaaditaan kaikki käyttöoikeudet. Haluatko muuttaa käyttöoikeusasetuksia?";
     this.overlayPermissionMessage = "Ilmaisen puhelutieto-ominaisuuden käyttöön vaaditaan peittokuvan käyttöoikeus. Paina Takaisin-painiketta, kun olet ottanut käyttöoikeuden käyttöön.";
     this.freeCallerInfo = "Ilmaiset puhelutiedot";
     // autostartHint and autoLaunchHint hold identical Finnish text, while startupAppsHint names a
     // different settings entry. Editing one of the identical pair leaves the other as it is.
     this.autostartHint = "Vielä yksi asia! Vieritä alas tämän sovelluksen kohdalle ja ota asetuksissa käyttöön Automaattinen käynnistys, jotta sovellus toimii täydellisesti.";
     this.startupAppsHint = "Vielä yksi asia! Vieritä alas tämän sovelluksen kohdalle ja ota asetuksissa käyttöön Käynnistyksen yhteydessä käynnistyvät sovellukset, jotta sovellus toimii täydellisesti.";
     this.autoLaunchHint = "Vielä yksi asia! Vieritä alas tämän sovelluksen kohdalle ja ota asetuksissa käyttöön Automaattinen käynnistys, jotta sovellus toimii täydellisesti.";
     // The inner quotes are escaped with backslashes so that they become part of the string.
     this.protectedAppsHint = "Vielä yksi asia! Lisää tämä sovellus asetuksissa kohtaan \"Suojatut sovellukset\", jotta sovellus toimii täydellisesti.";
     // #APP_NAME appears here and in several of the following texts as a literal token that this
     // class never replaces.
     this.useAppFully = "#APP_NAME – ota siitä kaikki irti";
     this.finishSetupHint = "Kun teet asetukset loppuun, #APP_NAME voi tunnistaa puhelut ja auttaa sinua suojautumaan puhelimitse saapuvalta roskalta.";
     this.unfinishedSetupHint = "Jos et tee asetuksia loppuun, #APP_NAME ei voi auttaa sinua tunnistamaan roskapuheluita.";
     this.finishSetup = "Tee asetukset loppuun";
     this.setupIncompleteWarning = "#APP_NAME ei voi tunnistaa roskapuheluita ja auttaa sinua suojautumaan niiltä, jos et tee sovelluksen asetuksia loppuun.";
     this.activate = "Aktivoi";
     this.notActivatedWarning = "#APP_NAME ei voi tunnistaa roskapuheluita ja auttaa sinua suojautumaan niiltä, jos et ota asetuksia käyttöön.";
     this.activateSettingsInfo = "Kun otat asetukset käyttöön, #APP_NAME voi tunnistaa puhelut ja auttaa sinua suojautumaan puhelimitse saapuvalta roskalta.";
     this.notActivatedInfo = "Jos et ota asetuksia käyttöön, #APP_NAME ei voi auttaa sinua tunnistamaan roskapuheluita.";
     this.callListPermissionInfo = "Kun annat tämän käyttöluvan, sovellus pääsee puhelimesi Puhelulokiin numeroiden tunnistamista varten.";
     this.callList = "Puhelulokiin";
     // The trailing underscore is there because continue is a reserved word in Java and cannot be
     // a field name.
     this.continue_ = "Jatka";
     this.goodMorning = "Hyvää huomenta";
     this.goodAfternoon = "Hyvää iltapäivää";
     this.goodEvening = "Hyvää iltaa";
     this.addCallerToContacts = "Lisää soittaja yhteyshenkilöksi";
     // XX:XX and YY:YY are two separate literal slots inside one sentence.
     this.sunTimesText = "Tänään aurinko nousee klo XX:XX ja laskee klo YY:YY";
     this.summary = "Yhteenveto";
     this.lastCall = "Viimeisin puhelu";
     this.editContact = "Muokkaa yhteystietoja";
     this.alternativeWorkNumber = "Vaihtoehtoinen työnumero";
     this.removeDataAndContent = "Poista tietosi ja sisältösi";
     this.customizeAdsQuestion = "Mukauta mainosten personointi?";
     this.continueAdPersonalization = "Jatkamalla voit muokata personoitujen mainosten asetuksia.";
     this.removeDataConfirm = "Oletko varma? Jos jatkat, kaikki tietosi ja sisältösi poistetaan. Emme voi enää tarjota sinulle palveluitamme, sillä sinun on annettava suostumuksesi, jotta voit jatkaa sovelluksen käyttämistä.";
     this.delete = "POISTA";
     this.continueUpper = "JATKA";
     this.acceptLower = "hyväksy";
     this.permissions = "Käyttöoikeudet";
     // Each of these count and minute texts has the literal xxx and ends in a colon plus a space.
     // Appending the number 3 directly therefore gives "...tänään: 3".
     this.callsTodayCount = "Puheluita henkilön xxx kanssa tänään: ";
     this.callsWeekCount = "Puheluita henkilön xxx kanssa tällä viikolla: ";
     this.callsMonthCount = "Puheluita henkilön xxx kanssa tässä kuussa: ";
     this.minutesToday = "Soitettujen minuuttien määrä henkilön xxx kanssa tänään: ";
     this.minutesWeek = "Soitettujen minuuttien määrä henkilön xxx kanssa tällä viikolla: ";
     this.minutesMonth = "Soitettujen minuuttien määrä henkilön xxx kanssa tässä kuussa: ";
     this.minutesTotal = "Soitettujen minuuttien määrä henkilön xxx kanssa yhteensä: ";
     this.spamCaller = "Roskasoittaja";
     this.spamCallerUpper = "Roskasoittaja";
     this.searchResult = "Hakutulos";
     this.unknownContact = "Tuntematon kontakti";
     this.setReminder = "Aseta muistutus";
     this.removeAds = "Poista mainokset";
     this.searchGoogle = "Etsi Googlella";
     this.warnFriends = "Varoita ystäviä";
     this.callNotAnswered = "Puheluun ei vastattu";
     this.alternatives = "Vaihtoehdot";
     this.details = "Tiedot";
     this.identifyContact = "Tunnista kontakti";
     this.enterName = "Anna nimi";
     this.cancelDialog = "Peruuta";
     // The trailing ### is a literal marker, and shareSpamMessage below uses the same marker in
     // the middle of its text.
     this.callBackPrefix = "Soita takaisin ###";
     this.avoidSpamCalls = "Vältä roskasoittajat";
     // \n\n puts an empty line between the message and the closing text, which ends in a colon and
     // a space, so anything appended continues on that same line.
     this.shareSpamMessage = "Hei, haluan ilmoittaa, että saan ei-toivottuja soittoja numerosta ### \n\nJos haluat ilmoituksia roskasoitoista, lataa tämä soittajantunnistuksen sisältävä sovellus: ";
     this.shareContactMessage = "Hei, haluan jakaa tämän kontaktin kanssasi. Tallenna kontakti liitetiedostoa napsauttamalla.\n\nLataa CIA ja tunnistat tuntemattomat numerot: ";
     this.undo = "Kumoa";
     this.numberBlocked = "Numero on estetty";
     this.numberUnblocked = "Numeron esto on poistettu";
     this.selectTime = "Valitse aika";
     // These time labels are plain text, and nothing in this class reads the numbers inside them.
     this.fiveMinutes = "5 minuuttia";
     this.thirtyMinutes = "30 minuuttia";
     this.oneHour = "1 tunti";
     this.customTime = "Oma aika";
     this.cannotTalkCallLater = "En voi puhua nyt, soitan sinulle myöhemmin";
     this.cannotTalkText = "En voi puhua nyt, tekstaa minulle";
     this.onTheWay = "Matkalla...";
     this.customMessage = "Oma viesti";
     this.sms = "SMS";
     this.decline = "Hylkää";
     this.readMore = "Lue lisää";
     this.confirmBlockContact = "Haluatko varmasti estää tämän kontaktin?";
     this.privateNumberDots = "Yksityinen numero...";
     this.searching = "Hakee...";
     this.noAnswer = "Ei vastausta";
     this.save2 = "Tallenna";
     // ##1 is a literal marker distinct from ###, and missedCallAt is the only text here that uses
     // this form.
     this.missedCallAt = "Vastaamaton puhelu: ##1";
     this.contactSaved = "Kontakti tallennettu";
     this.send = "Lähetä";
     this.writeReviewOptional = "Kirjoita arvostelu (valinnainen)";
     this.writeReview = "Kirjoita arvostelu";
     this.rateCompany = "Arvioi tämä yritys";
     this.missedCall = "Vastaamaton puhelu";
     this.callCompleted = "Suoritettu puhelu";
     // noAnswer2, save2 and cancelDialog repeat texts already set under other names. Each is a
     // separate field, so editing one leaves the others unchanged.
     this.noAnswer2 = "Ei vastausta";
     this.identifyCallers = "Tunnista soittajat – myös ne, jotka eivät ole kontaktiluettelossasi.";
     this.version = "Versio";
     // %s is a java.util.Formatter conversion. Passing this text to String.format with the
     // argument X gives "X toivottaa sinut tervetulleeksi".
     this.welcomeFormat = "%s toivottaa sinut tervetulleeksi";
     this.goToApp = "Siirry sovellukseen";
     this.block = "Estä";
     this.helpIdentify = "Auta muita tunnistamaan tämä numero";
     this.thanksForHelp = "Kiitos avustasi!";
     this.saveUpper = "TALLENNA";
     this.ok = "OK";
     this.overlayPermission = "Peitteen käyttöoikeus";
     this.dontAskAgain = "Älä kysy enää";
     this.callBlocking = "Soitonesto";
     this.manageBlocked = "Hallitse estettyjä numeroita";
     this.callLog = "Puheluhistoria";
     this.whatToBlock = "Mitä estät";
     this.howToBlock = "Miten estät";
     this.blockedNumbers = "Estämäni numerot";
     this.hiddenNumbers = "Piilotetut numerot";
     this.internationalNumbers = "Kansainväliset numerot";
     this.addManually = "Lisää manuaalisesti";
     this.unknownNumberCallers = "Soittajat, joiden numero on tuntematon";
     this.differentPrefixCallers = "Soittajat, joiden maatunnus eroaa omasta numerostasi";
     this.myList = "Oma lista";
     this.myContacts = "Omat yhteystiedot";
     this.blockPrefix = "Estä etuliite";
     this.blockNumbersStartingWith = "Estä numerot, jotka alkavat seuraavasti:";
     this.enterPrefix = "Anna etuliite";
     this.filterCountryOrNumber = "Suodata maan tai numeron mukaan";
     this.blockNumber = "Estä numero";
     this.enterNumber = "Anna numero";
     this.pleaseWait = "Odota...";
     this.prefix = "Etuliite";
     this.manual = "Manuaalinen";
     this.contact = "Yhteystieto";
     this.callInfoDescription = "Puhelutiedot saatuasi puhelun numerosta, joka ei ole yhteystiedoissasi sekä useita vaihtoehtoja yhteystietojen käsittelyyn";
     this.adPersonalizationTitle = "Mainosten personointi";
     // The \n\n in this text leaves an empty line between its two paragraphs; the single \n in
     // confirmNoInfo only breaks the line.
     this.featureDescription = "Tämän hienon ominaisuuden avulla näet tietoja soittajasta, joka ei ole yhteystiedoissasi. Saat myös monia vaihtoehtoja käsitellä yhteystietoja helposti. \n\nTämän hienon ominaisuuden hylkääminen estää näkemästä näitä hyödyllisiä tietoja.";
     this.proceed = "Jatka";
     this.keep = "Säilytä";
     this.confirmNoInfo = "Oletko varma? \nEt pysty näkemään mitään puhelutietoja.";
     this.featureCallerInfo = "Tällä hienolla ominaisuudella saat tietoa kaikista soittajista, mikä auttaa välttämään roskapuheluja";
     this.settings = "Asetukset";
     this.alwaysShowCallInfo = "Näytä puhelutiedot aina";
     this.callInfoSettingsTitle = "Puhelutietojen asetukset";
     this.missedCallTitle = "Vastaamaton puhelu";
     this.missedCallInfo = "Puhelutiedot vastaamattoman puhelun jälkeen sekä useita vaihtoehtoja yhteystietojen käsittelyyn.";
     this.callEndedTitle = "Lopetettu puhelu";
     this.callEndedInfo = "Puhelutiedot lopetetun puhelun jälkeen sekä useita vaihtoehtoja yhteystietojen käsittelyyn.";
     this.noAnswerTitle = "Ei vastausta";
     this.noAnswerInfo = "Puhelutiedot vastaamattoman puhelun jälkeen sekä useita vaihtoehtoja yhteystietojen käsittelyyn.";
     this.unknownCaller = "Tuntematon soittaja";
     this.extras = "Lisätoiminnot";
     this.showInfoForContacts = "Näytä yhteyshenkilöiden puhelutiedot";
     this.showReminders = "Näytä muistutukset ilmoituksissa";
     this.other = "Muu";
     // The ampersand is an ordinary character in a Java string literal and needs no escaping here.
     this.deleteDataLabel = "Poista tietosi & sisältösi";
     this.adjustAdsQuestion = "Mukautetaanko mainonnan personointi?";
     this.adjustAdsText = "Jatkamalla voit mukauttaa personoituja mainoksia koskevat asetuksesi.";
     this.cancelAlt = "Peruuta";
     this.continueAlt = "Jatka";
     this.about = "Tietoja";
     this.readTermsAndPrivacy = "Lue käyttö- ja yksityisyysehdot";
     this.licenses = "Lisenssit";
     this.reportProblem = "Raportoi ongelma";
     this.emailProblem = "Lähetä sähköposti ongelmasta";
     this.emailAttachment = "Jatkaessasi sinut ohjataan sähköpostiisi, johon liitetään tiedosto.";
     this.crashReportDescription = "Tiedosto sisältää sovellusongelmaasi liittyvät kaatumistiedot. Kerättyjä tietoja käytetään vain ilmoittamaan meille sovelluksesi kaatumisista, jotta kehittelijämme voivat analysoida virheen syyt ja korjata mahdolliset ongelmat tulevissa päivityksissä. Tiedosto ei yksilöi käyttäjiä mitenkään eikä kerää henkilökohtaisia tietoja, vaan sitä käytetään ainoastaan raportoidun ongelman ratkaisemiseen.";
     this.crashConsent = "Jatkamalla vahvistat antavasi tälle palvelulle rajoittamattomat oikeudet kerätä kaatumisraportin tietoja yllä mainittuihin tarkoituksiin.";
     this.noTitle = "Ei otsikkoa";
     this.today = "Tänään";
     this.tomorrow = "Huomenna";
     this.messages = "Viestit";
     this.sendMail = "Lähetä postia";
     this.calendar = "Kalenteri";
     this.web = "Verkko";
     // Terms Changed
    this.termsUpdated = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
			 // This text and the termsUpdated text just above are English, not Finnish, as are the
			 // three below, so a FinnishStrings object returns English for these five fields.
			 this.updatedFeatures = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
			 this.appUpdatedTitle = "App Updated";
			 this.yesAccept = "Yes - Accept";
			 // readMore2 holds English text, while readMore, set earlier, holds the Finnish
			 // version of the same words.
			 this.readMore2 = "Read More";
		 }
    }
