/*
 * onSuccess delivers an UpdateInfo; onFailed delivers a message string.
 */
package com.cyroza.update;

public interface ICheckCallback
{
    void onSuccess(UpdateInfo info);

    void onFailed(String message);
}
