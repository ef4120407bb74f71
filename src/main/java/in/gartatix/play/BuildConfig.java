package in.gartatix.play;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "player.enc.typeb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "36 Rev. 5";
  // Field from build type: release
  public static final String CLIENTVIDEOFOLDER = "CONTENT";
  // Field from build type: release
  public static final String CUSTOMERCOMPANY = "Your company name will be here";
  // Field from build type: release
  public static final String CUSTOMER_WEBSITE = "http://google.com";
  // Field from build type: release
  public static final String HOVENCLIENTID = "YOUR_CLIENT_ID";
  // Field from build type: release
  public static final String GARTATIX_FORM = "http://form.player.example";
  // Field from build type: release
  public static final String GARTATIX_LINKS_FILE = "links.html";
  // Field from build type: release
  public static final String TOKENVERIFICATIONSERVICE = "token-service.example";
  // Field from build type: release
  public static final String USER_AGENT = "MEDIA_PLAYER/7.0 (Android)";
  // Field from build type: release
  public static final String VIDEXTENSION = "MP7";
  // Field from product flavor: typeb
  public static final Boolean FOR_STORE = true;
  // Field from product flavor: typeb
  public static final Boolean HIDE_HELP = false;
  // Field from product flavor: typeb
  public static final Boolean ISPLAYERONLINETYPE = FOR_STORE;
  // Field from product flavor: typeb
  public static final Boolean IS_MIGRATED = HIDE_HELP;
  // Field from product flavor: typeb
  public static final Boolean IS_PLAYER_EXO = ISPLAYERONLINETYPE;
}
