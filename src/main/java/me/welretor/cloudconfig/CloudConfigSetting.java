/*
 * Lists the remote configuration settings the app knows, each paired with the exact key string
 * that names it in the remote configuration.
 */
package me.welretor.cloudconfig;

public enum CloudConfigSetting {
    ENABLE_SEARCH_ALL_USERS("EnableSearchAllUsers"),
    DISABLE_ITEM_ADDITIONS("DisableItemAdditions"),
    PRIVACY_POLICY_URL("PrivacyPolicyURL"),
    SHOW_USER_BADGES("ShowUserBadges"),
    START_APP_URL("StartAppUrl"),
    FAVORITES_ENABLED("FavoritesEnabled"),
    REGISTER_WITH_SOCIAL_NETWORKS("RegisterWithSocialNetworks"),
    REGISTRATION_ENABLED("RegistrationEnabled"),
    ENABLE_PEOPLE_MATCHING("EnablePeopleMatching"),
    EMAIL_INVITE_BODY("EmailInviteBody"),
    EMAIL_INVITE_TITLE("EmailInviteTitle"),
    SOCIAL_NETWORKS("SocialNetworks"),
    SUPPORT_EMAIL("SupportEmail"),
    ENABLE_RATINGS("EnableRatings"),
    ENABLE_MY_AGENDA("EnableMyAgenda"),
    REQUIRED_FIELDS_FOR_REGISTRATION("RequiredFieldsForRegistration"),
    REQUIRED_FIELDS_FOR_SETTINGS("RequiredFieldsForSettings"),
    MESSAGING_ENABLED("MessagingEnabled"),
    SHOW_CHECKIN_LEADERBOARD("ShowCheckInLeaderboard"),
    EXHIBITOR_REQUEST_INFORMATION_ENABLED("ExhibitorRequestInformationEnabled"),
    EXHIBITOR_MESSAGING_ENABLED("ExhibitorMessagingEnabled"),
    BADGE_SCAN_PARSE_EXPRESSION("BadgeScanParseExpression"),
    BADGE_SCAN_PARSE_GROUPS("BadgeScanParseGroups"),
    /**
     * The key string differs from the constant name here and in the next entry, so renaming a
     * constant leaves the key it reads unchanged.
     */
    USE_OLD_MAP("UseOldMaps"),
    USE_AGENDA_FOR_MYAGENDA("UseMyAgendaAsAgenda");

    /**
     * Case-sensitive key text, such as "EnableRatings" for ENABLE_RATINGS.
     */
    private final String configKey;

    private CloudConfigSetting(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
