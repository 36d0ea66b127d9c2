package game;

/**
 * Text shown in the UI.
 */
public class UiStrings {

    /** Result label for a drawn level. */
    public static final String DRAW_LABEL = "\u5e73\u5c40";
    /** Result label for a lost level. */
    public static final String LOSE_LABEL = "\u4f60\u8f93\u4e86";
    /** Title of the pause popup. */
    public static final String PAUSE_TITLE = "\u6682\u505c\u6e38\u620f";
    /** Question on the pause popup. */
    public static final String RETURN_TO_MENU_QUESTION = "\u8fd4\u56de\u5230\u4e3b\u83dc\u5355\u5417\uff1f";
    /** Result label for a won level. */
    public static final String WIN_LABEL = "\u4f60\u8d62\u4e86";
    /** Cancel button label. */
    public static final String CANCEL_LABEL = "\u53d6\u6d88";
    /** Loading message. */
    public static final String LOADING_LABEL = "\u8bfb\u53d6\u4e2d...";
    /** Confirm button label. */
    public static final String OK_LABEL = "\u786e\u5b9a";
    /** On/off indicator strings for the sound toggle. */
    public static final String[] ON_OFF_LABELS = {"\u5f00", "\u5173"};
    /** Sound toggle label. */
    public static final String SOUND_LABEL = "\u58f0\u97f3 : ";
    /** Settings label. */
    public static final String SETTINGS_LABEL = "\u8bbe\u7f6e";
    /** Prompt to press any key. */
    public static final String PRESS_ANY_KEY_LABEL = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
    /** Text after the level number. */
    public static final String LEVEL_SUFFIX = " \u5173";
    /** Text before the level number. */
    public static final String LEVEL_PREFIX = "\u7b2c ";
    /** Column header of the ranking list. */
    public static final String RANKING_HEADER = "\u540d\u6b21            \u5206\u6570";
    /** Title of the ranking list. */
    public static final String RANKING_TITLE = "\u6392\u884c\u699c";
}
