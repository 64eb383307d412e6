/*
 * Supplies Malay text for the string fields it assigns from LocalizedStrings.StringsBase, setting
 * every value once in the constructor. Placeholder tokens such as ###, #APP_NAME, app_name, xxx,
 * XX:XX, ##1 and %s are stored verbatim inside the values; this class performs no substitution.
 */
package app.core;

public class MalayStrings extends LocalizedStrings.StringsBase {
    /**
     * Being protected, this constructor can be called only from subclasses or from code in package
     * app.core. It takes no arguments, so the text is fixed for every instance.
     */
    protected MalayStrings() {
        priorityAppNotice =
                "Kami telah menggunakan keutamaan aplikasi anda untuk memberikan prestasi yang lebih baik";
        twoAppsPriorityNotice =
                "Anda mempunyai dua aplikasi yang menjalankan maklumat panggilan. Aplikasi yang satu lagi mempunyai keutamaan";
        settingsUpdatedNotice =
                "Tetapan telah dikemas kini bagi memberi anda prestasi yang lebih baik";
        settingsNeedEulaNotice = "Tetapan ini memerlukan persetujuan EULA";
        missingPermissionTitle =
                "Ketiadaan Kebenaran";
        leaveButton = "Tinggalkan";
        // cancelButton, cancelLabel and cancelAltLabel are separate fields with the same text, as
        // are the three save fields and the two continue fields, so editing one does not change
        // the others.
        cancelButton = "Batal";
        // The text holds two spans, each enclosed by a pair of ### markers; both pairs are part of
        // the stored value.
        acceptPolicyMessage =
                "Sila terima ###Dasar Privasi### dan ###Perjanjian Lesen Pengguna Akhir### kami";
        // These call labels end in a colon with no trailing space, unlike the statistics labels
        // further down, which end in ": ".
        callStartedLabel = "Panggilan Bermula:";
        callDurationLabel = "Tempoh Panggilan:";
        cannotTalkNowReply = "Maaf, saya tidak boleh bercakap sekarang";
        callLaterReply = "Bolehkah saya menelefon anda kemudian?";
        onMyWayReply = "Saya sedang dalam perjalanan";
        writePersonalMessage = "Tulis pesanan peribadi";
        remindMeAboutLabel = "Ingatkan saya tentang...";
        messageSentLabel = "Mesej dihantar";
        findNumberLabel = "Cari Nombor";
        latestLabel = "Terbaru";
        createReminderLabel = "Cipta Peringatan Baharu";
        saveLabel = "Simpan";
        todayQuoteLabel = "Petikan hari ini";
        durationLabel = "Tempoh";
        privateNumberLabel = "Nombor persendirian";
        callEndedLabel = "Panggilan Tamat:";
        incomingCallLabel = "Panggilan masuk";
        yourLocationLabel = "Lokasi anda";
        adPersonalizationLabel = "Pemperibadian iklan";
        settingsCallsTitle = "Tetapan - Panggilan";
        thisCallLabel = "Panggilan ini";
        acceptButton = "Saya terima";
        // This value uses the lowercase token app_name, while the setup and settings messages
        // below use #APP_NAME.
        appUpdatedPolicyMessage =
                "app_name telah dikemas kini – sila terima Dasar Privasi dan EULA yang dikemas kini.";
        realTimeCallInfoTitle = "Maklumat panggilan masa nyata";
        afterCallRequiresFeatureMessage =
                "Sesudahpanggilan hanya boleh aktif dengan sekurang-kurangnya satu ciri sesudahpanggilan lain diaktifkan.";
        enableAfterCallPermissionsMessage =
                "Untuk mendayakan fungsi sesudahpanggilan, semua kebenaran mesti diberikan. Adakah anda mahu mengubah tetapan kebenaran?";
        overlayPermissionMessage =
                "Untuk dapat menggunakan ciri sesudahpanggilan, kami perlu meminta keizinan bertindih. Selepas mendayakan keizinan, sila tekan kembali";
        afterCallFreeTitle =
                "Sesudahpanggilan percuma";
        // The four hints from here share one sentence frame and differ only in the setting name
        // inside the escaped quotes.
        autoStartHint =
                "Satu perkara terakhir! Sila tatal ke bawah ke aplikasi ini dan dayakan \"Mula auto\" dalam tetapan, untuk aplikasi berfungsi dengan sempurna.";
        startupAppsHint =
                "Satu perkara terakhir! Sila tatal ke bawah ke aplikasi ini dan dayakan \"Aplikasi permulaan\" dalam tetapan, untuk aplikasi berfungsi dengan sempurna.";
        autoLaunchHint =
                "Satu perkara terakhir! Sila tatal ke bawah ke aplikasi ini dan dayakan \"Pelancaran auto\" dalam tetapan, untuk aplikasi berfungsi dengan sempurna.";
        protectedAppsHint =
                "Satu perkara terakhir! Sila tambah aplikasi ini ke \"Aplikasi yang dilindungi\" dalam tetapan, untuk aplikasi berfungsi dengan sempurna.";
        // #APP_NAME appears literally in this value and in each of the setup and settings messages
        // that follow.
        getFullBenefitTitle =
                "Dapatkan manfaat penuh #APP_NAME";
        setupCompleteMessage =
                "Dengan melengkapkan penyediaan, #APP_NAME boleh mengenal pasti panggilan dan membantu melindungi anda daripada spam telefon.";
        setupIncompleteMessage =
                "Jika anda tidak melengkapkan penyediaan, #APP_NAME tidak boleh membantu anda mengenal pasti pemanggil spam.";
        setupCompleteTitle = "Penyediaan Lengkap";
        setupRequiredWarning =
                "#APP_NAME tidak boleh mengenal pasti dan membantu melindungi anda daripada pemanggil spam jika anda tidak melengkapkan penyediaan aplikasi.";
        enableButton = "Aktifkan";
        enableSettingsWarning =
                "#APP_NAME tidak boleh mengenal pasti dan membantu melindungi anda daripada pemanggil spam jika anda tidak mendayakan tetapan.";
        enableSettingsMessage =
                "Dengan mendayakan tetapan, #APP_NAME boleh mengenal pasti panggilan dan membantu melindungi anda daripada spam telefon.";
        notEnabledSettingsMessage =
                "Jika anda tidak mendayakan tetapan, #APP_NAME tidak boleh membantu anda mengenal pasti pemanggil spam.";
        callLogPermissionMessage =
                "Dengan membenarkan keizinan ini aplikasi akan mempunyai akses kepada Log Panggilan telefon anda untuk mengenal pasti nombor.";
        callLogLabel = "Log Panggilan";
        continueButton = "Teruskan";
        goodMorningGreeting = "Selamat pagi";
        goodAfternoonGreeting = "Selamat tengah hari";
        goodEveningGreeting = "Selamat petang";
        addCallerToContactsLabel = "Tambah pemanggil pada kenalan anda";
        // XX:XX and YY:YY are kept as literal text for the sunrise and sunset times.
        sunriseSunsetMessage =
                "Hari ini, matahari terbit pukul XX:XX dan terbenam pukul YY:YY";
        summaryLabel = "Ringkasan";
        lastCallLabel = "Panggilan terakhir";
        editContactsLabel = "Edit kenalan";
        alternativeBusinessLabel = "Perniagaan alternatif";
        licensesLabel = "Lesen-lesen";
        // Each statistics label in this run contains the token xxx and ends with ": ", so any text
        // appended to it follows after a space.
        totalCallsTodayLabel =
                "Jumlah panggilan dengan xxx hari ini: ";
        totalCallsWeekLabel =
                "Jumlah panggilan dengan xxx minggu ini: ";
        totalCallsMonthLabel =
                "Jumlah panggilan dengan xxx bulan ini: ";
        minutesTodayLabel =
                "Minit dipanggil menggunakan xxx hari ini: ";
        minutesWeekLabel =
                "Minit dipanggil menggunakan xxx minggu ini: ";
        minutesMonthLabel =
                "Minit dipanggil menggunakan xxx bulan ini: ";
        minutesOverallLabel =
                "Minit dipanggil menggunakan xxx secara keseluruhan: ";
        spamCallerTitle = "Pemanggil SPAM";
        spamCallerLabel = "Pemanggil spam";
        searchResultsLabel = "Hasil carian";
        unknownContactLabel = "Kenalan tidak diketahui";
        setReminderLabel = "Tetapkan peringatan";
        removeAdsLabel = "Hapuskan iklan";
        searchOnGoogleLabel = "Cari di Google";
        warnFriendsLabel = "Beri amaran kepada rakan-rakan anda";
        missedCallLabel = "Panggilan tidak dijawab";
        alternativeLabel = "Alternatif";
        detailsLabel = "Butiran";
        identifyContactLabel = "Kenal pasti kenalan";
        enterNameHint = "Masukkan nama";
        cancelLabel = "Batal";
        // Unlike acceptPolicyMessage, this template holds a single ### marker rather than a pair.
        callBackTemplate = "Panggil balik ###";
        avoidSpamCallsTitle = "Elak Panggilan Spam";
        // The ### marker sits before two embedded newlines, and the message ends in ": " so text
        // appended to it follows after a space.
        spamWarningShareMessage = "Hai, saya hanya ingin memberitahu anda bahawa saya menerima panggilan spam daripada nombor ini: ###\n\nJika anda mahu menerima amaran spam, muat turun aplikasi ini dengan ID pemanggil: ";
        shareContactMessage = "Hai, saya ingin berkongsi kenalan ini dengan anda. Klik pada lampiran untuk menyimpan kenalan.\n\nMuat turun ExampleCallerApp untuk mengenal pasti nombor yang tidak diketahui: ";
        undoLabel = "Buat Asal";
        numberBlockedLabel = "Nombor disekat";
        numberUnblockedLabel = "Nombor dinyahsekat";
        pickTimeLabel = "Pilih masa";
        fiveMinutesLabel = "5 minit";
        thirtyMinutesLabel = "30 minit";
        oneHourLabel = "1 jam";
        customTimeLabel = "Masa tersuai";
        cannotTalkCallLaterReply = "Tidak boleh bercakap sekarang, saya akan menelefon awak kemudian";
        cannotTalkSendTextReply = "Tidak boleh bercakap sekarang, hantar teks kepada saya";
        onTheWayReply = "Dalam perjalanan...";
        customMessageLabel = "Mesej tersuai";
        smsLabel = "SMS";
        declineLabel = "Tolak";
        readMoreLabel = "Baca lebih lanjut";
        confirmBlockContactMessage = "Adakah anda pasti bahawa anda ingin menyekat kenalan ini?";
        privateNumberReply = "Nombor persendirian...";
        searchingLabel = "Mencari...";
        noAnswerLabel = "Tiada jawapan";
        saveButton = "Simpan";
        // This template uses the token ##1 rather than ###.
        missedCallAtTemplate =
                "Panggilan tidak dijawab di: ##1";
        contactSavedLabel = "Kenalan disimpan";
        sendLabel = "Hantar";
        writeReviewOptionalHint = "Tuliskan ulasan (pilihan)";
        writeReviewHint = "Tuliskan ulasan";
        rateCompanyLabel = "Nilaikan syarikat ini";
        missedCallTitle = "Panggilan tidak dijawab";
        callCompletedLabel = "Panggilan selesai";
        noAnswerTitle = "Tiada jawapan";
        identifyAnyCallerMessage =
                "Kenal pasti pemanggil - walaupun pemanggil yang tiada dalam senarai kenalan anda.";
        versionLabel = "Versi";
        // %s is a java.util.Formatter conversion, so String.format(welcomeTemplate, "Foo") would
        // give "Selamat datang ke Foo".
        welcomeTemplate = "Selamat datang ke %s";
        blockLabel = "Sekat";
        helpOthersIdentifyMessage =
                "Bantu orang lain mengenal pasti nombor ini";
        thanksForHelpingMessage = "Terima kasih kerana membantu!";
        submitLabel = "Serah";
        goToAppLabel = "Pergi ke aplikasi";
        okLabel = "Okey";
        overlayPermissionTitle = "Kebenaran Bertindih";
        neverAskAgainLabel = "Jangan sekali-kali bertanya lagi";
        callBlockingTitle = "Sekatan Panggilan";
        manageBlockedNumbersLabel = "Uruskan nombor yang disekat";
        callLogHeading = "Log panggilan";
        whatToBlockLabel = "Apa mahu disekat";
        howToBlockLabel = "Cara sekat";
        blockedNumbersLabel = "Nombor yang saya sekat";
        hiddenNumbersLabel = "Nombor tersembunyi";
        internationalNumbersLabel = "Nombor antarabangsa";
        addManuallyLabel = "Tambah secara manual";
        unknownNumberCallers =
                "Pemanggil yang menunjukkan nombor mereka sebagai tidak diketahui";
        differentPrefixCallers =
                "Pemanggil dengan awalan negara yang berbeza daripada nombor anda sendiri";
        myListLabel = "Senarai saya";
        myContactsLabel = "Kenalan saya";
        deleteDataTitle = "Padamkan data & kandungan anda";
        deleteDataConfirmMessage =
                "Adakah anda pasti? Sekiranya anda meneruskan, semua data & kandungan akan dipadamkan. Kami tidak akan dapat menyediakan perkhidmatan kepada anda lagi, untuk terus menggunakan aplikasi ini anda perlu memilih masuk semula.";
        blockPrefixTitle = "Sekat awalan";
        blockPrefixPrompt =
                "Sekat nombor yang bermula dengan:";
        enterPrefixHint = "Masukkan awalan";
        filterCountryOrNumberLabel =
                "Tapis negara atau nombor";
        blockNumberTitle = "Sekat nombor";
        enterNumberHint = "Masukkan nombor";
        pleaseWaitLabel = "Sila tunggu...";
        prefixLabel = "Awalan";
        manualLabel = "Manual";
        contactsLabel = "Kenalan";
        // This value is stored in upper case, unlike the other button labels.
        removeButton = "BUANG";
        callInfoFeatureDescription =
                "Maklumat panggilan selepas panggilan daripada nombor yang tidak ada dalam senarai kenalan dengan beberapa pilihan untuk menguruskan maklumat pemanggil";
        personalAdsTitle = "Iklan peribadi";
        // The embedded \n splits this description into two paragraphs.
        greatFeatureDescription =
                "Ciri hebat ini akan menunjukkan anda maklumat pemanggil yang tidak berada dalam senarai kenalan anda. Anda juga ada banyak pilihan untuk dengan mudah mengurusan maklumat senarai kenalan.\nMembuang ciri hebat ini akan menghalang anda daripada melihat maklumat yang berguna ini.";
        continueAltLabel = "Teruskan";
        saveAltLabel = "Simpan";
        // The \n is followed by a space, so the second line starts with that space.
        cannotSeeCallInfoMessage =
                "Adakah anda pasti?\n Anda tidak dapat melihat sebarang maklumat panggilan.";
        callerInfoFeatureDescription =
                "Ciri hebat ini memberi anda maklumat tentang pemanggil dan membantu anda mengelakkan pemanggil spam";
        settingsLabel = "Tetapan";
        alwaysShowCallInfoLabel = "Sentiasa tunjukkan maklumat panggilan";
        callInfoSettingsTitle = "Tetapan maklumat panggilan";
        missedCallInfoTitle = "Panggilan tidak dijawab";
        missedCallInfoDescription =
                "Maklumat panggilan selepas panggilan tidak dijawab dengan beberapa pilihan untuk menguruskan maklumat pemanggil.";
        callEndedTitle = "Panggilan tamat";
        callEndedInfoDescription =
                "Maklumat panggilan selepas panggilan tamat dengan beberapa pilihan untuk menguruskan maklumat pemanggil.";
        noAnswerFeatureTitle = "Tiada jawapan";
        noAnswerInfoDescription =
                "Maklumat panggilan selepas panggilan tiada jawapan dengan beberapa pilihan untuk menguruskan maklumat pemanggil.";
        unknownCallLabel = "Panggilan tidak dikenali";
        additionalLabel = "Tambahan";
        showCallInfoForContactsLabel =
                "Tunjukkan maklumat panggilan untuk senarai kenalan";
        showReminderNotificationLabel =
                "Tunjukkan peringatan di notifikasi";
        otherLabel = "Lain-lain";
        deleteDataAndContentLabel = "Padam data & kandungan anda";
        personalizeAdsQuestion = "Sesuaikan iklan peribadi?";
        personalizeAdsMessage =
                "Jika meneruskan anda boleh menyesuaikan pilihan anda untuk iklan peribadi.";
        cancelAltLabel = "Batal";
        proceedLabel = "Teruskan";
        aboutLabel = "Tentang";
        readTermsPrivacyMessage =
                "Baca terma penggunaan dan dasar privasi";
        licenseLabel = "Lesen";
        reportIssueLabel = "Isu laporan";
        emailIssueLabel = "Isu e-mel";
        emailAttachmentMessage =
                "Bagi meneruskan anda akan dibawa ke mel anda, di mana data fail akan dilampirkan.";
        crashReportMessage =
                "Fail ini mengandungi data rosak yang berkaitan dengan isu dalam aplikasi anda. Data yang dikumpulkan hanya digunakan untuk memaklumkan tentang kerosakkan aplikasi anda agar pembangun aplikasi dapat menganalisis sebab ralat dan memperbaikinya dalam kemas kini akan datang. Fail ini tidak dengan cara apa sekalipun mengenalpasti pengguna atau mengumpulkan maklumat peribadi dan hanya akan digunakan untuk menyelesaikan isu yang dilaporkan.";
        crashReportConsentMessage =
                "Jika meneruskan anda pasti yang anda bersetuju untuk perkhidmatan ini mempunyai hak tidak terkawal untuk mengumpul laporan data rosak bagi tujuan seperti yang dinyatakan di atas.";
        noTitleLabel = "Tiada tajuk";
        todayLabel = "Hari ini";
        tomorrowLabel = "Esok";
        messageLabel = "Pesanan";
        sendMailLabel = "Hantar Mel";
        calendarLabel = "Kalendar";
        webLabel = "Web";
        termsUpdatedMessage = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
        appUpdatedFeaturesMessage = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
        appUpdatedTitle = "App Updated";
        yesAcceptLabel = "Yes - Accept";
        readMoreAltLabel = "Read More";
    }
}
