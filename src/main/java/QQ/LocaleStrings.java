/*
 * Picks one of two localized string tables from the device locale property and exposes the chosen
 * table as public, mutable fields. The constructor reads "microedition.locale", maps it to an id
 * of 1 or 2, and passes that id to loadLocale. loadLocale overwrites every string field at once
 * with the chosen table. Callers read the fields directly after construction. Calling loadLocale
 * again later switches the whole table in place, and an id other than 1 or 2 leaves all fields
 * exactly as they were.
 */
package QQ;

/**
 * Apart from choosing the locale, the class holds no logic; every other member is data that
 * loadLocale fills in.
 */
public class LocaleStrings {
  /**
   * Table id chosen by the constructor, which is always 1 or 2 once construction ends. loadLocale
   * never writes this field, so a later direct call with a different id leaves it describing the
   * old table.
   */
  public int localeId;

  /**
   * Field initializers, including the "= null" ones declared further down, run before this body,
   * so they cannot wipe out what loadLocale assigns here.
   */
  public LocaleStrings() {
    // The property may be absent, and that case is tested first so that the equals and startsWith
    // calls below never run on null.
    String locale = System.getProperty("microedition.locale");
    // A missing property falls back to table 1, the same result as an unrecognized locale.
    if (locale == null) {
      localeId = 1;
      // loadLocale takes the id as an argument and never reads localeId, so these two steps could
      // run in either order. Both must happen in every branch, or the string fields stay null.
      loadLocale(localeId);
    } else if ((locale.equals("zh-CN")) || (locale.equals("zh_CN")) || (locale.equals("zh"))) {
      // The exact matches are tested before the prefix test. This order matters because "zh-CN"
      // and "zh_CN" also start with "zh-" and "zh_"; swapping the two branches would send them to
      // table 2.
      localeId = 1;
      loadLocale(localeId);
    } else if (locale.startsWith("zh-") || locale.startsWith("zh_")) {
      // Any other tag beginning "zh-" or "zh_" lands here; for example, "zh-TW" and "zh_HK" both
      // give 2. A bare "zh" was already caught above, and a value like "zhx" fails both prefix
      // tests and falls to the last branch.
      localeId = 2;
      loadLocale(localeId);
    } else {
      // Every remaining locale, for example "en-US", also gets table 1. The literal 1 passed below
      // equals localeId at this point, so either form loads the same table.
      localeId = 1;
      loadLocale(1);
    }
  }

  // 1 = simplified Chinese, 2 = traditional Chinese
  public void loadLocale(int id) {
    // Each case assigns all 114 string fields declared below, so switching tables never leaves a
    // mix of the two. The default case assigns nothing, so an unknown id keeps whatever values the
    // fields already hold, which is null if no table has been loaded yet.
    switch (id) {
      case 1:
        // A new array instance is created on each call, so a caller still holding the previous
        // array keeps the previous strings. Both tables' arrays hold 34 entries, so an index
        // picked from one list stays in range for the other.
        provinces = new String[]{"\u5e7f\u4e1c", "\u56db\u5ddd", "\u8fbd\u5b81", "\u6e56\u5317", "\u6d59\u6c5f", "\u6cb3\u5357", "\u6cb3\u5317", "\u5317\u4eac", "\u5409\u6797", "\u9ed1\u9f99\u6c5f", "\u5b89\u5fbd", "\u5c71\u4e1c", "\u798f\u5efa", "\u91cd\u5e86", "\u4e0a\u6d77", "\u6c5f\u897f", "\u9655\u897f", "\u5929\u6d25", "\u5e7f\u897f", "\u5185\u8499", "\u5c71\u897f", "\u8d35\u5dde", "\u4e91\u5357", "\u9999\u6e2f", "\u65b0\u7586", "\u7518\u8083", "\u6d77\u5357", "\u5b81\u590f", "\u9752\u6d77", "\u6fb3\u95e8", "\u53f0\u6e7e", "\u897f\u85cf", "\u6c5f\u82cf", "\u6e56\u5357"};
        confirm = "\u786e\u5b9a";
        back = "\u8fd4\u56de";
        attachMessage = "\u9644\u52a0\u6d88\u606f";
        authRequiredMessage = "\u9700\u8981\u4f60\u7684\u8eab\u4efd\u8ba4\u8bc1";
        sendSuccess = "\u53d1\u9001\u6210\u529f";
        viewProfile = "\u5bdf\u770b\u8d44\u6599";
        addAsFriend = "\u52a0\u4e3a\u597d\u53cb";
        agree = "\u540c\u610f";
        reject = "\u62d2\u7edd";
        systemMessage = "\u7cfb\u7edf\u6d88\u606f";
        friendRequestMessage = "\u6dfb\u52a0\u4f60\u4e3a\u597d\u53cb";
        // This string ends with a line break in both tables, so any text appended after it starts
        // on a new line.
        authRequestMessage = "\u8bf7\u6c42\u4f60\u901a\u8fc7\u8ba4\u8bc1\n";
        authAcceptedMessage = "\u901a\u8fc7\u4e86\u4f60\u7684\u8ba4\u8bc1";
        authRejectedMessage = "\u62d2\u7edd\u4e86\u4f60\u7684\u8ba4\u8bc1";
        qqNumber = "QQ\u53f7\u7801";
        addFailed = "\u6dfb\u52a0\u5931\u8d25";
        alreadyFriendMessage = "\u5df2\u7ecf\u662f\u4f60\u7684\u597d\u53cb";
        invalidQqNumber = "\u65e0\u6548\u7684QQ\u53f7\u7801";
        addFriendSuccess = "\u6dfb\u52a0\u597d\u53cb\u6210\u529f";
        rejectAllRequests = "\u62d2\u7edd\u6dfb\u52a0\u4efb\u4f55\u4eba\u4e3a\u597d\u53cb";
        cancel = "\u53d6\u6d88";
        mobileQq = "\u79fb\u52a8QQ";
        blacklistFull = "\u60a8\u7684\u9ed1\u540d\u5355\u5df2\u6ee1";
        blacklistEmpty = "\u60a8\u7684\u9ed1\u540d\u5355\u4e3a\u7a7a";
        blacklistTitle = "\u9ed1\u540d\u5355";
        confirmBlacklistRemove = "\u786e\u5b9a\u8981\u4ece\u9ed1\u540d\u5355\u4e2d\u5220\u9664";
        moveToGroupPrompt = "\u9700\u8981\u5c06\u8be5\u7528\u6237\u79fb\u52a8\u5230\u597d\u53cb\u7ec4\u5417\uff1f";
        questionMark = "\u5417?";
        prevPage = "\u4e0a\u4e00\u9875";
        nextPage = "\u4e0b\u4e00\u9875";
        // maleTitle and maleSalutation receive identical strings in both tables, as do femaleTitle
        // and femaleSalutation. They are separate fields, so editing one does not change its twin.
        maleTitle = "\u5148\u751f";
        femaleTitle = "\u5c0f\u59d0";
        selectProvince = "\u9009\u62e9\u7701\u4efd";
        selectAgeRange = "\u9009\u62e9\u5e74\u9f84\u6bb5";
        selectGender = "\u9009\u62e9\u6027\u522b";
        searchResult = "\u67e5\u8be2\u7ed3\u679c";
        maleSalutation = "\u5148\u751f";
        femaleSalutation = "\u5c0f\u59d0";
        // This label ends with a space, as do regionLabel, nicknameLabel and numberLabel, in both
        // tables. Keep the trailing space when editing a translation so the two tables stay
        // consistent.
        ageLabel = "\u5e74\u9f84 ";
        regionLabel = "\u5730\u533a ";
        exit = "\u9000\u51fa";
        menu = "\u83dc\u5355";
        myFriends = "\u6211\u7684\u597d\u53cb";
        onlineFriends = "\u5728\u7ebf\u597d\u53cb";
        strangers = "\u964c\u751f\u4eba";
        noFriendsMessage = "\u60a8\u73b0\u5728\u6ca1\u6709\u4efb\u4f55\u597d\u53cb";
        confirmExit = "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f";
        userProfile = "\u7528\u6237\u8d44\u6599";
        nicknameLabel = "\u6635\u79f0 ";
        numberLabel = "\u53f7\u7801 ";
        reply = "\u56de\u590d";
        newMessage = "\u65b0\u6d88\u606f";
        // loginLabel and loginTitle get the same text here. So do sendMessage and sendMessageItem,
        // userProfile and userProfileItem, chatHistory and chatHistoryItem, and addAsFriend and
        // addFriend. Each pair still occupies two fields that must be edited separately.
        loginLabel = "\u767b\u5f55";
        loginTitle = "\u767b\u5f55";
        reLogin = "\u91cd\u767b\u5f55";
        start = "\u5f00\u59cb";
        help = "\u5e2e\u52a9";
        qqPassword = "QQ\u5bc6\u7801";
        connectionLost = "\u8fde\u63a5\u4e2d\u65ad";
        networkPoorMessage = "\u76ee\u524d\u7f51\u7edc\u4fe1\u53f7\u4e0d\u597d\uff0c\u4e0e\u670d\u52a1\u5668\u7684\u8fde\u63a5\u4e2d\u65ad\u3002";
        qqInfo = "QQ\u8bf4\u660e";
        welcomeMessage = "\u6b22\u8fce\u8fdb\u5165\u793a\u4f8b\u79fb\u52a8QQ\u7684\u4e16\u754c\uff01\u5982\u679c\u60a8\u5c1a\u672a\u6709QQ\u53f7\u7801\uff0c\u8bf7\u53d1\u9001\u77ed\u4fe18801\u52301700\u7533\u8bf7\uff0c\u6bcf\u4e2a\u53f7\u7801\u6536\u8d391\u5143\u3002\u670d\u52a1\u70ed\u7ebf\uff1a0000-00000000\uff0c\u5ba2\u670dEmail\uff1asupport@mobile.example";
        loginFailed = "\u767b\u5f55\u5931\u8d25";
        loggingInMessage = "\u6b63\u5728\u767b\u5f55\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
        // The embedded "\n" splits this text into two lines, and the table 2 version puts its
        // break at the same place.
        exitingMessage = "\u6b63\u5728\u9000\u51fa\u7a0b\u5e8f\uff0c\n\u8bf7\u7a0d\u5019...";
        delete = "\u5220\u9664";
        confirmDelete = "\u786e\u5b9a\u8981\u5220\u9664";
        loginInfoCleared = "\u767b\u5f55\u4fe1\u606f\u5df2\u6e05\u9664";
        send = "\u53d1\u9001";
        sendMessage = "\u53d1\u9001\u6d88\u606f";
        sendFailed = "\u53d1\u9001\u5931\u8d25";
        emptyMessageWarning = "\u4e0d\u53ef\u4ee5\u53d1\u9001\u7a7a\u6d88\u606f!";
        deleteFriendSuccess = "\u5220\u9664\u597d\u53cb\u6210\u529f";
        versionInfo = "\u7248\u672c\u8bf4\u660e";
        // This text is made of six lines joined by five "\n" breaks, and the table 2 version has
        // the same number of breaks.
        versionText = "\u79fb\u52a8QQ \nKJava HTTP 1.2.0 Build0420\nCopyRight (c) 2004\n\u793a\u4f8b\n\u6b22\u8fce\u8bbf\u95ee\u516c\u53f8\u4e3b\u9875\nhttp://www.mobile.example";
        feeTitle = "\u8d44\u8d39\u8bf4\u660e";
        feeDescription = "\u79fb\u52a8QQ\u662f\u57fa\u4e8e\u79fb\u52a8\u7f51\u7edc\u4e0a\u7684\u5e94\u7528\uff0c\u5176\u4e2d\u7684\u6d41\u91cf\u4f1a\u4ea7\u751f\u901a\u4fe1\u8d39\u7528\uff0c\u5177\u4f53\u8d44\u8d39\u8bf7\u8be2\u95ee\u5f53\u5730\u8fd0\u8425\u516c\u53f8\u3002\u7528\u6237\u53ef\u4ee5\u5728\u7a0b\u5e8f\u4e2d\u9009\u62e9\u6253\u5f00\u6d41\u91cf\u63a7\u5236\u4ee5\u8282\u7ea6\u8d39\u7528\u3002";
        commandSent = "\u547d\u4ee4\u5df2\u53d1\u51fa\uff0c\u8bf7\u7b49\u5019...";
        chatHistory = "\u804a\u5929\u8bb0\u5f55";
        emptyHistoryMessage = "\u60a8\u7684\u5386\u53f2\u8bb0\u5f55\u4e3a\u7a7a\u3002";
        mainMenuTitle = "\u4e3b\u83dc\u5355";
        loginRetryMessage = "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002";
        networkErrorMessage = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u5bdf\u770b\u624b\u673a\u7f51\u7edc\u60c5\u51b5\uff0c\u5e76\u91cd\u65b0\u767b\u5f55\u3002";
        continueAction = "\u7ee7\u7eed";
        operationGuide = "\u64cd\u4f5c\u8bf4\u660e";
        // Rows are separated by "\n" and padded with runs of spaces between each description and
        // its key. The row order and the key digits (2, 3, 6, 1, 4, then left, right, #, 5, *)
        // match the table 2 version, so changing a key binding means editing both strings.
        keyHelpText = "\u8bfb\u53d6/\u53d1\u9001\u6d88\u606f   \u786e\u5b9a\u952e\n\u53d1\u4fe1\u4eba      2\u952e\n\u5230\u7b2c\u4e00\u4e2a    3\u952e\n\u5230\u6700\u540e      6\u952e\n\u4e0a\u4e00\u9875      1\u952e\n\u4e0b\u4e00\u9875      4\u952e\n\u597d\u53cb\u7ec4     \u5de6\u952e\n\u964c\u751f\u4eba\u7ec4   \u53f3\u952e\n\u5207\u6362\u72b6\u6001\u6761  #\u952e\n\u7cfb\u7edf\u6d88\u606f    5\u952e\n\u5728\u7ebf/\u5168\u90e8\u597d\u53cb\u5207\u6362 *\u952e";
        timeoutMessage = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\u3002";
        errorRetryMessage = "\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\u3002";
        addSelfError = "\u4e0d\u53ef\u4ee5\u6dfb\u52a0\u81ea\u5df1\u4e3a\u597d\u53cb\u3002";
        confirmBlacklistAdd = "\u786e\u5b9a\u8981\u6dfb\u52a0\u5230\u9ed1\u540d\u5355\u5e76\u5220\u9664\u5417\uff1f";
        inBlacklistMessage = "\u8be5\u7528\u6237\u5728\u9ed1\u540d\u5355\u4e2d\uff0c\u8bf7\u5148\u4ece\u9ed1\u540d\u5355\u4e2d\u5220\u9664\u3002";
        currentFriend = "\u5f53\u524d\u597d\u53cb";
        friendList = "\u597d\u53cb\u5217\u8868";
        searchFriend = "\u67e5\u8be2\u597d\u53cb";
        advancedFeatures = "\u9ad8\u7ea7\u529f\u80fd";
        changeStatus = "\u6539\u53d8\u72b6\u6001";
        sendMessageItem = "\u53d1\u9001\u6d88\u606f";
        readMessage = "\u8bfb\u53d6\u6d88\u606f";
        userProfileItem = "\u7528\u6237\u8d44\u6599";
        chatHistoryItem = "\u804a\u5929\u8bb0\u5f55";
        deleteFriend = "\u5220\u9664\u597d\u53cb";
        addFriend = "\u52a0\u4e3a\u597d\u53cb";
        addToBlacklist = "\u6dfb\u52a0\u5230\u9ed1\u540d\u5355";
        addFriendAction = "\u6dfb\u52a0\u597d\u53cb";
        closeTrafficControl = "\u5173\u95ed\u6d41\u91cf\u63a7\u5236";
        openTrafficControl = "\u6253\u5f00\u6d41\u91cf\u63a7\u5236";
        muteSound = "\u5173\u95ed\u58f0\u97f3";
        openSound = "\u6253\u5f00\u58f0\u97f3";
        viewBlacklist = "\u5bdf\u770b\u9ed1\u540d\u5355";
        clearLoginInfo = "\u6e05\u9664\u767b\u5f55\u4fe1\u606f";
        online = "\u4e0a\u7ebf";
        away = "\u79bb\u5f00";
        invisible = "\u9690\u8eab";
        // Without this break, execution would fall into case 2 and overwrite every table 1 string
        // with table 2 text.
        break;
      // Mirrors case 1 field for field with the table 2 text. Any field added to one case must be
      // added here too, or it stays null or keeps stale text under this table.
      case 2:
        // This array has the same 34 slots as the table 1 array, so the list length does not
        // depend on which table is loaded.
        provinces = new String[]{"\u5ee3\u6771", "\u56db\u5ddd", "\u907c\u5be7", "\u6e56\u5317", "\u6d59\u6c5f", "\u6cb3\u5357", "\u6cb3\u5317", "\u5317\u4eac", "\u5409\u6797", "\u9ed1\u9f8d\u6c5f", "\u5b89\u5fbd", "\u5c71\u6771", "\u798f\u5efa", "\u91cd\u6176", "\u4e0a\u6d77", "\u6c5f\u897f", "\u965d\u897f", "\u5929\u6d25", "\u5ee3\u897f", "\u5167\u8499", "\u5c71\u897f", "\u8cb4\u5dde", "\u96f2\u5357", "\u9999\u6e2f", "\u65b0\u7586", "\u7518\u8085", "\u6d77\u5357", "\u5be7\u590f", "\u9752\u6d77", "\u6fb3\u9580", "\u81fa\u7063", "\u897f\u85cf", "\u6c5f\u8607", "\u6e56\u5357"};
        confirm = "\u78ba\u5b9a";
        back = "\u8fd4\u56de";
        attachMessage = "\u9644\u52a0\u6d88\u606f";
        authRequiredMessage = "\u9700\u8981\u4f60\u7684\u8eab\u4efd\u8a8d\u8b49";
        sendSuccess = "\u767c\u9001\u6210\u529f";
        viewProfile = "\u5bdf\u770b\u8cc7\u6599";
        addAsFriend = "\u52a0\u7232\u597d\u53cb";
        agree = "\u540c\u610f";
        reject = "\u62d2\u7d55";
        systemMessage = "\u7cfb\u7d71\u6d88\u606f";
        friendRequestMessage = "\u6dfb\u52a0\u4f60\u7232\u597d\u53cb";
        authRequestMessage = "\u8acb\u6c42\u4f60\u901a\u904e\u8a8d\u8b49\n";
        authAcceptedMessage = "\u901a\u904e\u4e86\u4f60\u7684\u8a8d\u8b49";
        authRejectedMessage = "\u62d2\u7d55\u4e86\u4f60\u7684\u8a8d\u8b49";
        qqNumber = "QQ\u865f\u78bc";
        addFailed = "\u6dfb\u52a0\u5931\u6557";
        alreadyFriendMessage = "\u5df2\u7d93\u662f\u4f60\u7684\u597d\u53cb";
        invalidQqNumber = "\u7121\u6548\u7684QQ\u865f\u78bc";
        addFriendSuccess = "\u6dfb\u52a0\u597d\u53cb\u6210\u529f";
        rejectAllRequests = "\u62d2\u7d55\u6dfb\u52a0\u4efb\u4f55\u4eba\u7232\u597d\u53cb";
        cancel = "\u53d6\u6d88";
        mobileQq = "\u79fb\u52d5QQ";
        blacklistFull = "\u60a8\u7684\u9ed1\u540d\u55ae\u5df2\u6eff";
        blacklistEmpty = "\u60a8\u7684\u9ed1\u540d\u55ae\u7232\u7a7a";
        blacklistTitle = "\u9ed1\u540d\u55ae";
        confirmBlacklistRemove = "\u78ba\u5b9a\u8981\u5f9e\u9ed1\u540d\u55ae\u4e2d\u522a\u9664";
        moveToGroupPrompt = "\u9700\u8981\u5c07\u8a72\u7528\u6236\u79fb\u52d5\u5230\u597d\u53cb\u7d44\u55ce\uff1f";
        questionMark = "\u55ce?";
        prevPage = "\u4e0a\u4e00\u9801";
        nextPage = "\u4e0b\u4e00\u9801";
        maleTitle = "\u5148\u751f";
        femaleTitle = "\u5c0f\u59d0";
        selectProvince = "\u9078\u64c7\u7701\u4efd";
        selectAgeRange = "\u9078\u64c7\u5e74\u9f61\u6bb5";
        selectGender = "\u9078\u64c7\u6027\u5225";
        searchResult = "\u67e5\u8a62\u7d50\u679c";
        maleSalutation = "\u5148\u751f";
        femaleSalutation = "\u5c0f\u59d0";
        ageLabel = "\u5e74\u9f61 ";
        regionLabel = "\u5730\u5340 ";
        exit = "\u9000\u51fa";
        menu = "\u529f\u80fd\u8868";
        myFriends = "\u6211\u7684\u597d\u53cb";
        onlineFriends = "\u5728\u7dda\u597d\u53cb";
        strangers = "\u964c\u751f\u4eba";
        noFriendsMessage = "\u60a8\u73fe\u5728\u6c92\u6709\u4efb\u4f55\u597d\u53cb";
        confirmExit = "\u78ba\u5b9a\u8981\u9000\u51fa\u55ce\uff1f";
        userProfile = "\u7528\u6236\u8cc7\u6599";
        nicknameLabel = "\u6635\u7a31 ";
        numberLabel = "\u865f\u78bc ";
        reply = "\u56de\u5fa9";
        newMessage = "\u65b0\u6d88\u606f";
        loginLabel = "\u767b\u9304";
        loginTitle = "\u767b\u9304";
        reLogin = "\u91cd\u767b\u9304";
        start = "\u958b\u59cb";
        help = "\u5e6b\u52a9";
        qqPassword = "QQ\u5bc6\u78bc";
        connectionLost = "\u9023\u63a5\u4e2d\u65b7";
        networkPoorMessage = "\u76ee\u524d\u7db2\u8def\u4fe1\u865f\u4e0d\u597d\uff0c\u8207\u4f3a\u670d\u5668\u7684\u9023\u63a5\u4e2d\u65b7\u3002";
        qqInfo = "QQ\u8aaa\u660e";
        welcomeMessage = "\u6b61\u8fce\u9032\u5165\u793a\u4f8b\u79fb\u52d5QQ\u7684\u4e16\u754c\uff01\u5982\u679c\u60a8\u5c1a\u672a\u6709QQ\u865f\u78bc\uff0c\u8acb\u767c\u9001\u77ed\u4fe18801\u52301700\u7533\u8acb\uff0c\u6bcf\u500b\u865f\u78bc\u6536\u8cbb1\u5143\u3002\u670d\u52d9\u71b1\u7dda\uff1a0000-00000000\uff0c\u5ba2\u670dEmail\uff1asupport@mobile.example";
        loginFailed = "\u767b\u9304\u5931\u6557";
        loggingInMessage = "\u6b63\u5728\u767b\u9304\u4e2d\uff0c\u8acb\u7a0d\u5019...";
        exitingMessage = "\u6b63\u5728\u9000\u51fa\u7a0b\u5f0f\uff0c\n\u8acb\u7a0d\u5019...";
        delete = "\u522a\u9664";
        confirmDelete = "\u78ba\u5b9a\u8981\u522a\u9664";
        loginInfoCleared = "\u767b\u9304\u8cc7\u8a0a\u5df2\u6e05\u9664";
        send = "\u767c\u9001";
        sendMessage = "\u767c\u9001\u6d88\u606f";
        sendFailed = "\u767c\u9001\u5931\u6557";
        emptyMessageWarning = "\u4e0d\u53ef\u4ee5\u767c\u9001\u7a7a\u6d88\u606f!";
        deleteFriendSuccess = "\u522a\u9664\u597d\u53cb\u6210\u529f";
        versionInfo = "\u7248\u672c\u8aaa\u660e";
        versionText = "\u79fb\u52d5QQ \nKJava HTTP 1.2.0 Build0420\nCopyRight (c) 2004\n\u793a\u4f8b\n\u6b61\u8fce\u8a2a\u554f\u516c\u53f8\u4e3b\u9801\nhttp://www.mobile.example";
        feeTitle = "\u8cc7\u8cbb\u8aaa\u660e";
        feeDescription = "\u79fb\u52d5QQ\u662f\u57fa\u65bc\u79fb\u52d5\u7db2\u8def\u4e0a\u7684\u61c9\u7528\uff0c\u5176\u4e2d\u7684\u6d41\u91cf\u6703\u7523\u751f\u901a\u4fe1\u8cbb\u7528\uff0c\u5177\u9ad4\u8cc7\u8cbb\u8acb\u8a62\u554f\u7576\u5730\u904b\u71df\u516c\u53f8\u3002\u7528\u6236\u53ef\u4ee5\u5728\u7a0b\u5f0f\u4e2d\u9078\u64c7\u6253\u958b\u6d41\u91cf\u63a7\u5236\u4ee5\u7bc0\u7d04\u8cbb\u7528\u3002";
        commandSent = "\u547d\u4ee4\u5df2\u767c\u51fa\uff0c\u8acb\u7b49\u5019...";
        chatHistory = "\u804a\u5929\u8a18\u9304";
        emptyHistoryMessage = "\u60a8\u7684\u6b77\u53f2\u8a18\u9304\u7232\u7a7a\u3002";
        mainMenuTitle = "\u4e3b\u529f\u80fd\u8868";
        loginRetryMessage = "\u767b\u9304\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u767b\u9304\u3002";
        networkErrorMessage = "\u7db2\u8def\u9023\u63a5\u5931\u6557\uff0c\u8acb\u5bdf\u770b\u624b\u6a5f\u7db2\u8def\u60c5\u6cc1\uff0c\u4e26\u91cd\u65b0\u767b\u9304\u3002";
        continueAction = "\u7e7c\u7e8c";
        operationGuide = "\u64cd\u4f5c\u8aaa\u660e";
        // The layout matches the table 1 help text: eleven rows split by "\n", with the key named
        // at the end of each row.
        keyHelpText = "\u8b80\u53d6/\u767c\u9001\u6d88\u606f \u78ba\u5b9a\u9375\n\u767c\u4fe1\u4eba      2\u9375\n\u5230\u7b2c\u4e00\u500b    3\u9375\n\u5230\u6700\u5f8c      6\u9375\n\u4e0a\u4e00\u9801      1\u9375\n\u4e0b\u4e00\u9801      4\u9375\n\u597d\u53cb\u7d44     \u5de6\u9375\n\u964c\u751f\u4eba\u7d44   \u53f3\u9375\n\u5207\u63db\u72c0\u614b\u689d  #\u9375\n\u7cfb\u7d71\u6d88\u606f    5\u9375\n\u5728\u7dda/\u5168\u90e8\u597d\u53cb\u5207\u63db *\u9375";
        timeoutMessage = "\u7db2\u8def\u9023\u63a5\u8d85\u6642\uff0c\u8acb\u91cd\u8a66\u3002";
        errorRetryMessage = "\u932f\u8aa4\uff0c\u8acb\u91cd\u8a66\u3002";
        addSelfError = "\u4e0d\u53ef\u4ee5\u6dfb\u52a0\u81ea\u5df1\u7232\u597d\u53cb\u3002";
        confirmBlacklistAdd = "\u78ba\u5b9a\u8981\u6dfb\u52a0\u5230\u9ed1\u540d\u55ae\u4e26\u522a\u9664\u55ce\uff1f";
        inBlacklistMessage = "\u8a72\u7528\u6236\u5728\u9ed1\u540d\u55ae\u4e2d\uff0c\u8acb\u5148\u5f9e\u9ed1\u540d\u55ae\u4e2d\u522a\u9664\u3002";
        currentFriend = "\u7576\u524d\u597d\u53cb";
        friendList = "\u597d\u53cb\u5217\u8868";
        searchFriend = "\u67e5\u8a62\u597d\u53cb";
        advancedFeatures = "\u9ad8\u7d1a\u529f\u80fd";
        changeStatus = "\u6539\u8b8a\u72c0\u614b";
        sendMessageItem = "\u767c\u9001\u6d88\u606f";
        readMessage = "\u8b80\u53d6\u6d88\u606f";
        userProfileItem = "\u7528\u6236\u8cc7\u6599";
        chatHistoryItem = "\u804a\u5929\u8a18\u9304";
        deleteFriend = "\u522a\u9664\u597d\u53cb";
        addFriend = "\u52a0\u7232\u597d\u53cb";
        addToBlacklist = "\u6dfb\u52a0\u5230\u9ed1\u540d\u55ae";
        addFriendAction = "\u6dfb\u52a0\u597d\u53cb";
        closeTrafficControl = "\u95dc\u9589\u6d41\u91cf\u63a7\u5236";
        openTrafficControl = "\u6253\u958b\u6d41\u91cf\u63a7\u5236";
        muteSound = "\u95dc\u9589\u8072\u97f3";
        openSound = "\u6253\u958b\u8072\u97f3";
        viewBlacklist = "\u5bdf\u770b\u9ed1\u540d\u55ae";
        clearLoginInfo = "\u6e05\u9664\u767b\u9304\u8cc7\u8a0a";
        online = "\u4e0a\u7dda";
        away = "\u96e2\u958b";
        invisible = "\u96b1\u8eab";
        // Falling through from here would only reach the empty default, but a new case placed
        // after this one would also run if the break were removed.
        break;
      // For an id outside 1 and 2, the method returns silently without raising an error, leaving
      // prior values in place.
      default:
        break;
    }
  }

  /**
   * None of the fields below has a locale-dependent default. For these reference fields an
   * explicit "= null" behaves the same as no initializer, so every one is null until loadLocale
   * runs with 1 or 2.
   */
  public String[] provinces = null;
  public String versionInfo = null;
  /**
   * Written by loadLocale. Because the field is public and not final, any caller can also
   * overwrite this single entry, and the next loadLocale call with 1 or 2 would replace that value
   * again.
   */
  public String confirm;
  public String addFailed = null;
  public String back;
  public String attachMessage;
  public String blacklistTitle;
  public String userProfile;
  public String feeTitle;
  public String chatHistory;
  public String loginTitle;
  public String loginFailed;
  /**
   * Whether or not a field has "= null", both switch cases assign it, so the initializer never
   * survives a successful constructor call.
   */
  public String mainMenuTitle = null;
  public String connectionLost;
  public String newMessage;
  public String operationGuide = null;
  public String qqInfo = null;
  public String qqNumber;
  public String qqPassword;
  public String searchResult;
  public String sendFailed = null;
  public String sendMessage = null;
  public String cancel;
  public String continueAction = null;
  public String delete = null;
  public String selectProvince;
  public String maleTitle;
  public String selectAgeRange;
  public String selectGender;
  public String ageLabel;
  public String regionLabel;
  public String exit;
  public String menu;
  public String myFriends;
  public String onlineFriends;
  public String strangers;
  public String noFriendsMessage;
  public String confirmExit;
  public String nicknameLabel;
  public String reply;
  public String loginLabel;
  public String reLogin;
  public String start;
  public String help;
  public String networkPoorMessage;
  public String exitingMessage;
  public String loggingInMessage = null;
  public String confirmDelete = null;
  public String loginInfoCleared = null;
  public String send;
  public String emptyMessageWarning;
  public String deleteFriendSuccess;
  public String versionText;
  public String feeDescription = null;
  public String commandSent = null;
  public String timeoutMessage = null;
  public String errorRetryMessage = null;
  public String addSelfError = null;
  public String confirmBlacklistAdd = null;
  public String inBlacklistMessage = null;
  public String currentFriend = null;
  public String friendList = null;
  public String searchFriend = null;
  public String advancedFeatures = null;
  public String changeStatus = null;
  public String sendMessageItem = null;
  public String readMessage = null;
  public String userProfileItem = null;
  public String chatHistoryItem = null;
  public String deleteFriend = null;
  public String addFriend = null;
  public String addToBlacklist = null;
  public String addFriendAction = null;
  public String closeTrafficControl = null;
  public String openTrafficControl = null;
  public String muteSound = null;
  public String openSound = null;
  public String viewBlacklist = null;
  public String clearLoginInfo = null;
  public String online = null;
  public String away = null;
  public String invisible = null;
  public String femaleTitle;
  public String maleSalutation;
  public String femaleSalutation;
  /**
   * The fields from here to the end of the class are assigned in both switch cases, just like the
   * ones above. Their declaration order has no effect on when they are set.
   */
  public String authRequiredMessage;
  public String viewProfile;
  public String addAsFriend;
  public String agree;
  public String reject;
  public String systemMessage;
  public String friendRequestMessage;
  /**
   * Declared here, but in both cases it is assigned with the trailing line break described inside
   * loadLocale.
   */
  public String authRequestMessage;
  public String authAcceptedMessage;
  public String authRejectedMessage;
  public String alreadyFriendMessage;
  public String invalidQqNumber;
  public String addFriendSuccess;
  public String rejectAllRequests;
  public String mobileQq;
  public String blacklistFull;
  public String blacklistEmpty;
  public String confirmBlacklistRemove;
  public String moveToGroupPrompt;
  public String questionMark;
  public String prevPage;
  public String nextPage;
  public String emptyHistoryMessage;
  public String loginRetryMessage;
  public String networkErrorMessage;
  public String numberLabel;
  public String welcomeMessage;
  /**
   * Holds the multi-row help text whose row layout is shown in both switch cases.
   */
  public String keyHelpText = null;
  /**
   * The last field declared, yet it is set near the top of each case rather than at the end, so
   * matching fields to assignments has to go by name, not position.
   */
  public String sendSuccess;
}
