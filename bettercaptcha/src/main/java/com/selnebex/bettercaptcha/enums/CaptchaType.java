package com.selnebex.bettercaptcha.enums;

/**
 * Names of the captcha kinds; none of the listeners shown here read them.
 */
public enum CaptchaType {
    UNIQUE,RANDOM,STATIC,BETTER_HEADS
}
