/*
 * Subclass that adds nothing, giving UnlockAppActivity's behaviour a second activity class name.
 */
package com.studio.vault.ui.unlock;

public class UnlockAppActivitySingleInstance extends UnlockAppActivity {}
