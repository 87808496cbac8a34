/*
 * Reads the add-bank form's field descriptions and error messages from the style service, plus the
 * routing and account number regexes and maximum lengths from its config reader, and holds them as
 * final values. Everything is fetched once in the constructor, so an existing instance never sees
 * later changes to the style or config. The getters just return the stored fields.
 */
package com.obrito.plugin;

public class AddBankStrings {
    public final String routingNumberDescription;
    public final String accountNumberDescription;
    public final String confirmAccountNumberDescription;
    public final String nicknameDescription;

    public final String nicknameError;
    public final String routingNumberError;
    public final String accountNumberError;
    public final String confirmAccountNumberError;

    public final String routingNumberRegex;
    public final String accountNumberRegex;
    public final String accountNumberRegexCopy;

    public final int routingNumberMaxLength;
    public final int accountNumberMaxLength;


    /**
     * Needs a style service whose references and config entries exist for every key read here.
     * Each text is looked up under the path payment, editBanks, addBank plus the field's own key,
     * then unwrapped with getValue().
     */
    public AddBankStrings(StyleService styleService) {
        this.routingNumberDescription = styleService.getRef("payment", "editBanks", "addBank", "routingNumberDescription").getValue();
        this.accountNumberDescription = styleService.getRef("payment", "editBanks", "addBank", "accountNumberDescription").getValue();
        this.confirmAccountNumberDescription = styleService.getRef("payment", "editBanks", "addBank", "confirmAccountNumberDescription").getValue();
        this.nicknameDescription = styleService.getRef("payment", "editBanks", "addBank", "nicknameDescription").getValue();

        this.nicknameError = styleService.getRef("payment", "editBanks", "addBank", "nicknameError").getValue();
        this.routingNumberError = styleService.getRef("payment", "editBanks", "addBank", "routingNumberError").getValue();
        this.accountNumberError = styleService.getRef("payment", "editBanks", "addBank", "accountNumberError").getValue();
        this.confirmAccountNumberError = styleService.getRef("payment", "editBanks", "addBank", "confirmAccountNumberError").getValue();

        // Validation values come from the config reader rather than the style references. Routing
        // number settings live under validation/routingNumber and account settings under
        // validation/bankAccount.
        ConfigReader configReader = styleService.getConfigReader();
        this.routingNumberRegex = configReader.getStringAt("validation", "routingNumber", "regex");
        this.accountNumberRegex = configReader.getStringAt("validation", "bankAccount", "regex");
        // Points at the same string as accountNumberRegex, so both regex getters return identical
        // patterns.
        this.accountNumberRegexCopy = this.accountNumberRegex;

        // Maximum character counts are read as ints from the same config branches as the regexes.
        this.routingNumberMaxLength = configReader.getIntAt("validation", "routingNumber", "maxCharacters");
        this.accountNumberMaxLength = configReader.getIntAt("validation", "bankAccount", "maxCharacters");
    }

    public String getNicknameDescription() {
        return nicknameDescription;
    }
    public String getNicknameError() {
        return nicknameError;
    }

    public String getRoutingNumberDescription() {
        return routingNumberDescription;
    }
    public String getAccountNumberDescription() {
        return accountNumberDescription;
    }
    public String getConfirmAccountNumberDescription() {
        return confirmAccountNumberDescription;
    }

    public String getRoutingNumberRegex() {
        return routingNumberRegex;
    }
    public String getAccountNumberRegex() {
        return accountNumberRegex;
    }
    public String getAccountNumberRegexCopy() {
        return accountNumberRegexCopy;
    }

    public String getRoutingNumberError() {
        return routingNumberError;
    }
    public String getAccountNumberError() {
        return accountNumberError;
    }
    public String getConfirmAccountNumberError() {
        return confirmAccountNumberError;
    }

    public int getRoutingNumberMaxLength() {
        return routingNumberMaxLength;
    }
    public int getAccountNumberMaxLength() {
        return accountNumberMaxLength;
    }
}
