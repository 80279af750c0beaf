/*
 * Callbacks reporting the VK SDK's initialisation and logout, each with a code and message.
 */
package com.renrovan.sdk.auth.vk;

public interface VKLoginInterface {
    void initCallback(int code, String message);

    void logoutCallback(int code, String message);
}
