/*
 * Supplies Spanish text for the app's localized strings: the constructor assigns a literal to each
 * field it names, all inherited from LocalizedStrings.StringsBase, and holds no other logic.
 * Several values carry tokens such as #APP_NAME, ###, xxx, XX:XX, ##1, XX and %s; they are stored
 * verbatim, and nothing in this class replaces them. Many fields share identical text yet remain
 * separate fields, so a wording change must be made in each field that a screen reads.
 */
package app.core;

public class SpanishStrings extends LocalizedStrings.StringsBase {

    /**
     * Protected, so instances come only from subclasses or classes in app.core; StringsBase's
     * construction finishes first, so every assignment below replaces whatever value the base left
     * in the same field.
     */
    protected SpanishStrings() {
        // Same text as searchingLabel; the two are independent, so changing one leaves the other
        // as it is.
        searchingText = "Buscando...";
        prefsUsedNotice = "Hemos utilizado las preferencias de tu aplicación para ofrecerte un mayor rendimiento";
        dualAppNotice = "Tienes dos aplicaciones que ejecutan información de llamadas. La otra aplicación tiene prioridad";
        configUpdatedNotice = "La configuración se ha actualizado para ofrecerte un mayor rendimiento";
        eulaRequiredNotice = "Esta configuración requiere la aceptación de EULA";
        permissionMissing = "Falta el permiso";
        exit = "Salir";
        // cancelAction, cancelAlt and cancelPrompt also hold "Cancelar"; callers reading different
        // fields see the same word only while all four are kept in step.
        cancelDialog = "Cancelar";
        // Two phrases are each wrapped in a pair of ### markers, and the markers are part of the
        // stored value, so an edit that drops one or leaves a pair unbalanced changes what every
        // reader of this field receives. The trailing space in "de " is what separates the words
        // across the concatenation.
        privacyAgreementText =
            "Acepta nuestra ###Política de privacidad### y el ###Acuerdo de licencia de " + "usuario final###";
        thisCall = "Esta llamada";
        callStartLabel = "Inicio de llamada:";
        callDurationLabel = "Duración de llamada:";
        cannotTalkNow = "Perdón, no puedo hablar en este momento.";
        canCallLater = "¿Puedo llamarte más tarde?";
        onMyWay = "Estoy en camino";
        writePersonalMessage = "Escribe un mensaje personal";
        messageSent = "Mensaje enviado";
        searchNumber = "Buscar número";
        recent = "Reciente";
        createReminder = "Crear nuevo recordatorio";
        save = "Guardar";
        appointmentOfDay = "Cita del dia";
        duration = "Duración";
        privateNumber = "Número privado";
        // Ends with a colon and a space, unlike callEnded and callEnded2, which carry no
        // punctuation.
        callEndedPrefix = "Llamada finalizada: ";
        incomingCall = "Llamada entrante";
        yourLocation = "Su ubicación";
        adPersonalization = "Personalización de anuncio";
        settingsCall = "Ajustes - Llamada";
        accept = "Acepto";
        // Contains the bare word app_name, not the #APP_NAME form used by the install and
        // activation texts further down.
        appUpdatedPrivacy =
            "La app_name se ha actualizado. Acepta la Política de privacidad y el Acuerdo de " + "licencia de usuario final.";
        realtimeCallInfo = "Información sobre la llamada en tiempo real";
        // Adjacent literals are joined with +, and the space at the join sits at the end of the
        // first piece; a piece boundary with no space would fuse two words.
        functionsNeededNotice =
            "Para que el identificador de llamadas funcione tiene que haber al menos una " + "función del otro identificador de llamadas activada.";
        permissionsRequired =
            "Para poder usar las funciones del identificador de llamadas, se deben conceder " + "todos los permisos requeridos. ¿Quieres cambiar los permisos?";
        overwritePermissionNotice =
            "Para usar la función de identificador de llamadas gratis, debemos pedirte que " + "sobrescribas el permiso. Después de activar el permiso solo presiona atrás";
        freeCallerIdTitle = "Idetificador de llamadas gratis";
        // Embedded quotes are escaped as \"; these hints share one sentence frame and differ only
        // in the quoted setting name, except protectedAppsHint, which asks to add the app to a
        // list instead.
        autostartHint = "¡Una última cosa! Deslízate hacia abajo en la aplicación y activa \"Inicio " + "automático\" en los ajustes, para que la aplicación funcione perfectamente.";
        startupAppsHint = "¡Una última cosa! Deslízate hacia abajo en la aplicación y activa " + "\"Aplicaciones de inicio\" en los ajustes, para que la aplicación funcione perfectamente.";
        autoRunHint = "¡Una última cosa! Deslízate hacia abajo en la aplicación y activa \"Ejecución " + "automática\" en los ajustes, para que la aplicación funcione perfectamente.";
        protectedAppsHint = "¡Una última cosa! Agrega esta aplicación a \"Aplicaciones protegidas\" en los" + " ajustes, para que la aplicación funcione perfectamente.";

        // #APP_NAME appears literally throughout this group; it is left for whatever code reads
        // these fields, since nothing here substitutes it.
        getMostOfApp = "Aprovecha al máximo #APP_NAME";
        installCompleteMessage =
            "Si completas la instalación, #APP_NAME podrá identificar llamadas y " + "protegerte ante el spam telefónico.";
        installIncompleteMessage =
            "Si no completas la instalación, #APP_NAME no podrá ayudarte a identificar llamadas " + "que sean spam.";
        completeInstall = "Completar la instalación";
        installRequiredMessage =
            "#APP_NAME no podrá identificar llamadas que sean spam ni protegerte de " + "ellas si no completas la instalación de la aplicación.";
        activate = "Activar";
        activateSettingsMessage =
            "#APP_NAME no podrá identificar llamadas que sean spam ni protegerte de " + "ellas si no activas los ajustes.";
        activateSettingsOn = "Al activar los ajustes, #APP_NAME podrá identificar las llamadas y protegerte " + "del spam telefónico.";
        activateSettingsOff =
            "Si no activas los ajustes, #APP_NAME no podrá identificar las llamadas " + "que sean spam.";
        callLogPermissionText =
            "Al conceder este permiso, la aplicación tendrá acceso al Registro de llamadas de " + "tu teléfono para identificar números.";
        callLog = "Registro de llamadas";

        preceder = "Preceder";
        goodMorning = "Buenos días";
        goodAfternoon = "Buenas tardes";
        goodEvening = "Buenas noches";
        addCallerToContacts = "Agregar persona que llama a tus contactos";
        // XX:XX and YY:YY are literal placeholders for two times within one sentence; their exact
        // characters are part of the value.
        sunTimesText = "Hoy, el sol sale a las XX:XX y se pone a las YY:YY";
        summary = "Resumen";
        lastCall = "Última llamada";
        editContact = "Editar contacto";
        alternativeBusiness = "Negocio alternativo";
        licenses = "Licencias";
        // Each of these seven counters holds the literal token xxx and ends with ": ", so the text
        // stops right after the colon's space.
        callsTodayCount = "Número de llamadas con xxx hoy: ";
        callsWeekCount = "Número de llamadas con xxx esta semana: ";
        callsMonthCount = "Número de llamadas con xxx este mes: ";
        minutesTodayCount = "Minutos de llamada con xxx hoy: ";
        minutesWeekCount = "Minutos de llamada con xxx esta semana: ";
        minutesMonthCount = "Minutos de llamada con xxx este mes: ";
        minutesTotalCount = "Minutos de llamada con xxx en total: ";
        unsolicitedCaller = "Persona que realiza llamadas no solicitadas";
        unsolicitedCallerLabel = "Persona que realiza llamadas no solicitadas";
        searchResult = "Buscar resultado";
        unknownContact = "Contacto desconocido";
        setReminder = "Establecer un recordatorio";
        removeAlerts = "Eliminar avisos";
        searchGoogle = "Buscar en Google";
        warnFriends = "Advertir a tus amigos";
        missedCallNoAnswer = "Llamada sin responder";
        alternatives = "Alternativas";
        details = "Detalles";
        identifyContact = "Identificar contacto";
        enterName = "Ingresar nombre";
        cancelAction = "Cancelar";
        // The ### here is a single marker, unlike the paired markers in privacyAgreementText.
        callBackPrefix = "Devolver llamada a ###";
        avoidUnsolicited = "Evitar llamadas no solicitadas";
        // Three literals form one value: the ### marker is followed by two newlines, giving a
        // blank line, and the text ends with a colon and a space.
        spamShareMessage =
            "Hola, quería hacerles saber que estoy recibiendo llamadas no solicitadas de " + "este número: ###\n\n" + "Si quieres recibir alertas de spam, descarga esta aplicación " + "con ID de llamadas: ";
        // The "\n" closing one piece and the "\n" opening the next give two consecutive newlines,
        // one blank line, before the final sentence, which also ends in ": ".
        contactShareMessage =
            "Hola, quiero compartir este contacto contigo. Haz clic en el adjunto para guardar el contacto.\n" + "\nDescarga CIA para identificar números desconocidos: ";
        undo = "Deshacer";
        numberBlocked = "El número está bloqueado";
        numberUnblocked = "El número esta desbloqueado";

        chooseTime = "Escoge una hora";
        fiveMinutes = "5 minutos";
        thirtyMinutes = "30 minutos";
        oneHour = "1 hora";
        customTime = "Hora personalizada";
        replyLater = "No puedo hablar ahora, te llamaré más tarde";
        replyText = "No puedo hablar ahora, envíame texto";
        onTheWay = "En camino...";
        customMessage = "Mensaje personalizado";
        sms = "SMS";
        discard = "Descarte";
        // ProtectedAdView reads readMore for its call-to-action button; readMore2 at the end holds
        // the same text in a separate field.
        readMore = "Leer más";
        privateNumberEllipsis = "Número privado...";
        searchingLabel = "Buscando...";
        noResponse = "Sin respuesta";
        saveButton = "Guardar";
        // ##1 is a literal token placed after the colon and space.
        missedCallAt = "Llamada perdida a las: ##1";
        contactSaved = "Contacto guardado";
        send = "Enviar";
        writeReviewOptional = "Escribir una reseña (opcional)";
        writeReview = "Escribir una reseña";
        rateCompany = "Calificar a esta compañía";
        confirmBlockContact = "¿Está seguro de que deseas bloquear a este contacto?";
        // missedCall2 matches this value, but callEnded2 says "terminada" where callEnded says
        // "finalizada", so paired fields are not always identical.
        missedCall = "Llamada perdida";
        callEnded = "Llamada finalizada";
        noAnswer = "Sin respuesta";

        identifyCallers = "Identificar llamadas - incluso de contactos que no están en tu lista.";
        version = "Versión";
        // %s is a java.util.Formatter specifier, so String.format with one argument inserts that
        // argument here; the trailing \n ends the line.
        welcomeFormat = "Bienvenido a %s\n";
        goToApp = "Ir a la aplicación";
        block = "Bloquear";
        helpIdentify = "Ayuda a otros a identificar este número";
        thanksForHelp = "¡Gracias por tu ayuda!";
        // Stored already in upper case rather than derived from save, so the two are edited
        // separately.
        saveUpper = "GUARDAR";
        ok = "Ok";
        overwritePermissions = "Sobrescribir permisos";
        dontAskAgain = "No volver a preguntar";

        callBlocking = "Bloqueo de llamada";
        manageBlocked = "Administrar números bloqueados";
        callLogTitle = "Registro de llamadas";
        whatToBlock = "Qué bloquear";
        howToBlock = "Cómo bloquear";
        myBlockedNumbers = "Mis números bloqueados";
        hiddenNumbers = "Números ocultos";
        internationalNumbers = "Números internacionales";
        addManually = "Agregar manualmente";
        unknownNumberCalls = "Llamadas que muestran sus números como desconocidos";
        differentPrefixCalls = "Llamadas con un prefijo de país diferente de tu propio número";
        myList = "Mi lista";
        myContacts = "Mis contactos";
        blockPrefix = "Bloquear prefijo";
        blockNumbersStartingWith = "Bloquear números que comiencen con:";
        enterPrefix = "Ingresar prefijo";
        filterCountry = "Filtrar país o número";
        blockNumber = "Bloquear número";
        enterNumber = "Ingresar número";
        waiting = "Espera...";
        prefix = "Prefijo";
        manual = "Manual";
        contact = "Contacto";
        untitled = "Sin título";
        today = "Hoy";
        tomorrow = "Mañana";
        messages = "Mensajes";
        sendEmail = "Enviar correo";
        calendar = "Calendario";
        web = "Web";

        // The third piece starts with a space because the second ends on "usando" without one; the
        // spacing at each join has to be carried by one side.
        deleteAllWarning = "¿Estás seguro? Si procedes, todos tus datos y contenidos serán " +
                "borrados. Ya no podremos prestarte nuestros servicios y, para poder seguir usando" +
                " la aplicación, tendrás que volver a adherirte voluntariamente.";
        continueEmailNotice =
                "Al continuar, se te llevará a tu correo electrónico, en el cual encontrarás un " +
                        "archivo anexo.";
        callInfoSettings = "Ajustes de información de llamada";
        cancelAlt = "Cancelar";
        dataDeleted = "Borrar tus datos y contenidos";
        keep = "Mantener";
        proceed = "Continuar";
        unknownCaller = "Persona que llama desconocida";
        showRemindersNotifications = "Mostrar recordatorios en las notificaciones";
        licenses2 = "Licencias";
        missedCall2 = "Llamada perdida";
        callEnded2 = "Llamada terminada";
        sendingSms = "Enviando sms...";
        // XX is a literal token after "Error: "; the value carries it unchanged.
        smsFailed = "No se pudo enviar el SMS. Error: XX";
        delete = "Eliminar";
        customizeAdsQuestion = "¿Personalizar la Personalización de Anuncios?";
        customizeAdsText =
                "Al continuar puede personalizar sus preferencias para anuncios personalizados.";
        continueAction = "Continuar";

        callLaterReplyInfo =
                "Información de llamada después de una llamada de un número que no está en su " + "lista de contactos con opciones múltiples para manejar la información de contacto.";
        cannotCallNumber = "No se puede llamar a este número.";
        cancelPrompt = "Cancelar";
        deleteDataContent2 = "Borrar tus datos y contenidos";
        sendProblemEmail = "Enviar problema por correo electrónico";
        // noResponse, noResponse2 and noAnswer all hold "Sin respuesta" as separate fields.
        noResponse2 = "Sin respuesta";
        // Six literals concatenate into one paragraph; every piece but the last ends with a space,
        // so words and sentences stay separated.
        incidentFileText =
                "El archivo contiene datos de incidentes relacionados con el problema en su " + "aplicación. Los datos recaudados solo se usan para informarnos de los incidentes " + "en su aplicación para que nuestros desarrolladores analicen las razones del error " + "y resuelvan cualquier problema en actualizaciones futuras. El archivo no " + "identifica a los usuarios ni recauda información personal de ningún modo y " + "solo se utilizará para resolver el problema reportado.";
        adPersonalization2 = "Personalización de anuncios";
        // "fácilmente. \n" plus "\n" gives two newlines, a blank line, and the last piece opens
        // with a space before "Descartar".
        featureDescription =
                "Esta gran característica le mostrará información de una persona que llama que " + "no está en su lista de contactos. También puede tener muchas opciones para " + "manejar la información de contacto fácilmente. \n" + "\n" + " Descartar esta gran característica impedirá que vea esta útil información.";
        // Also uses \n\n, a blank line, followed by a leading space.
        confirmNoInfo = "¿Está seguro(a)? \n\n No podrá ver ninguna información de la llamada.";
        featureDescription2 =
                "Esta gran característica le brinda información sobre quienquiera que llame y " + "le ayuda a evitar personas spam que llaman.";
        alwaysShowInfo = "Mostrar información de la llamada siempre.";
        missedCallInfo =
                "Información de llamada después de una llamada perdida con opciones múltiples " + "para manejar la información de contacto.";
        completedCallInfo =
                "Información de llamada luego de completar una llamada con opciones múltiples " + "para manejar la información de contacto.";
        unansweredCallInfo =
                "Información de llamada luego de una llamada sin contestar con opciones " +
                        "múltiples para manejar la información de contacto.";
        showInfoForContacts = "Mostrar información de llamada para contactos";
        other = "Otro";
        about = "Acerca de";
        readTermsAndPrivacy =
                "Lea los términos de uso y privacidad.";
        consentText =
                "Al proceder confirma que acepta que este servicio tenga derechos sin restricción " + "para recaudar datos de reporte de incidentes para los propósitos antes mencionados.";
        viewCallInfo = "Ver información de llamada";
        activateFutureCallInfo = "Activar información de llamada para llamadas futuras";
        activateAction = "Activar";

        extras = "Extras";
        configureAds = "¿Configurar la personalización de anuncios?";
        configureAdsText =
                "Al continuar, podrás configurar tus preferencias para los anuncios personalizados.";
        // proceed, continueAction and proceedLabel all hold "Continuar" as separate fields.
        proceedLabel = "Continuar";

        dataDeletedSuccess = "¡Datos borrados con éxito!";
        deleteFailed = "Falló el borrado de datos. Inténtalo de nuevo más tarde.";

        colorModeDescription = "Cambiar entre modos oscuro y claro para la pantalla de información de llamada.";
        settings = "Ajustes";
        appearance = "Apariencia";
        darkMode = "Modo oscuro";
        darkModeUnavailable = "El modo oscuro no está disponible.";
        micMuted = "Micrófono silenciado";
        micOn = "Micrófono con sonido";
        newFeature = "Nueva característica";
        ringtoneMuted = "Tono de llamada silenciado";
        ringtoneOn = "Tono de llamada con sonido";
        shareExperience = "Comparte tu experiencia.";
        tryIt = "¡Inténtalo!";
        customMessageDeleted = "Tu mensaje personalizado ha sido eliminado.";
        // Here the separating spaces sit at the start of each continuation piece rather than at
        // the end of the previous one.
        termsUpdatedText =
                "Estimado(a) usuario(a). La app se actualizó recientemente, y como queremos" +
                        " seguir brindándote un producto seguro y útil, te invitamos a leer los términos" +
                        " y condiciones más recientes. ¿Aceptas estas condiciones?";
        updatedFeaturesText =
                "Estimado(a) usuario(a). La app se actualizó recientemente con nuevas funciones" +
                        " como noticias y tarjetas del clima en esta pantalla de información de la llamada.";
        appUpdated = "App actualizada";
        yesAccept = "Sí - Aceptar";
        // Duplicates readMore's text in its own field and is the constructor's last assignment.
        readMore2 ="Leer más";
    }
}
