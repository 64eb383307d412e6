/*
 * Supplies the Portuguese text for the app's user-facing strings. The single constructor first
 * runs the implicit StringsBase constructor and then overwrites the inherited fields one by one
 * with Portuguese values. A field not assigned here keeps whatever value it held when the
 * superclass constructor finished. Several strings carry placeholder tokens (###, #APP_NAME,
 * app_name, xxx, XX:XX, YY:YY, ##1, %s) that stay literal in the stored text, so edits must keep
 * each token spelled exactly as shown.
 */
package app.core;

/**
 * Portuguese strings.
 */
public class PortugueseStrings extends LocalizedStrings.StringsBase {
    /**
     * Protected, so only code in package app.core or a subclass can create an instance. The body
     * only assigns fields and calls nothing, so the order of the assignments has no effect on the
     * result.
     */
    protected PortugueseStrings() {
        exit = "Sair";
        cancel = "Cancelar";
        // The ### markers are literal characters placed in pairs, one pair around the privacy
        // policy name and one around the licence agreement name. A translation that drops or adds
        // a marker changes how many marked spans the text contains, so both pairs must be kept
        // intact.
        consentText = "Aceite a nossa ###Política de Privacidade### e o nosso ###Acordo de Licenciamento de Utilizador FInal###";
        thisCall = "Esta chamada";
        // Ends in a colon with no trailing space, unlike callEndedPrefix below, which ends in a
        // colon followed by a space.
        callStarted = "Chamada iniciada:";
        callDuration = "Duração da chamada:";
        busyMessage = "Lamento, mas não posso falar agora";
        callLaterMessage = "Posso ligar-lhe mais tarde?";
        onTheWay = "Estou a caminho";
        writePersonalMessage = "Escrever mensagem pessoal";
        remindMe = "Lembrar-me de...";
        messageSent = "Mensagem enviada";
        searchNumber = "Pesquisar número";
        recent = "Recente";
        createReminder = "Criar novo lembrete";
        save = "Guardar";
        quoteOfDay = "Citação do dia";
        duration = "Duração";
        privateNumber = "Número privado";
        // The trailing space keeps any text appended directly after this prefix separated from the
        // colon.
        callEndedPrefix = "Chamada terminada: ";
        incomingCall = "Chamada recebida";
        yourLocation = "A sua localização";
        adPersonalization = "Personalização de anúncios";
        callSettingsTitle = "Definições - Chamada";
        accept = "Aceito";
        // Uses the lowercase token app_name, while later strings use #APP_NAME. The two spellings
        // are different tokens, so each must stay exactly as written in its own string.
        appUpdatedMessage = "O app_name foi atualizado - por favor, aceita a Política de Privacidade e o EULA.";
        realtimeCallInfo = "Informação de chamada em tempo real";
        afterCallOptionsNote = "O pop-up pós-chamada só pode estar ativo com, pelo menos, uma outra funcionalidade pós-chamada ativada.";
        permissionsNeededMessage = "De forma a ativar as funcionalidades pós-chamada, precisa de conceder todas as autorizações. Pretende alterar as definições de autorização?";
        overlayPermissionMessage = "De forma a utilizar a funcionalidade pop-up pós-chamada gratuita, é necessária a autorização de sobreposição. Depois de a ativar, prima voltar.";
        freeAfterCallTitle = "Pop-up pós-chamada grátis";
        // The inner quotation marks are escaped with a backslash so they become part of the
        // string. This hint and the next two differ only in the quoted setting name and the
        // article before it, so they should be edited together.
        autoStartHint = "Só mais uma coisa! Por favor, desliza para baixo para esta aplicação e ativa o \"Autostart\" nas definições para que funcione perfeitamente.";
        startupAppsHint = "Só mais uma coisa! Por favor, desliza para baixo para esta aplicação e ativa \"Startup apps\" nas definições para que funcione perfeitamente.";
        autoLaunchHint = "Só mais uma coisa! Por favor, desliza para baixo para esta aplicação e ativa o \"Auto Launch\" nas definições para que funcione perfeitamente.";
        // Follows the same escaped-quote pattern as the three hints above but asks to add the app
        // to a list instead of enabling a setting.
        protectedAppsHint = "Só mais uma coisa! Por favor, adiciona esta aplicação a \"Protected apps\" nas definições para que a aplicação funcione perfeitamente.";
        // #APP_NAME appears here and in the setup and activation strings that follow. It is stored
        // literally, with a leading hash sign and in capitals.
        useAppFully = "Tira o máximo partido do #APP_NAME";
        finishSetupHint = "Ao concluires a configuração, o #APP_NAME passa a identificar as chamadas e ajuda a proteger-te do spam por telefone.";
        unfinishedSetupHint = "Se não concluires a configuração, o #APP_NAME não pode identificar quem efetua as chamadas de spam.";
        finishSetup = "Concluir a configuração";
        setupIncompleteWarning = "O #APP_NAME não pode identificar e ajudar a proteger-te de quem efetua chamadas de spam se não concluires a configuração da aplicação.";
        activate = "Ativar";
        notActivatedWarning = "O #APP_NAME não pode identificar e ajudar a proteger-te de quem efetua chamadas de spam se não ativares as definições.";
        activateSettingsInfo = "Ao ativar as definições, o #APP_NAME pode identificar chamadas e ajudar a proteger-te de quem efetua chamadas de spam.";
        notActivatedInfo = "Se não ativar as definições, o #APP_NAME não pode identificar chamadas de spam.";
        callListPermissionInfo = "Ao permitir esta autorização, a aplicação terá acesso ao Registo de chamadas do telemóvel para identificar números.";
        callList = "Registo de chamadas";
        continueLabel = "Continuar";
        goodMorning = "Bom dia";
        goodAfternoon = "Boa tarde";
        goodEvening = "Boa noite";
        addCallerToContacts = "Adicionar o chamador aos contactos";
        // XX:XX and YY:YY are literal text in the sentence, marking where the sunrise and sunset
        // times go. The two tokens use different letters, so they can be told apart inside the
        // same string.
        sunTimesText = "Hoje, o sol nasce às XX:XX e põe-se às YY:YY";
        summary = "Resumo";
        lastCall = "Última chamada";
        editContact = "Editar contacto";
        alternativeCompany = "Empresa alternativa";
        removeDataAndContent = "Elimina os teus dados e conteúdo";
        modifyAdsQuestion = "Pretendes configurar a personalização de anúncios?";
        removeAllDataText = "Remover todos os dados e conteúdos desta aplicação. Não iremos recolher mais dados seus de futuro.";
        removeDataConfirm = "Tens a certeza? Se continuares, todos os seus dados e outros conteúdos serão eliminados. Deixaremos de poder oferecer-te os nossos serviços. Para continuar a utilizar a aplicação, precisas de aceitar as condições.";
        deleteUpper = "APAGAR";
        continueUpper = "CONTINUAR";
        acceptLower = "aceita";
        licenses = "Licenças";
        // Each of the seven statistic labels from here on contains the token xxx and ends with a
        // colon and a space. Any value appended afterwards therefore stays separated from the
        // label.
        callsCountToday = "Número de chamadas com xxx hoje: ";
        callsCountWeek = "Número de chamadas com xxx esta semana: ";
        callsCountMonth = "Número de chamadas com xxx este mês: ";
        minutesToday = "Minutos de chamada com xxx hoje: ";
        minutesWeek = "Minutos de chamada com xxx esta semana: ";
        minutesMonth = "Minutos de chamada com xxx este mês: ";
        minutesTotal = "Minutos de chamada com xxx no total: ";
        spamCall = "Chamada de SPAM";
        spamCallLabel = "Chamada de spam";
        searchResult = "Resultado de pesquisa";
        unknownContact = "Contacto desconhecido";
        setReminder = "Definir um lembrete";
        removeAds = "Liberta-te da publicidade";
        searchGoogle = "Pesquisar no Google";
        notifyFriends = "Avisa os teus amigos";
        callNotAccepted = "A chamada não foi atendida";
        alternatives = "Alternativas";
        details = "Detalhes";
        identifyContact = "Identificar contacto";
        enterName = "Inserir nome";
        // cancel, cancelAction and cancelButton all hold Cancelar but are three separate fields.
        // Changing one of them leaves the other two as they are.
        cancelAction = "Cancelar";
        // Here ### is a single marker at the end of the text, unlike the paired markers in
        // consentText.
        callBack = "Ligar de volta ###";
        avoidSpam = "Evitar chamadas de spam";
        // ### marks one position inside the first sentence. The escaped \n\n puts a blank line
        // between the spam notice and the download sentence. The text ends with a colon and a
        // space, so anything appended to it stays separated.
        spamShareMessage = "Olá, quero só informar-te que estou a receber chamadas de spam deste número: ###\n\nSe pretendes receber alertas de spam, transfere esta aplicação com o seguinte ID da chamada: ";
        // Also uses \n\n to split the text into two paragraphs. Unlike the spam message above, it
        // ends with a colon and no trailing space.
        shareContactMessage = "Olá, quero partilhar este contacto contigo. Clica no anexo para guardá-lo. \n\nTransfere o CIA para identificar números desconhecidos:";
        undo = "Anular";
        numberBlocked = "O número está bloqueado";
        numberUnblocked = "O número está desbloqueado";
        chooseHour = "Escolhe uma hora";
        fiveMinutes = "5 minutos";
        thirtyMinutes = "30 minutos";
        oneHour = "1 hora";
        customTime = "Hora personalizada";
        cantTalkCallLater = "Agora, não posso falar. Ligo-te mais tarde";
        cantTalkSmsText = "Agora, não posso falar. Envia-me um SMS";
        onTheWayDots = "Estou a caminho...";
        customMessage = "Mensagem personalizada";
        sms = "SMS";
        ignore = "Ignorar";
        readMore = "Ler o resto";
        confirmBlockContact = "Tens a certeza de que queres bloquear este contacto?";
        privateNumberDots = "Número privado...";
        searching = "A procurar...";
        noAnswer = "Sem resposta";
        saveAction = "Guardar";
        // ##1 is two hash signs followed by a digit, a different token from ###. The two tokens
        // should not be swapped for each other.
        missedCallAt = "Chamada perdida à(s): ##1";
        contactSaved = "Contacto guardado";
        send = "Enviar";
        writeReviewOptional = "Escrever um comentário (opcional)";
        writeReview = "Escrever um comentário";
        rateCompany = "Classificar este empresa";
        missedCall = "Chamada perdida";
        callCompleted = "Chamada concluída";
        // Holds the same text as noAnswer above and noAnswerSection below. Each is still its own
        // field, so editing one leaves the others unchanged.
        noAnswerShort = "Sem resposta";
        identifyCaller = "Identidade de quem faz a chamada - mesmo que não esteja na lista de contactos.";
        version = "Versão";
        // %s is a java.util.Formatter conversion, so passing this string through String.format
        // takes exactly one argument. For example, the argument "X" yields "Bem-vindo ao X". Any
        // literal percent sign added to this text would need to be written as %%.
        welcomeFormat = "Bem-vindo ao %s";
        goToApp = "Ir para a aplicação";
        block = "Bloquear";
        helpIdentify = "Ajuda os outros a identificar este número";
        thanksForHelp = "Obrigado por ajudares!";
        // The uppercase variants here and in deleteUpper and continueUpper are stored already
        // capitalised rather than derived from the lowercase fields.
        saveUpper = "GUARDAR";
        yes = "Sim";
        overlayPermission = "Autorização de sobreposição";
        neverAskAgain = "Não voltar a perguntar";
        callBlocking = "Bloqueio de chamadas";
        manageBlocked = "Gerir números bloqueados";
        callLogSection = "Registo de chamadas";
        whatToBlock = "O que é bloqueado";
        howToBlock = "Como bloquear";
        myBlockedNumbers = "Os meus números bloqueados";
        hiddenNumbers = "Números ocultados";
        internationalNumbers = "Números internacionais";
        addManually = "Adicionar manualmente";
        unknownNumberCallers = "Autores de chamadas que mostram o seu número como desconhecido";
        differentPrefixCallers = "Autores de chamadas com um prefixo de país diferente do seu número";
        myList = "A minha lista";
        myContacts = "Os meus contactos";
        blockPrefix = "Bloquear prefixo";
        blockNumbersStartingWith = "Bloquear números que começam com:";
        enterPrefix = "Introduzir prefixo";
        filterCountryOrNumber = "Filtrar país e número";
        blockNumber = "Bloquear número";
        enterNumber = "Introduzir número";
        pleaseWait = "Por favor, aguarde...";
        prefix = "Prefixo";
        manual = "Manual";
        contact = "Contactar";
        callInfoDescription = "Informações de chamada após uma chamada de um número que não está na sua lista de contactos, com várias opções para lidar com as informações de contacto";
        adPersonalizationTitle = "Personalização de anúncios";
        // Contains an escaped \n between its two sentences and another \n at the very end, so the
        // stored text finishes with a line break.
        featureDescription = "Esta excelente funcionalidade mostra informações sobre um autor de chamada que não está na sua lista de contactos. Também tem muitas opções para lidar facilmente com as informações de contacto.\nIgnorar esta excelente funcionalidade vai impedir que veja estas informações úteis.\n";
        proceed = "Prosseguir";
        keepIt = "Mantê-la";
        // The \n is followed by a space, so the second line of the text begins with that space.
        areYouSure = "Tem a certeza?\n Não vai ser capaz de ver quaisquer informações de chamada.";
        featureDescriptionShort = "Esta excelente funcionalidade fornece informações sobre quem liga e ajuda a evitar chamadas de \"spam\"";
        settings = "Configurações";
        alwaysShowCallInfo = "Mostrar sempre informações de chamada";
        callInfoSettings = "Configurações de informações de chamada";
        missedCallTitle = "Chamada perdida";
        missedCallDescription = "Informações de chamada após uma chamada perdida, com várias opções para lidar com as informações de contacto.";
        callCompletedSection = "Chamada concluída";
        callCompletedDescription = "Informações de chamada após a conclusão de uma chamada, com várias opções para lidar com as informações de contacto.";
        noAnswerSection = "Sem resposta";
        noAnswerDescription = "Informações de chamada após uma chamada não atendida, com várias opções para lidar com as informações de contacto.";
        unknownCaller = "Autor da chamada desconhecido";
        extras = "Extras";
        showCallInfoForContacts = "Mostrar informações de chamada para os contactos";
        showReminders = "Mostrar lembretes nas notificações";
        other = "Outros";
        deleteDataAndContent = "Eliminar os seus dados e conteúdos";
        customizeAdPersonalization = "Personalizar a Personalização de Anúncios?";
        customizeAdPersonalizationText = "Ao continuar, pode personalizar as suas preferências para os anúncios personalizados.";
        cancelButton = "Cancelar";
        continueButton = "Continuar";
        about = "Sobre";
        readTermsAndPrivacy = "Leia os termos de utilização e privacidade";
        licenseSection = "Licenças";
        reportProblem = "Informar problema";
        sendProblemEmail = "Enviar problema por e-mail";
        emailAttachmentNote = "Ao continuar, vai ser direcionado para o seu e-mail, ao qual vai ser anexado um ficheiro de dados.";
        crashReportDescription = "O ficheiro contém dados de falha relacionados com o problema na sua aplicação. Os dados recolhidos são usados apenas para informar-nos sobre as falhas na sua aplicação para que os nossos programadores analisem as causas do erro e corrijam quaisquer problemas em futuras atualizações. O ficheiro não identifica os utilizadores nem recolhe informações pessoais de forma alguma e vai ser usado apenas para resolver o problema relatado.";
        crashReportConsent = "Ao continuar, confirma que aceita que este serviço tenha direitos irrestritos para recolher dados de relatórios de falhas para os fins acima mencionados.";
        untitled = "Sem título";
        today = "Hoje";
        tomorrow = "Amanhã";
        messages = "Mensagens";
        sendMail = "Enviar Correio";
        calendar = "Calendário";
        web = "Web";
        // The five assignments from here to the end of the constructor hold English text. Under
        // this class these fields therefore carry English rather than Portuguese wording.
        englishTermsUpdate = "Dear valued user. The app has recently been updated, and as we want to continue to serve you with a safe and useful product, we encourage you to read the most recent terms and conditions. Do you accept these conditions";
        englishFeaturesUpdate = "Dear valued user. The app has recently been updated, with some added features like news and weather cards on this after-call screen.";
        appUpdated = "App Updated";
        yesAccept = "Yes - Accept";
        readMoreEnglish = "Read More";

    }
}
