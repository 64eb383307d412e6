/*
 * Supplies the Brazilian Portuguese text for each string field this subclass assigns, filling
 * inherited fields of LocalizedStrings.StringsBase inside the constructor, so an instance holds
 * all of this text as soon as it is built. No method here reads, formats or substitutes anything.
 * Tokens such as ###, ##1, #APP_NAME, app_name, xxx, XX:XX, YY:YY and %s are stored verbatim and
 * must keep their exact spelling when the text is edited.
 */
package app.core;

public class BrazilianPortugueseStrings extends LocalizedStrings.StringsBase {
    /**
     * The protected constructor limits creation to classes in app.core and to subclasses. Each
     * assignment below targets a field declared in StringsBase, so a misspelled field name fails
     * compilation instead of creating a new field.
     */
    protected BrazilianPortugueseStrings() {
        // Each field takes the value of the last assignment to it in this constructor, because the
        // assignments run top to bottom.
        darkModeTitle = "Tema escuro";
        darkModeDescription = "Alterne entre os modos claro e escuro para a tela de informações de chamada.";

        searching = "Buscando...";
        deleteSuccessText = "A exclusão dos dados foi bem-sucedida!";
        deleteFailedText = "Falha na exclusão dos dados. Tente mais tarde";
        exit = "Sair";
        cancel = "Cancelar";
        // The two ###...### pairs mark two separate spans, the privacy policy and the user licence
        // agreement, inside one sentence. A translation must keep four markers in two pairs so
        // that both spans stay delimited.
        privacyAcceptPrompt = "Aceite nossa ###Política de Privacidade### e ###Acordo de Licença do Usuário Final###";

        thisCall = "Esta chamada";
        callStarted = "Chamada iniciada:";
        callDuration = "Duração da chamada:";
        // These quick-reply texts overlap in meaning with cantTalkCallLater, cantTalkSms and
        // onTheWay further down, but they are independent fields and editing one leaves the others
        // unchanged.
        sorryCannotTalk = "Desculpe, não posso falar agora";
        callLaterMessage = "Posso falar com você mais tarde?";
        onMyWay = "Estou em caminho";
        writePersonalMessage = "Escreva uma mensagem pessoal";

        remindMe = "Lembrar-me de...";
        messageSent = "Mensagem enviada";
        searchNumber = "Buscar número";
        recent = "Recente";
        createReminder = "Criar novo lembrete";
        save = "Salvar";

        quoteOfDay = "Frase do dia";
        duration = "Duração";
        privateNumber = "Número privado";
        // Ends with a colon followed by a space, unlike callStarted and callDuration, which end
        // with a bare colon, so any text placed directly after them is spaced differently.
        callEndedPrefix = "Chamada terminou: ";
        incomingCall = "Chamada recebida";
        yourLocation = "Sua localização";
        adPersonalization = "Personalização de anúncio";
        callSettingsTitle = "Configurações - Chamada";
        accept = "Aceito";
        // Uses the lowercase token app_name, a different literal from the #APP_NAME form used by
        // useAppFully and the fields after it, so the two tokens must not be unified in an edit.
        appUpdatedMessage = "O app_name foi atualizado – aceite a Política de Privacidade e EULA atualizados.";
        realtimeCallInfo = "Informações de chamadas em tempo real";
        afterCallOptionsNote = "O Pós Chamada só pode ficar ativo com pelo menos um outro recurso do Pós Chamada ativado.";
        permissionsNeededMessage = "Para ativar as funções de Pós Chamada, todas as permissões devem ser concedidas. Você deseja alterar as configurações de permissão?";
        overlayPermissionMessage = "Para você usar o recurso gratuito de Pós Chamada, precisamos solicitar a permissão de notificação flutuante. Após conceder a permissão, pressione Voltar.";
        freeAfterCallTitle = "Pós Chamada grátis";
        // These three hints differ only in the quoted settings label. The inner quotes are escaped
        // with backslashes so that the Java literal stays closed.
        autoStartHint = "Só mais uma coisa! Deslize para baixo até encontrar este app nas configurações e ative a opção \"Início automático\" para que o app rode perfeitamente.";
        startupAppsHint = "Só mais uma coisa! Deslize para baixo até encontrar este app nas configurações e ative a opção \"Apps de inicialização\" para que o app rode perfeitamente.";
        autoLaunchHint = "Só mais uma coisa! Deslize para baixo até encontrar este app nas configurações e ative a opção \"Execução automática\" para que o app rode perfeitamente.";
        protectedAppsHint = "Só mais uma coisa! Adicione este app aos \"Apps protegidos\" nas configurações para que o app rode perfeitamente.";
        // #APP_NAME appears exactly once in each of these setup and activation strings, always at
        // the place where the application name belongs in the sentence.
        useAppFully = "Aproveite o máximo de #APP_NAME";
        finishSetupHint = "Ao completar a instalação, #APP_NAME poderá identificar chamadas e ajudar a te proteger de chamadas indesejadas.";
        setupIncompleteHint = "Se você não completar a instalação, #APP_NAME não poderá identificar chamadas indesejadas.";

        finishSetup = "Completar instalação";
        setupIncompleteWarning = "#APP_NAME não poderá identificar e te proteger de chamadas indesejadas se você não completar a instalação do aplicativo.";
        activate = "Ativar";
        notActivatedWarning = "#APP_NAME não poderá identificar e ajudar a te proteger de chamadas indesejadas se você não permitir as configurações.";
        activateSettingsInfo = "Ao permitir as configurações, #APP_NAME poderá identificar chamadas e ajudar a te proteger de chamadas indesejadas.";
        notActivatedInfo = "Se você não permitir as configurações, #APP_NAME não poderá te ajudar a identificar chamadas indesejadas.";
        callLogPermissionInfo = "Ao autorizar essa permissão, o aplicativo terá acesso ao Registro de Chamadas do seu telefone para poder identificar chamadas.";
        callLog = "Registro de Chamadas";
        continueLabel = "Continuar";

        callInfoSettings = "Configurações de informações de chamada";
        // Unlike the three per-call-type descriptions below, this one has no final period.
        callInfoDescription = "Informações de chamada após uma ligação de um número que não está na sua lista de contatos com várias opções para gerenciar as informações do contato";
        noCallInfoConfirm = "Tem certeza? Você não poderá ver nenhuma informação de chamada.";

        missedCallInfo = "Informações de chamada após uma chamada perdida com várias opções para gerenciar as informações do contato.";
        completedCallInfo = "Informações de chamada após a conclusão de uma chamada com várias opções para gerenciar as informações do contato.";
        unansweredCallInfo = "Informações de chamada após uma chamada não atendida com várias opções para gerenciar as informações do contato.";

        extras = "Extras";
        showCallInfoForContacts = "Mostrar informações de chamada para contatos";
        showReminders = "Mostrar lembretes nas notificações";

        other = "Outros";
        deleteDataLabel = "Excluir seus dados e conteúdo";
        cancelButton = "Cancelar";

        callerInfoFeature = "Este ótimo recurso fornece informações sobre quem liga e ajuda a evitar chamadas de spam.";
        about = "Sobre";
        readTermsAndPrivacy = "Leia os termos de uso e privacidade";
        reportProblem = "Relatar problema";
        reportProblemByEmail = "Relatar problema por e-mail";
        emailDescription = "Ao continuar, você será direcionado para o seu e-mail, no qual será anexado um arquivo de dados.";
        // The whole crash-report disclosure is one literal with no line breaks, so any wrapping in
        // the UI comes only from the view that displays it.
        crashFileDescription = "O arquivo contém dados de falha relacionados ao problema no seu aplicativo. Os dados coletados só são usados para nos informar sobre falhas em seu aplicativo para que nossos desenvolvedores analisem as causas do erro e corrijam qualquer problema em atualizações futuras. O arquivo não identifica os usuários de nenhuma forma nem coleta quaisquer informações pessoais e só será usado para solucionar o problema relatado.";
        crashConsent = "Ao continuar, você confirma que concorda que este serviço tenha direitos irrestritos para coletar dados de relatórios de falha para os fins mencionados acima.";

        missedCallTitle = "Chamada perdida";
        callCompletedTitle = "Chamada concluída";
        unansweredTitle = "Não atendida";
        unknownNumber = "Número desconhecido";
        extras = "Extras";
        // The embedded \n\n puts one empty line between the first sentence and the rest of the
        // description.
        featureDescription = "Este ótimo recurso exibirá informações de um autor de chamada que não está na sua lista de contatos. \n\nVocê também terá várias opções para gerenciar facilmente as informações do contato. O descarte deste ótimo recurso impedirá que você veja essas informações úteis.";
        goodMorning = "Bom dia";
        goodAfternoon = "Boa tarde";
        goodEvening = "Boa noite";
        addCallerToContacts = "Adicionar chamador aos contatos";
        // Holds two time tokens in a fixed order: XX:XX follows the sunrise verb and YY:YY follows
        // the sunset verb.
        sunTimesText = "Hoje, o sol vai nascer às XX:XX e se por às YY:YY";
        summary = "Resumo";
        lastCall = "Última chamada";
        editContact = "Editar contato";
        alternativeBusiness = "Negócio alternativo";
        licenses = "Licenças";
        // All seven statistics strings place xxx where the other party's name sits in the sentence
        // and end with ": ", so a count or a number of minutes can follow the colon directly.
        callsTodayCount = "Número de chamadas com xxx hoje: ";
        callsWeekCount = "Número de chamadas com xxx esta semana: ";
        callsMonthCount = "Número de chamadas com xxx este mês: ";
        minutesToday = "Minutos de chamada com xxx hoje: ";
        minutesWeek = "Minutos de chamada com xxx esta semana: ";
        minutesMonth = "Minutos de chamada com xxx este mês: ";
        minutesTotal = "Minutos de chamada totais com xxx: ";
        // continueAction and continueLabel hold the same text but are separate fields, as are save
        // and saveAlt, and noAnswer and noAnswerAlt.
        continueAction = "Continuar";
        keep = "Manter";
        spamCallerUpper = "Chamada de SPAM";
        spamCaller = "Chamada de spam";
        searchResult = "Resultado de pesquisa";
        unknownContact = "Contato desconhecido";
        setReminder = "Definir um lembrete";
        removeAds = "Fique livre de anúncios";
        searchGoogle = "Pesquisar no Google";
        warnFriends = "Avise seus amigos";
        missedCallNoAnswer = "Chamada sem resposta";
        alternatives = "Alternativas";
        details = "Detalhes";
        identifyContact = "Identifique o contato";
        enterName = "Escreva o nome";
        // cancel, cancelButton and cancelAction all hold "Cancelar" but are assigned
        // independently, so changing one of them leaves the other two as they are.
        cancelAction = "Cancelar";
        // The single ### marks where the number or name follows the word "Retornar".
        callBack = "Retornar ###";
        avoidSpam = "Evite chamadas de spam";
        // ### marks the spam number inside the first sentence. The text ends with ": " and nothing
        // after it, so whatever is appended follows the colon. The \n\n separates the two
        // paragraphs.
        spamShareMessage = "Oi, só queria queria que você soubesse que estou recebendo chamadas de spam deste número: ###\n\nSe você quiser receber alertas de chamadas indesejadas, baixe este app com identificador de chamadas: ";
        shareContactMessage = "Oi, gostaria de compartilhar esse contato com você. Clique no anexo para salvar o contato.\n\nBaixe o CIA para identificar números desconhecidos: ";
        undo = "Desfazer";
        numberBlocked = "O número está bloqueado";
        numberUnblocked = "O número está desbloqueado";
        customMessageDeleted = "Sua mensagem personalizada foi excluída.";
        chooseTime = "Escolha uma hora";
        fiveMinutes = "5 minutos";
        thirtyMinutes = "30 minutos";
        oneHour = "1 hora";
        customTime = "Personalizar hora";
        cantTalkCallLater = "Não posso falar agora, ligo mais tarde";
        cantTalkSms = "Não posso falar agora, envie uma mensagem de texto";
        onTheWay = "A caminho...";
        customMessage = "Personalizar mensagem";
        sms = "SMS";
        dismiss = "Dispensar";
        readMore = "Leia mais";
        confirmBlockContact = "Tem certeza que deseja bloquear este contato?";
        // privateNumberDots and searchingDots are the ellipsis forms. searchingDots uses
        // "Pesquisando", whereas searching above uses "Buscando".
        privateNumberDots = "Número privado...";
        searchingDots = "Pesquisando...";
        noAnswer = "Sem resposta";
        saveAlt = "Salvar";
        // ##1 is a numbered token that sits after "em:", where the time of the missed call
        // belongs.
        missedCallAt = "Chamada perdida em: ##1";
        contactSaved = "Contato salvo";
        send = "Enviar";
        writeReviewOptional = "Escreva uma avaliação (opcional)";
        writeReview = "Escreva uma avaliação";
        rateCompany = "Avaliar esta empresa";
        settings = "Configurações";
        missedCallLabel = "Chamada perdida";
        callCompleted = "Chamada concluída";
        noAnswerAlt = "Sem resposta";
        identifyCallers = "Identifique quem está ligando - mesmo as pessoas que não estão na lista de contatos do seu telefone.";
        version = "Versão";
        // %s is a java.util.Formatter specifier, so String.format with exactly one argument fills
        // it. Adding a second %s would require a second argument.
        welcomeFormat = "Bem-vindo(a) ao %s";
        goToApp = "Ir para o aplicativo";
        block = "Bloquear";
        helpIdentify = "Ajude outras pessoas a identificar este número";
        thanksForHelp = "Obrigado pela ajuda!";
        saveUpper = "SALVAR";
        ok = "Ok";
        overlayPermissionTitle = "Permissão de notificação flutuante";
        dontAskAgain = "Não perguntar mais";
        callBlocking = "Bloqueio de chamadas";
        manageBlocked = "Gerenciar números bloqueados";
        callLogSection = "Registro de chamadas";
        whatToBlock = "O que bloquear";
        howToBlock = "Como bloquear";
        myBlockedNumbers = "Meus números bloqueados";
        hiddenNumbers = "Números escondidos";
        internationalNumbers = "Números internacionais";
        addManually = "Adicionar manualmente";
        unknownNumberCalls = "Chamadas que aparecem como número desconhecido";
        differentPrefixCallers = "Chamadas com um prefixo de país diferente do seu número";
        myList = "Minha lista";
        myContacts = "Meus contatos";
        deleteData = "Exclua os seus dados e conteúdo";
        // The delete confirmation warns that all data and content will be removed and that the app
        // must be reopened to keep using it.
        confirmDelete = "Você tem certeza? Se você prosseguir, todos os dados e conteúdo serão excluídos. Não poderemos mais fornecer a você os nossos serviços, para poder continuar utilizando o aplicativo necessário para reabrir.";
        titleBlockPrefix = "Bloquear prefixo";
        blockNumbersStartingWith = "Bloquear números que começam com:";
        enterPrefix = "Insira um prefixo";
        filterCountry = "Filtre o país ou número";
        blockNumber = "Bloquear número";
        enterNumber = "Insira o número";
        pleaseWait = "Aguarde...";
        prefix = "Prefixo";
        manual = "Manual";
        contact = "Contato";
        appearance = "Aparência";
        // Microphone and ringtone states come in on/off pairs, one field for each state.
        micMuted = "Microfone sem som";
        micUnmuted = "Microfone com som";
        ringtoneMuted = "Toque silenciado";
        ringtoneUnmuted = "Toque não silenciado";
        untitled = "Sem título";
        today = "Hoje";
        tomorrow = "Amanhã";
        messages = "Mensagens";
        sendMail = "Enviar Correio";
        calendar = "Calendário";
        web = "Web";
        viewCallInfo = "Ver informações da chamada";
        enableCallInfo = "Permitir informações de chamadas para futuras chamadas";
        enable = "Permitir";
        newFeature = "Novo recurso";
        darkModeAvailable = "O modo escuro agora está disponível.";
        tryIt = "Experimente!";
        // termsUpdated ends with a yes/no question, which yesAccept answers. updatedFeatures is a
        // plain statement.
        termsUpdated = "Caro usuário. O aplicativo foi atualizado recentemente e, como desejamos continuar a atendê-lo com um produto seguro e útil, recomendamos que leia os termos e condições mais recentes. Você aceita essas condições?";
        updatedFeatures = "Caro usuário. O aplicativo foi atualizado recentemente, adicionando recursos como notícias e cartões meteorológicos nesta tela de informação de chamada.";
        appUpdatedTitle = "App Atualizado";
        yesAccept = "Sim - Aceitar";
        readMore2 = "Leia Mais";
    }
}
