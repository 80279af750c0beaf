/*
 * Checks that SelectOption reads its keys from a JSONObject, that its setters write back into that
 * same object, and that it falls back to false and empty strings when given null.
 */
package com.renrovan.framework.channel.global.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class SelectOptionTest {

    @Test
    public void readsOptionsFromJson() throws Exception {
        SelectOption option = new SelectOption(new JSONObject("{bind: true, switchAccount: true, close: false,"
                + " language: 'en', gameId: 'g1', bindPlatform: [1, {platform: 'Google', email: 'a@b.c'}, {platform: 'vk'}]}"));
        assertTrue(option.isBind());
        assertTrue(option.isSwitchAccount());
        assertFalse(option.isCloseEnable());
        // hasCloseEnable reports whether the key is present, so it is true while close itself is
        // false.
        assertTrue(option.hasCloseEnable());
        assertEquals("en", option.getLanguage());
        assertEquals("g1", option.getGameId());
        // The platform stored as Google matches both GOOGLE and google, so matching ignores case.
        assertTrue(option.isPlatformBind("GOOGLE"));
        assertEquals("a@b.c", option.getBindPlatformEmail("google"));
        assertFalse(option.isPlatformBind("twitter"));
        // A platform that is not in the list gives an empty email, not null.
        assertEquals("", option.getBindPlatformEmail("twitter"));
    }

    @Test
    public void settersWriteTheJson() {
        JSONObject json = new JSONObject();
        SelectOption option = new SelectOption(json).setBind(true).setCloseEnable(true).setLanguage("ru").setGameId("g2");
        assertTrue(option.isBind());
        assertTrue(option.isCloseEnable());
        assertEquals("ru", option.getLanguage());
        // Read from json itself, which shows the setters write into the object passed in, not into
        // a copy.
        assertEquals("g2", json.optString("gameId"));
    }

    @Test
    public void nullJsonGivesTheDefaults() {
        // null is accepted; every getter then returns false or an empty string.
        SelectOption option = new SelectOption(null);
        assertFalse(option.isBind());
        assertFalse(option.isSwitchAccount());
        assertFalse(option.hasCloseEnable());
        assertEquals("", option.getGameId());
        assertFalse(option.isPlatformBind("google"));
        assertEquals("", option.getBindPlatformEmail("google"));
    }
}
