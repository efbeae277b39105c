/*
 * Checks that each BaseConfig subclass reads its own keys from a Properties object and keeps its
 * defaults when a key is missing. It also covers two helpers, one for durations and one for
 * back-navigation URL patterns. load parses text in properties format, so one object holding every
 * key can be handed to all configs in turn. A boolean flag counts as true only for the word true
 * in any letter case; any other value gives false rather than the default.
 */
package com.selnotro.atwork.infrastructure.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.StringReader;
import java.util.Properties;

/**
 * The configs read the app's config.properties, loaded into Properties as AppConfig2 loads it.
 */
public class ConfigTest {

    /**
     * Properties.load reads key=value lines and skips lines starting with #, like the header line
     * in the first test.
     */
    private static Properties load(String text) throws Exception {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        return properties;
    }

    @Test
    public void eachConfigTakesItsKeysFromTheAppConfig() throws Exception {
        Properties pro = load("# app config\n"
                + "ABOUT_WORKPLUS_NEED_INTRO_FRIENDS=false\n"
                + "ABOUT_WORKPLUS_NEED_FEEDBACK=false\n"
                + "APP_CONFIG_FORCE_USE_CUSTOM_APP_LIST=true\n"
                + "APP_CONFIG_NEED_APP_IN_SEARCH=false\n"
                + "ASSET_CONFIG_HELP_DOC=https://help.example/doc\n"
                + "ENCRYPT_CONFIG_IMAGE_SAVE_IGNORING_ENCRYPT=true\n"
                + "ENCRYPT_CONFIG_REVERT_NAME_PURE=false\n"
                + "FILE_CONFIG_AUTO_DOWNLOAD_IN_CHAT_FILE_VIEW=true\n"
                + "LOGIN_AVATAR_SIZE=96\n"
                + "LOGIN_VIEW_CONFIG_FORCED_HIDE_REGISTER_BTN=true\n"
                + "SPLASH_PURE_IMG_BG=true\n"
                + "SPLASH_NEED_COMPANY_URL=false\n");

        AboutConfig about = new AboutConfig();
        AppConfig app = new AppConfig();
        AssetConfig asset = new AssetConfig();
        EncryptConfig encrypt = new EncryptConfig();
        FileConfig file = new FileConfig();
        LoginConfig login = new LoginConfig();
        SplashConfig splash = new SplashConfig();
        // All seven configs share one Properties object, and each reads only its own keys, so the
        // other configs' keys do no harm.
        for (BaseConfig config : new BaseConfig[]{about, app, asset, encrypt, file, login, splash}) {
            config.loadProperties(pro);
        }

        assertFalse(about.isNeedIntroFriends());
        assertFalse(about.isNeedFeedback());
        assertTrue(app.isForceUseCustomAppList());
        assertFalse(app.isNeedAppInSearch());
        assertEquals("https://help.example/doc", asset.getHelpDoc());
        assertTrue(encrypt.isIgnoreEncryptImageSave());
        assertFalse(encrypt.isRevertNamePure());
        assertTrue(file.isAutoDownloadInChatFileView());
        // The avatar size is parsed as an int from the text 96.
        assertEquals(96, login.getAvatarSize());
        assertTrue(login.getForcedHideRegisterBtn());
        assertTrue(splash.getPureImgBg());
        assertFalse(splash.getNeedCompanyUrl());
    }

    @Test
    public void absentKeysKeepTheDefaultsAndOnlyTrueInAnyCaseSetsAFlag() throws Exception {
        AboutConfig about = new AboutConfig();
        LoginConfig login = new LoginConfig();
        SplashConfig splash = new SplashConfig();
        about.loadProperties(load(""));
        login.loadProperties(load(""));
        splash.loadProperties(load(""));
        // With no keys, each value keeps its default: intro friends true, avatar size 132, pure
        // image background false, company URL true.
        assertTrue(about.isNeedIntroFriends());
        assertEquals(132, login.getAvatarSize());
        assertFalse(splash.getPureImgBg());
        assertTrue(splash.getNeedCompanyUrl());

        // TRUE sets the flag just as true does, while yes turns off a flag whose default is true.
        splash.loadProperties(load("SPLASH_PURE_IMG_BG=TRUE\nSPLASH_NEED_COMPANY_URL=yes\n"));
        assertTrue(splash.getPureImgBg());
        assertFalse(splash.getNeedCompanyUrl());
    }

    @Test
    public void aMissingOrUnsetDurationMeansOneDay() {
        DurationConfig duration = new DurationConfig();
        assertFalse(duration.hasDuration());
        // With no duration set, getDuration gives 86,400,000 ms, which is 24 × 60 × 60 × 1000, one
        // day.
        assertEquals(86_400_000L, duration.getDuration());

        // A negative duration counts as set for hasDuration but still reads back as one day.
        duration.setDuration(-1L);
        assertTrue(duration.hasDuration());
        assertEquals(86_400_000L, duration.getDuration());

        duration.setDuration(5_000L);
        // A positive value is returned unchanged.
        assertEquals(5_000L, duration.getDuration());
    }

    @Test
    public void aBackRegexMatchesOnlyWholeUrls() {
        BackRegexFilter filter = new BackRegexFilter();
        // With no patterns added, nothing matches.
        assertFalse(filter.matchesBackRegex("https://app.example/home"));

        filter.addRegexes(new String[]{"https://app\\.example/(home|list)", "https://other\\.example/.*"});
        assertTrue(filter.matchesBackRegex("https://app.example/list"));
        assertTrue(filter.matchesBackRegex("https://other.example/a/b"));
        assertTrue(filter.matchesBackRegex("https://app.example/home"));
        // A pattern must match the whole URL: home/more fails even though its start matches the
        // first pattern.
        assertFalse(filter.matchesBackRegex("https://app.example/home/more"));
        assertFalse(filter.matchesBackRegex(""));
        // An empty or null URL never matches.
        assertFalse(filter.matchesBackRegex(null));
    }
}
